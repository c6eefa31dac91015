/*
 * Logs each ads result and relays it to the single registered listener. setListener replaces any
 * earlier listener, and a result that arrives while no listener is set is logged and then dropped.
 */
package org.cocos2dx.plugin;

import android.util.Log;

/**
 * Hands the ads plug-ins' results on to the game, which registers one listener for them.
 * Codes: 0 loaded, 1 shown, 2 dismissed, 5 failed.
 */
public class AdsWrapper {
    private static final String LOG_TAG = "AdsWrapper";

    public interface AdsListener {
        void onAdsResult(InterfaceAds adapter, int code, String msg);
    }

    private static AdsListener listener = null;

    public static void setListener(AdsListener gameListener) {
        listener = gameListener;
    }

    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        Log.d(LOG_TAG, "onAdsResult " + code + ": " + msg);
        if (listener != null) {
            listener.onAdsResult(adapter, code, msg);
        }
    }
}
