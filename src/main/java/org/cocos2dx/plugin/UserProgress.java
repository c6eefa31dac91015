/*
 * Default backend for ShareLeaderboard in which every action and lifecycle hook does nothing and
 * isSignedIn reports false, so a subclass overrides what it supports. The Activity is static, so
 * setContext on any instance sets it for all, while each instance has its own debug flag.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class UserProgress {
    private static final String LOG_TAG = "UserProgress";

    protected static Activity mContext = null;
    protected boolean bDebug = false;

    public void setContext(Activity context) {
        mContext = context;
    }

    public void setDebug(boolean debug) {
        bDebug = debug;
    }

    protected void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    /**
     * Output appears only after setDebug(true) on this same instance.
     */
    protected void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public void login() {
    }

    public void logout() {
    }

    public boolean isSignedIn() {
        return false;
    }

    public void showLeaderboard(String leaderboardId) {
    }

    public void reportScore(int score, String leaderboardId) {
    }

    public void unlockAchievement(String car) {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onActivityResult(int request, int response, Intent data) {
    }
}
