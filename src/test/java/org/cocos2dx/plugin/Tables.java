/*
 * Builds a string table from alternating keys and values. An odd count throws
 * ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps its last value.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/** The string tables that the engine's loader hands the plug-ins. */
final class Tables {
    static Hashtable<String, String> of(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }
}
