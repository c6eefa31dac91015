// Stand-in for Google Play services, which is not part of this project: only what the game calls.
package com.google.android.gms.common.api;

/**
 * The connection to the games service. Signing in with the device's account always succeeds here.
 */
public class GoogleApiClient {
    private boolean connected = false;

    /**
     * Connects at once here; the real client connects asynchronously.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
