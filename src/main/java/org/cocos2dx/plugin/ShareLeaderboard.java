/*
 * Routes leaderboard, score, achievement and login requests from share() to a UserProgress
 * backend, dispatching on the "action" entry. The backend is a static UserProgressGoogle created
 * only by the static onCreate(Activity), so onCreate must run before share does anything, and
 * until then requests are just logged. The static onStart, onStop and onActivityResult hooks pass
 * through to that backend once it exists. The debug flag is pushed into it at creation and on
 * every setDebugMode.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Hashtable;

public class ShareLeaderboard implements InterfaceShare {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String LOG_TAG = "Leaderboard";

    // ===========================================================
    // Fields
    // ===========================================================

    private static final String ACTION_SHOW = "showleaderboard";
    private static final String ACTION_SUBMIT = "submitscore";
    private static final String ACTION_LOGIN = "login";
    private static final String ACTION_LOGOUT = "logout";
    private static final String ACTION_UNLOCK_ACHIEVEMENT = "unlockachievement";

    private static final String PARAM_ACTION = "action";
    private static final String PARAM_SCORE = "score";
    private static final String PARAM_LEADERBOARD_ID = "leaderboardId";
    private static final String PARAM_CAR = "car";

    /**
     * Static and set by both the constructor and onCreate, so whichever ran last wins.
     */
    private static Activity mContext = null;
    protected static boolean bDebug = false;
    /**
     * Shared by all instances and null until onCreate.
     */
    private static UserProgress userProgress = null;

    // ===========================================================
    // Constructors
    // ===========================================================

    static protected void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    static protected void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public ShareLeaderboard(Context context) {
        mContext = (Activity) context;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> info) {
    }

    @Override
    public void share(Hashtable<String, String> info) {
        if (userProgress == null) {
            LogD("UserProgress not correctly invoked in ShareLeaderboard!");
        } else {
            String action = info.get(PARAM_ACTION);
            // leaderboardId may be null and is passed on as is.
            String leaderboardId = info.get(PARAM_LEADERBOARD_ID);
            if (action == null) {
                LogD("share() not correctly invoked in ShareLeaderboard!");
            } else if (ACTION_SHOW.equals(action)) {
                userProgress.showLeaderboard(leaderboardId);
            } else if (ACTION_SUBMIT.equals(action)) {
                String scoreString = info.get(PARAM_SCORE);
                // A non-numeric score makes Integer.valueOf throw out of share; scores of zero or
                // less are not reported.
                if (scoreString != null) {
                    int score = Integer.valueOf(scoreString);
                    if (score > 0) {
                        userProgress.reportScore(score, leaderboardId);
                    }
                }
            } else if (ACTION_UNLOCK_ACHIEVEMENT.equals(action)) {
                String car = info.get(PARAM_CAR);
                // car may be null and is passed through as is.
                userProgress.unlockAchievement(car);
            } else if (ACTION_LOGIN.equals(action)) {
                userProgress.login();
            } else if (ACTION_LOGOUT.equals(action)) {
                userProgress.logout();
            }
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
        if (userProgress != null) {
            userProgress.setDebug(debug);
        }
    }

    @Override
    public String getSDKVersion() {
        return "unknown";
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

    /**
     * Each call replaces any earlier backend; the context and debug flag are set before the
     * backend's own onCreate runs.
     */
    public static void onCreate(Activity activity) {
        mContext = activity;
        userProgress = new UserProgressGoogle();
        userProgress.setContext(mContext);
        userProgress.setDebug(bDebug);
        userProgress.onCreate();
    }

    public static void onStart() {
        if (userProgress != null) {
            userProgress.onStart();
        }
    }

    public static void onStop() {
        if (userProgress != null) {
            userProgress.onStop();
        }
    }

    public static void onActivityResult(int request, int response, Intent data) {
        if (userProgress != null) {
            userProgress.onActivityResult(request, response, data);
        }
    }
}
