// Stand-in for the MoPub ads SDK, which is not part of this project: only what AdsMopub calls.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner ad view. A load with an ad unit id shows a placeholder, a solid box with the word "Ad",
 * and reports loaded; a load without one reports failed.
 */
public class MoPubView extends TextView {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener listener;
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setPadding(24, 12, 24, 12);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Keywords are ignored here; the SDK sends them with the ad request.
     */
    public void setKeywords(String keywords) {
    }

    /**
     * Loads synchronously here, calling the listener before returning.
     */
    public void loadAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            listener.onBannerFailed(this, MoPubErrorCode.NO_AD_UNIT_ID);
            return;
        }
        setText("Ad");
        setBackgroundColor(Color.rgb(0, 102, 204));
        listener.onBannerLoaded(this);
    }

    public void destroy() {
        listener = null;
    }
}
