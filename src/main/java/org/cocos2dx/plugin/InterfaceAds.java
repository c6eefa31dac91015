/*
 * An ads plug-in takes its configuration and its show and hide requests as string tables, with an
 * int position for showAds, and sends its results back through AdsWrapper.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * What the engine's loader calls on an ads plug-in.
 */
public interface InterfaceAds {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void showAds(Hashtable<String, String> info, int pos);

    void hideAds(Hashtable<String, String> info);

    void spendPoints(int points);

    void queryPoints();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
