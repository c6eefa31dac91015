// Stand-in for the Play Games sample's GameHelper, which no registry serves: a small replacement
// written from what UserProgressGoogle calls, over the GoogleApiClient stand-in.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps a player's sign-in across the Activity's start and stop.
 */
public class GameHelper {
    private static final String LOG_TAG = "GameHelper";

    public static final int CLIENT_GAMES = 0x01;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private GameHelperListener mListener = null;
    private GoogleApiClient mGoogleApiClient = null;
    private boolean mDebugLog = false;
    /** True once the player has signed in, until they sign out: onStart then reconnects. */
    private boolean mConnectOnStart = false;
    private String mSignInError = null;

    /**
     * Both arguments are ignored here; the sample's GameHelper keeps them to build its client.
     */
    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient();
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void beginUserInitiatedSignIn() {
        mConnectOnStart = true;
        connect();
    }

    public void signOut() {
        mConnectOnStart = false;
        mGoogleApiClient.disconnect();
        debugLog("signed out");
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public String getSignInError() {
        return mSignInError;
    }

    public void onStart(Activity activity) {
        if (mConnectOnStart && !isSignedIn()) {
            connect();
        }
    }

    public void onStop() {
        mGoogleApiClient.disconnect();
    }

    /**
     * Sign-in here needs no screen of its own, so no result comes back for it.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        debugLog("onActivityResult " + requestCode + ", " + responseCode);
    }

    /**
     * Connecting finishes at once here and calls the listener before returning, where the sample's
     * helper waits on the client's callbacks.
     */
    private void connect() {
        mGoogleApiClient.connect();
        if (isSignedIn()) {
            mSignInError = null;
            mListener.onSignInSucceeded();
        } else {
            mSignInError = "could not connect to the games service";
            mListener.onSignInFailed();
        }
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(LOG_TAG, message);
        }
    }
}
