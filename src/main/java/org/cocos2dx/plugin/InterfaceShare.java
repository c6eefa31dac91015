/*
 * A share plug-in takes its configuration and each request as a string table, and the tests name
 * the request under "action".
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * What the engine's loader calls on a share plug-in.
 */
public interface InterfaceShare {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void share(Hashtable<String, String> info);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
