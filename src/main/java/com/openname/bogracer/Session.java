/*
 * Keeps one shared, lazily created Session whose public fields the ads plug-in reads on each
 * request, so a change applies from the next request on.
 */
package com.openname.bogracer;

/**
 * The game's settings that its plug-ins read. The game may change the fields at any time.
 */
public class Session {
    private static Session instance = null;

    /** A button ad loads on every rateButton-th request; 0 turns the button off. */
    public int rateButton = 3;
    /** An interstitial shows from every rateInterstitial-th request on. */
    public int rateInterstitial = 3;
    /** 1 lets showAds type "30" preload an interstitial. */
    public int canPreloadInterstitial = 1;

    /**
     * Synchronized so that two threads calling it for the first time can't create two instances.
     */
    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }
}
