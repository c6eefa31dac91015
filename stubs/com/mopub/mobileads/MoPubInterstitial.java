// Stand-in for the MoPub ads SDK, which is not part of this project: only what AdsMopub calls.
package com.mopub.mobileads;

import android.app.Activity;
import android.text.TextUtils;

/**
 * A full-screen ad. A load with an ad unit id makes it ready; show() reports it shown and, with
 * nobody to close it, dismissed at once.
 */
public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready = false;

    /**
     * The activity is ignored here.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * load calls the listener before it returns here, where the SDK reports the result later from
     * a network request.
     */
    public void load() {
        ready = !TextUtils.isEmpty(adUnitId);
        if (ready) {
            listener.onInterstitialLoaded(this);
        } else {
            listener.onInterstitialFailed(this, MoPubErrorCode.NO_AD_UNIT_ID);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        listener.onInterstitialShown(this);
        listener.onInterstitialDismissed(this);
        return true;
    }

    public void destroy() {
        ready = false;
    }
}
