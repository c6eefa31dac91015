/*
 * Lets code on the engine's thread hand work over to the app's main thread.
 */
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

/**
 * Glue between the engine's thread and the app's main thread.
 */
public class PluginWrapper {
    /**
     * Posts the runnable to the app's main thread; it runs later, even when called from there.
     */
    public static void runOnMainThread(Runnable runnable) {
        // The Handler only posts, so a new one per call is enough; tests must idle the main Looper
        // before checking the effects.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
