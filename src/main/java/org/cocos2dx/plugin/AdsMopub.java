/*
 * Drives MoPub bottom banners, positioned "button" banners and interstitials in response to the
 * host's InterfaceAds calls. configDeveloperInfo has to run first: it picks phone or tablet ad
 * unit ids from devInfo by screen diagonal, builds the interstitial on the main thread and fetches
 * the WindowManager. showAds and hideAds then dispatch on the "type" entry, adding or removing
 * MoPubViews as panel windows, while counters compared with rates from Session limit how often
 * each ad loads. An interstitial is also shown only while canShowInterstitial is set through type
 * "5", and every listener reports back through AdsWrapper.onAdsResult.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.openname.bogracer.Session;

import java.util.Hashtable;

public class AdsMopub implements InterfaceAds {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String LOG_TAG = "MoPub";

	// ===========================================================
	// Fields
	// ===========================================================

	private static Activity mContext = null;
	/**
	 * Static, so setDebugMode on one adapter turns LogD output on or off for every AdsMopub.
	 */
	private static boolean bDebug = false;
	/**
	 * Holds the most recently constructed adapter; the listeners pass it to
	 * AdsWrapper.onAdsResult, so callbacks are reported under that instance.
	 */
	private static AdsMopub mAdapter = null;
	private String keywords;

	/**
	 * The single-digit codes and "30" are compared with the "type" entry of showAds and hideAds,
	 * while the PHONE and TAB codes are keys into the devInfo table of configDeveloperInfo.
	 * Matching uses equals, so "30" never falls into the "3" branch.
	 */
	private final String AD_TYPE_BUTTON = "1";
    private final String AD_TYPE_BUTTON_PHONE = "11";
    private final String AD_TYPE_BUTTON_TAB = "12";

    private final String AD_TYPE_BANNER_BOTTOM = "2";
    private final String AD_TYPE_BANNER_BOTTOM_PHONE = "21";
    private final String AD_TYPE_BANNER_BOTTOM_TAB = "22";

    private final String AD_TYPE_INTERSTITIAL = "3";
	private final String AD_TYPE_INTERSTITIAL_PRELOAD = "30";
    private final String AD_TYPE_INTERSTITIAL_PHONE = "31";
    private final String AD_TYPE_INTERSTITIAL_TAB = "32";
   
    private final String AD_TYPE_AUTOREFRESH = "4";
    private final String AD_TYPE_CANSHOW_INTERSTITIAL = "5";

    
    /**
     * adRateBanner starts equal to this, so the first showBanner raises it to 4, which exceeds 3
     * and loads; calls two and three reach 2 and 3 and skip, and call four loads again.
     */
    private final int AD_RATE_BANNER = 3;
   
    
    
    /**
     * Records whether the button should be on screen; MopubButtonListener reads it so a load that
     * completes after hideButton does not reveal the view.
     */
    private boolean isButtonVisible = false;
    /**
     * Set at the end of configDeveloperInfo; showBanner and showButton call addView on it directly
     * and so depend on that call having run.
     */
    private WindowManager mWm = null;
    
    private String unitIdBanner = null;
    private String unitIdButton = null;
    
    private MoPubView moPubViewBanner = null;
    private MoPubView moPubViewButton = null;
    /**
     * Assigned only inside the main-thread runnable posted by configDeveloperInfo, so it stays
     * null, and showAds turns every request away, until that runnable has run.
     */
    private MoPubInterstitial interstitial = null;
	/**
	 * True means no load is pending: preloadInterstitial starts a load only while it is true and
	 * clears it, and the listener sets it again on failure or dismissal, so loads are not
	 * requested back to back.
	 */
	private boolean isInterstitialFailed = true;
    
	/**
	 * Counts showInterstitial calls since the last show and is compared with Session's
	 * rateInterstitial.
	 */
	private int adRateInterstitial = 0;
    private int adRateBanner = AD_RATE_BANNER;
    /**
     * Starts at Session's rateButton as read at construction, so the first showButton pushes it
     * past the rate and loads, as with the banner.
     */
    private int adRateButton = Session.getInstance().rateButton;

    
    /**
     * Set by showAds type "5" with action "1" and cleared by any other action; while it is false a
     * ready interstitial is only preloaded, never shown.
     */
    private boolean canShowInterstitial = false;

	// ===========================================================
	// Constructors
	// ===========================================================

	public AdsMopub(Context context) {
		// The cast requires an Activity; any other Context throws ClassCastException here.
		mContext = (Activity) context;
		mAdapter = this;

	}

	// ===========================================================
	// Methods
	// ===========================================================

	static protected void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	static protected void LogD(String msg) {
		if (bDebug)
		{
			Log.d(LOG_TAG, msg);
		}
	}
	
	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "2.2";
	}

	@SuppressWarnings("deprecation")
	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		try {
			String interstitialId = null;
			// Tablets and phones use separate unit ids; a missing banner or button key leaves its
			// field null, and showAds then only logs every request.
			if (this.isTablet()) {
				this.unitIdBanner = devInfo.get(AD_TYPE_BANNER_BOTTOM_TAB);
				this.unitIdButton = devInfo.get(AD_TYPE_BUTTON_TAB);
				interstitialId =  devInfo.get(AD_TYPE_INTERSTITIAL_TAB);
			} else {
				this.unitIdBanner = devInfo.get(AD_TYPE_BANNER_BOTTOM_PHONE);
				this.unitIdButton = devInfo.get(AD_TYPE_BUTTON_PHONE);
				interstitialId =  devInfo.get(AD_TYPE_INTERSTITIAL_PHONE);
			}

			keywords = devInfo.get("keywords");

			// Copied into a final local so the anonymous Runnable can capture it.
			final String interstitialIdFinal = interstitialId;
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// A new interstitial always comes with reset throttle state, so calling
					// configDeveloperInfo again restarts interstitial pacing.
					interstitial = new MoPubInterstitial(mContext, interstitialIdFinal);
					interstitial.setInterstitialAdListener(new MopubInterstitialListener());
					isInterstitialFailed = true;
			        adRateInterstitial = 0;
			        canShowInterstitial = false;
				}
			});
		} catch (Exception e) {
			// Any exception while reading devInfo, such as a null table, ends up here, and mWm
			// below is still fetched.
			LogE("initAppInfo, The format of appInfo is wrong", e);
		}

		mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void showAds(Hashtable<String, String> info, int pos) {
		try {
			// All three are set by configDeveloperInfo; until then requests are only logged, and
			// only in debug mode.
			if (this.unitIdBanner == null 
					|| this.unitIdButton == null 
					|| this.interstitial == null)
			{
				LogD("configDeveloperInfo() not correctly invoked in Mopub!");
			}
			else
			{
				String bannerType = info.get("type");
				
				if (AD_TYPE_BANNER_BOTTOM.equals(bannerType))
				{
					// View creation and window changes are posted because Android views must be
					// touched on the main thread.
					PluginWrapper.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							showBanner();
						}
					});					
				}
				else if (AD_TYPE_BUTTON.equals(bannerType))
				{
					// x and y are parsed before posting, so a missing or non-numeric value throws
					// here and is logged by the catch below instead of failing on the main thread.
					final float x = Float.valueOf(info.get("x"));
					final float y = Float.valueOf(info.get("y"));				
					
					PluginWrapper.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							showButton(x, y);
						}
					});	
				}	
				else if (AD_TYPE_INTERSTITIAL.equals(bannerType))
				{
					// Runs on the caller's thread; showInterstitial posts its own show and load
					// calls to the main thread.
					showInterstitial();
				}
				else if (AD_TYPE_INTERSTITIAL_PRELOAD.equals(bannerType)) {
					// Preloading happens only when Session's canPreloadInterstitial equals 1.
					if (Session.getInstance().canPreloadInterstitial == 1) {
						preloadInterstitial();
					}
				}
				else if (AD_TYPE_AUTOREFRESH.equals(bannerType)) 
				{
				}
				else if (AD_TYPE_CANSHOW_INTERSTITIAL.equals(bannerType)) 
				{
					String action = info.get("action");
					// A missing action counts as anything other than "1" and turns showing off.
					if (action != null && action.equals("1"))
					{
						canShowInterstitial = true;						
					}
					else 
					{
						canShowInterstitial = false;						
					}
				}
			}
		} catch (Exception e) {
			LogE("Error when show Ads ( " + info.toString() + " )", e);
		}
	}

	@Override
	public void hideAds(Hashtable<String, String> info) {
		try {
			String bannerType = info.get("type");
			// Removing the window, destroying the view and nulling the field makes the next
			// showBanner that passes its rate check build and add a fresh view.
			if (AD_TYPE_BANNER_BOTTOM.equals(bannerType))
			{
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (moPubViewBanner != null) {
	 						if (mWm != null) {
	 							mWm.removeView(moPubViewBanner);
	 						}
							moPubViewBanner.destroy();
							moPubViewBanner = null;
						}
					}
				});
			} 
			else if (AD_TYPE_BUTTON.equals(bannerType))
			{
				String action = info.get("action");
				// "hide" and "unhide" only toggle visibility and keep the loaded view; any other
				// or missing action removes and destroys the button.
				if (action != null && "hide".equals(action))
				{
					PluginWrapper.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							hideButton();
						}
					});
				}
				else if (action != null && "unhide".equals(action))
				{
					PluginWrapper.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							unhideButton();
						}
					});
				}
				else
				{
					PluginWrapper.runOnMainThread(new Runnable() {
						
						@Override
						public void run() {
							if (moPubViewButton != null) {
	 							if (mWm != null) {
	 								mWm.removeView(moPubViewButton);
	 							}
								moPubViewButton.destroy();
								moPubViewButton = null;
							}						
						}
					});
				}
			}
			else if (AD_TYPE_INTERSTITIAL.equals(bannerType))
			{
			}
			else if (AD_TYPE_AUTOREFRESH.equals(bannerType))			
			{
			}

		} catch (Exception e) {
			LogE("Error when hide Ads ( " + info.toString() + " )", e);
		}
	}

	@Override
	public void spendPoints(int points)
	{
		LogD("Mopub not support spend points!");
	}
	
	@Override
	public String getPluginVersion() {
		return "1.0";
	}

	@Override
	public void queryPoints()
	{
		LogD("Mopub not support query points!");
	}

	
	/**
	 * Only the interstitial is released here; the banner and button views are torn down by
	 * hideAds.
	 */
	public void destroy()
	{
		if (this.interstitial != null)
		{
			this.interstitial.destroy();
		}
	}
	// ===========================================================
	// Inner Classes
	// ===========================================================
	private class MopubBannerListener implements MoPubView.BannerAdListener{
		/**
	     * Ad creative successfully loaded.
	     */		
		@Override
		public void onBannerLoaded(MoPubView banner) {
			LogD("Banner onBannerLoaded");
			// The banner reports code 0 when an ad arrives, 5 with the error code's text on
			// failure, and 1 when clicked.
			AdsWrapper.onAdsResult(mAdapter, 0, "Ads request received success!");
		}
		
		@Override
		/**
		 * Ad creative failed to load.
		 */
		public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
			LogD("Banner onBannerFailed");
	        String error = errorCode.toString();
			LogD("failed to receive ad : 5 , " + error);
			AdsWrapper.onAdsResult(mAdapter, 5, error);				
		}

	    /**
	     * An MoPub overlay was presented after the user tapped on the ad creative.
	     */
		@Override
		public void onBannerClicked(MoPubView banner) {
			LogD("Banner onBannerClicked");
			AdsWrapper.onAdsResult(mAdapter, 1, "Ads view shown!");
		}
	    
	    /**
	     * An MoPub overlay was expanded because of a user interaction.
	     */
		@Override
		public void onBannerExpanded(MoPubView banner) {
			LogD("Banner onBannerExpanded");
		}
	    
	    /**
	     * An MoPub overlay was closed because of a user interaction.
	     */
		@Override
		public void onBannerCollapsed(MoPubView banner) {
			LogD("Banner onBannerCollapsed");
		}
	}
	
	private class MopubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
		@Override
	    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
			LogD("onInterstitialLoaded invoked");
		    
			// Shows as soon as a load completes whenever canShowInterstitial is on, whatever the
			// skip counter holds, and resets that counter just as showInterstitial does.
			if (canShowInterstitial && AdsMopub.this.interstitial.isReady()) {
				adRateInterstitial = 0;
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						AdsMopub.this.interstitial.show();
					}
				});					 
				
			}
		}

	    /**
	     * Called when an interstitial has failed to load.
	     *
	     * @param interstitial The interstitial that failed to load.
	     * @param errorCode An enum value indicating why the interstitial failed to load.
	     */
	    @Override
	    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {	   
	    	// Re-arms preloadInterstitial so a later request can try loading again.
	    	isInterstitialFailed = true;
	    	LogD("onInterstitialFailed invoked");
	    }

	    /**
	     * Called when an interstitial has been presented to the user. The MoPub SDK is in control of
	     * the interstitial at this point. Control will be returned to the application when the
	     * interstitial is dismissed.
	     *
	     * @param interstitial The interstitial that was shown.
	     */
	    @Override
	    public void onInterstitialShown(MoPubInterstitial interstitial) {
	        LogD("onInterstitialShown invoked");

	        // Code 1 reports the interstitial shown; onInterstitialDismissed reports 2 when it
	        // closes.
	        AdsWrapper.onAdsResult(mAdapter, 1, "");
	    }

	    /***
	     * Called when an interstitial has been dismissed. This happens for both user-initiated and
	     * auto-initiated dismissals.
	     *
	     * @param interstitial The interstitial that was dismissed.
	     */
	    @Override
	    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
	    	// Dismissal also re-arms loading, so the next eligible request fetches a new
	    	// interstitial.
	    	isInterstitialFailed = true;
	        LogD("onInterstitialDismissed invoked");
	        AdsWrapper.onAdsResult(mAdapter, 2, "");
	    }

	    /**
	     * Called when an interstitial has been clicked.
	     *
	     * @param interstitial The interstitial that was clicked.
	     */
	    @Override
	    public void onInterstitialClicked(MoPubInterstitial interstitial) {
	        LogD("onInterstitialClicked invoked");
	    }
	}
	
	private class MopubButtonListener implements MoPubView.BannerAdListener{
		@Override
	    public void onBannerLoaded(MoPubView moPubView) {
			
			LogD("Button onBannerLoaded invoked");
			// The view is revealed only if no hideButton ran after the load was started.
			if (isButtonVisible) {
				moPubViewButton.setVisibility(View.VISIBLE);
			}
			
		}

	    @Override
	    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {	   
	    	LogD("Button onBannerFailed invoked");
	    }

	    @Override
	    public void onBannerExpanded(MoPubView banner) {
	        LogD("Button onBannerExpanded invoked");
	        // Unlike the banner, the button reports 1 when it expands and 2 when it collapses, not
	        // on click.
	        AdsWrapper.onAdsResult(mAdapter, 1, "");
	    }

	    @Override
	    public void onBannerCollapsed(MoPubView banner) {
	    	LogD("Button onBannerCollapsed invoked");
	        AdsWrapper.onAdsResult(mAdapter, 2, "");
	    }

	    @Override
	    public void onBannerClicked(MoPubView banner) {
	        LogD("Button onBannerClicked invoked");
	    }
	}
	
    private void showBanner() {
    	// Like the button, the first call and then every AD_RATE_BANNER-th one loads.
    	adRateBanner ++;
    	if (adRateBanner > AD_RATE_BANNER)
    	{
    		adRateBanner = 1;

    		// The first loading call creates the view and adds it as a bottom-centred panel; later
    		// ones just request a new ad into the existing view.
    		if (moPubViewBanner == null)
    		{
    			moPubViewBanner = new MoPubView(mContext);
    			moPubViewBanner.setBannerAdListener(new MopubBannerListener());
    			moPubViewBanner.setAdUnitId(this.unitIdBanner);
    			moPubViewBanner.setKeywords(keywords);
    			moPubViewBanner.loadAd();

    			mWm.addView(moPubViewBanner, panelLayoutParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    		}
    		else
    		{
    			moPubViewBanner.loadAd();
    		}
    	}
    }

    /**
     * A panel over the game window, wrapping its ad, at the given gravity.
     */
    private WindowManager.LayoutParams panelLayoutParams(int gravity) {
    	WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
    	// The transparent format lets the game show around the ad, and FLAG_NOT_FOCUSABLE keeps
    	// key input focus with the game window.
    	mLayoutParams.format = PixelFormat.TRANSPARENT;
    	mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    	mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    	mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // Adjust this per height of the banner
    	mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    	mLayoutParams.gravity = gravity;
    	return mLayoutParams;
    }
    
	private void showButton(final float x, final float y) {
		
		// A Session rate of 0 turns the button off entirely, before the counter moves.
		if (Session.getInstance().rateButton == 0)
		{
			return;
		}
		
		LogD("button rate: " + adRateButton + " of " + Session.getInstance().rateButton);
		adRateButton ++;
		// Same pacing as the banner, but against Session's current rateButton: with rate 2 and the
		// counter starting at 2, the calls go 3 to 1 and load, 2 and skip, 3 to 1 and load.
		if (adRateButton > Session.getInstance().rateButton) 
		{
			adRateButton = 1;
			
			if (moPubViewButton == null)
			{
				moPubViewButton = new MoPubView(mContext);
				moPubViewButton.setBannerAdListener(new MopubButtonListener());
				
		    	moPubViewButton.setAdUnitId(this.unitIdButton);
	        	moPubViewButton.setKeywords(keywords);
	        	 
	        	isButtonVisible = true;
	        	moPubViewButton.loadAd();
	        	
	        	// Anchored at the right edge and vertically centred, with margins as fractions of
	        	// the container: x=0.9 and y=0.5 give horizontalMargin 0.1 and verticalMargin 0.
	        	WindowManager.LayoutParams mLayoutParams = panelLayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				mLayoutParams.horizontalMargin = 1.0f - x;
				mLayoutParams.verticalMargin = y - 0.5f;

				mWm.addView(moPubViewButton, mLayoutParams);
			}
			else
			{	
				// An existing view keeps the position set when it was created; the new x and y are
				// ignored.
				isButtonVisible = true;
				moPubViewButton.loadAd();
			}
		}
		else if (moPubViewButton != null)
		{
			// On a skipped call, a button hidden by hideButton is shown again.
			if (moPubViewButton.getVisibility() == View.INVISIBLE) {
				moPubViewButton.setVisibility(View.VISIBLE);
				isButtonVisible = true;
			}
		}
    	
    }

	private void hideButton() {
		if (this.moPubViewButton != null)
		{
			this.moPubViewButton.setVisibility(View.INVISIBLE);
		}
		isButtonVisible = false;
		
	}

	private void unhideButton() {
		if (this.moPubViewButton != null)
		{
			this.moPubViewButton.setVisibility(View.VISIBLE);
		}
		
		isButtonVisible = true;
	}

    private void showInterstitial() {
		adRateInterstitial++;
    	// With rateInterstitial 3, calls 1 and 2 only count. Call 3 shows a ready ad and resets
    	// the counter to 0; otherwise it preloads and the counter keeps rising, so each later call
    	// tries again.
    	if (adRateInterstitial < Session.getInstance().rateInterstitial) {
    		LogD("Interstitial skip rate: " + adRateInterstitial + " of " + Session.getInstance().rateInterstitial);
    	} else {
			if (canShowInterstitial && interstitial.isReady()) {
				adRateInterstitial = 0;
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
                        interstitial.show();
					}
				});	            		    	
        	} else {
    			preloadInterstitial();
    		}
    	}
    }
    
    private void preloadInterstitial() {
    	// Loads only when nothing is pending and the counter is within one of the rate; with rate
    	// 3 a preload needs a count of at least 2, one below the call that can show.
    	if (isInterstitialFailed && adRateInterstitial >= Session.getInstance().rateInterstitial - 1) {
	    	// Cleared before posting so repeated calls do not queue extra loads.
	    	isInterstitialFailed = false;		
	    	PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					AdsMopub.this.interstitial.load();
				}
			});	
    	}
    }
    

    
    public boolean isTablet() {
    	boolean result = false;
    	try {
    	    DisplayMetrics display = mContext.getResources().getDisplayMetrics();
    	    // Width and height in inches are pixels over dots per inch. A 1080x1920 screen at 420
    	    // dpi gives 2.57 and 4.57, a diagonal near 5.24, so it counts as a phone; 6 inches or
    	    // more counts as a tablet.
    	    float screenWidth  = display.widthPixels / display.xdpi;
    	    float screenHeight = display.heightPixels / display.ydpi;
    	    double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
    	    if(size >= 6){
    	        result = true;
    	    }
    	} catch(Throwable t){
    		// Any failure, including a null context, falls back to the phone ids.
    		LogD("Failed to compute screen size: " + t);
    	}
    	
    	return result;
    }
}
