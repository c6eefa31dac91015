/*
 * Drives AdsMopub the way the engine would, through configDeveloperInfo, showAds and hideAds with
 * string tables. It then checks the MoPubView windows added to the Activity's window manager and
 * the result codes that reach the game through AdsWrapper. The main Looper is idled after each
 * call, so anything the plug-in posted there has run before the checks. Ad unit ids are keyed by
 * two digits: the first is the ad kind (1 button, 2 banner, 3 interstitial) and the second the
 * device (1 phone, 2 tablet).
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mopub.mobileads.MoPubView;
import com.openname.bogracer.AppActivity;
import com.openname.bogracer.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsMopubTest {
    private static final Hashtable<String, String> PHONE_IDS =
            Tables.of("11", "button-phone", "21", "banner-phone", "31", "interstitial-phone");
    private static final Hashtable<String, String> TABLET_IDS =
            Tables.of("12", "button-tab", "22", "banner-tab", "32", "interstitial-tab");
    /**
     * Type 1 is the button, and x and y place it. A request without both of them shows nothing, as
     * buttonOffOrWithoutPositionShowsNothing checks.
     */
    private static final String[] BUTTON = {"type", "1", "x", "0.9", "y", "0.7"};

    private AppActivity activity;
    private AdsMopub ads;
    /**
     * Holds the result codes from this test's plug-in in the order they arrive.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        Session session = Session.getInstance();
        // Session is a single shared instance, so values that one test changed would otherwise
        // carry over into the next.
        session.rateButton = 3;
        session.rateInterstitial = 3;
        session.canPreloadInterstitial = 1;
        // setup() runs the Activity through create, start and resume, so its ShareLeaderboard
        // hooks run as well.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ads = new AdsMopub(activity);
        // Results from any other adapter are stored as -1, which no assertion expects, so a stray
        // adapter fails the test.
        AdsWrapper.setListener((adapter, code, msg) -> results.add(adapter == ads ? code : -1));
    }

    private void idle() {
        // Runs everything queued on the main Looper, including work posted through
        // PluginWrapper.runOnMainThread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void config(Hashtable<String, String> ids) {
        ads.configDeveloperInfo(ids);
        idle();
    }

    private void show(String... table) {
        // The position argument is always 0; the table carries the placement.
        ads.showAds(Tables.of(table), 0);
        idle();
    }

    private void hide(String... table) {
        ads.hideAds(Tables.of(table));
        idle();
    }

    private List<View> adViews() {
        // Ads are found among the views added to the window manager, and only MoPubView instances
        // count.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        return windows.getViews().stream()
                .filter(view -> view instanceof MoPubView).collect(Collectors.toList());
    }

    private WindowManager.LayoutParams onlyAdLayout() {
        // Fails unless exactly one ad view exists, so the layout read below belongs to that view.
        assertEquals(1, adViews().size());
        return (WindowManager.LayoutParams) adViews().get(0).getLayoutParams();
    }

    @Test
    public void phoneTakesPhoneIdsAndNothingShowsBeforeConfig() {
        // Nothing has been configured yet, so even a first button request adds no view.
        show(BUTTON);
        assertTrue(adViews().isEmpty());
        // The keys end in 2, so the phone finds no button id and shows nothing.
        config(TABLET_IDS);
        show(BUTTON);
        assertTrue(adViews().isEmpty());
        config(PHONE_IDS);
        show(BUTTON);
        assertEquals(1, adViews().size());
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void tabletTakesTabletIds() {
        config(PHONE_IDS);
        show(BUTTON);
        assertTrue(adViews().isEmpty());
        config(TABLET_IDS);
        show(BUTTON);
        assertEquals(1, adViews().size());
    }

    @Test
    public void buttonLoadsEveryRateButtonthCallAndHides() {
        config(PHONE_IDS);
        show(BUTTON);
        WindowManager.LayoutParams layout = onlyAdLayout();
        // With x 0.9 and y 0.7, the button sits at the right edge and is centred vertically, with
        // margins of 0.1 of the screen's width and 0.2 of its height.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, layout.gravity);
        assertEquals(0.1f, layout.horizontalMargin, 1e-6f);
        assertEquals(0.2f, layout.verticalMargin, 1e-6f);
        View button = adViews().get(0);

        // The "action" key picks how a button goes away: hide makes it INVISIBLE but keeps it,
        // unhide makes it VISIBLE again, and remove takes it out of the window.
        hide("type", "1", "action", "hide");
        assertEquals(View.INVISIBLE, button.getVisibility());
        hide("type", "1", "action", "unhide");
        assertEquals(View.VISIBLE, button.getVisibility());
        hide("type", "1", "action", "hide");
        show(BUTTON); // call 2 only reveals it
        assertEquals(View.VISIBLE, button.getVisibility());

        // With rateButton 3, loads fall on calls 1, 4, 7 and so on, and remove does not reset the
        // count.
        hide("type", "1", "action", "remove");
        assertTrue(adViews().isEmpty());
        show(BUTTON); // call 3 builds nothing
        assertTrue(adViews().isEmpty());
        show(BUTTON); // call 4 loads again
        assertEquals(1, adViews().size());
    }

    @Test
    public void buttonOffOrWithoutPositionShowsNothing() {
        config(PHONE_IDS);
        // When rateButton is 0, the button is off, even on a call that would otherwise load.
        Session.getInstance().rateButton = 0;
        show(BUTTON);
        assertTrue(adViews().isEmpty());
        Session.getInstance().rateButton = 3;
        show("type", "1", "x", "0.9");
        assertTrue(adViews().isEmpty());
        // This call loads, so neither the switched-off call nor the call without y advanced the
        // count. If either had, this would be call 2 or 3, and neither of those loads.
        show(BUTTON);
        assertEquals(1, adViews().size());
    }

    @Test
    public void bannerLoadsAtTheBottomEveryThirdCallAndHideRemovesIt() {
        config(PHONE_IDS);
        show("type", "2");
        // A banner sits at the bottom, centred horizontally, and the loaded code 0 reaches the
        // game once.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, onlyAdLayout().gravity);
        assertEquals(List.of(0), results);
        show("type", "2");
        show("type", "2");
        // Calls 2 and 3 add no result, so they load nothing; call 4 loads again, the same 1, 4, 7
        // spacing the button has.
        assertEquals(List.of(0), results);
        show("type", "2");
        assertEquals(List.of(0, 0), results);
        // A hide without an action removes the banner outright.
        hide("type", "2");
        assertTrue(adViews().isEmpty());
    }

    @Test
    public void preloadedInterstitialWaitsForPermission() {
        // The first two type-3 requests come before the rateInterstitial-th one, and type 30
        // preloads because canPreloadInterstitial is 1.
        config(PHONE_IDS);
        show("type", "3");
        show("type", "3");
        show("type", "30");
        show("type", "5", "action", "0");
        show("type", "3");
        // The third request came after type 5 with action 0 and produced no result, not even a
        // loaded code.
        assertTrue(results.isEmpty());
        show("type", "5", "action", "1");
        show("type", "3");
        // Once action 1 permits it, the fourth request shows the ad: shown (1) and then dismissed
        // (2), with no loaded code 0 before them.
        assertEquals(List.of(1, 2), results);
    }

    @Test
    public void loadCompletingWhileAllowedIsShownAtOnce() {
        config(PHONE_IDS);
        // With preloading off, type 30 does not preload, yet the request made after action 1 still
        // ends in shown and dismissed.
        Session.getInstance().canPreloadInterstitial = 0;
        show("type", "3");
        show("type", "3");
        show("type", "30");
        show("type", "5", "action", "1");
        show("type", "3");
        assertEquals(List.of(1, 2), results);
    }

    @Test
    public void failedLoadReachesTheGame() {
        // The banner id is empty, so MoPubView's loadAd reports NO_AD_UNIT_ID, and that reaches
        // the game as code 5.
        config(Tables.of("11", "button-phone", "21", "", "31", "interstitial-phone"));
        show("type", "2");
        assertEquals(List.of(5), results);
    }

    @Test
    public void destroyReleasesTheInterstitial() {
        config(PHONE_IDS);
        show("type", "3");
        show("type", "3");
        show("type", "30");
        // After destroy, the third request produces no result at all, even though it is made while
        // showing is permitted.
        ads.destroy();
        show("type", "5", "action", "1");
        show("type", "3");
        assertTrue(results.isEmpty());
    }
}
