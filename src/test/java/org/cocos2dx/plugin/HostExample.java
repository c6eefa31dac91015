/*
 * Runs the three plug-ins in turn against one Robolectric Activity and prints what each produced,
 * without asserting anything. For ads it prints the result codes and the ad views in the window.
 * For notifications it prints the alarm that a schedule request sets and the notification posted
 * once that alarm fires. For the leaderboard it prints the scores, the achievements and the screen
 * it started, read from the Games class's static records.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.games.Games;
import com.mopub.mobileads.MoPubView;
import com.openname.bogracer.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Plays the engine's part: starts the game's Activity, builds each plug-in with it as the plug-in
 * loader does, calls it with string tables and prints what came of it.
 * Run with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static void runMainThread() {
        // Broadcasts and work posted to the main Looper only run when it is idled, so the printed
        // state needs this call first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        AdsWrapper.setListener((adapter, code, msg) ->
                System.out.println("ads result " + code + " '" + msg + "'"));
        AdsMopub ads = new AdsMopub(activity);
        ads.configDeveloperInfo(Tables.of("11", "button-unit", "21", "banner-unit", "31", "interstitial-unit"));
        runMainThread();
        // A button, a banner and a type-5 permission with action 1 are queued before the Looper
        // next runs.
        ads.showAds(Tables.of("type", "1", "x", "0.9", "y", "0.7"), 0);
        ads.showAds(Tables.of("type", "2"), 0);
        ads.showAds(Tables.of("type", "5", "action", "1"), 0);
        // The Looper is idled after each of the three interstitial requests; with Session's
        // default rateInterstitial of 3, the third is the first that can show.
        for (int i = 1; i <= 3; i++) {
            ads.showAds(Tables.of("type", "3"), 0);
            runMainThread();
        }
        runMainThread();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            // Only MoPubView windows are ads, and a loaded one carries the text "Ad".
            if (view instanceof MoPubView) {
                System.out.println("ad view '" + ((MoPubView) view).getText() + "' at gravity "
                        + ((WindowManager.LayoutParams) view.getLayoutParams()).gravity);
            }
        }
        // Removes the banner, while the button stays.
        ads.hideAds(Tables.of("type", "2"));
        runMainThread();

        Notification notification = new Notification(activity);
        // The alarm is set 60 seconds out. The printed delay can come out as 59, because integer
        // division drops the milliseconds that pass before the print.
        notification.share(Tables.of("action", "schedule", "message", "Your car is ready", "secondsLeft", "60"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        System.out.println("alarm set for " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s from now");
        // fireAlarm sends the alarm's broadcast, and the notification is posted once the Looper
        // runs.
        alarms.fireAlarm(alarm);
        runMainThread();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = shadowOf(manager).getNotification(Notification.NOTIFICATION_ID);
        System.out.println("notification " + Notification.NOTIFICATION_ID + ": '"
                + shadowOf(posted).getContentTitle() + "' / '" + shadowOf(posted).getContentText() + "'");

        ShareLeaderboard leaderboard = new ShareLeaderboard(activity);
        // Login comes first, because the tests show that scores and achievements sent before it
        // are dropped.
        leaderboard.share(Tables.of("action", "login"));
        leaderboard.share(Tables.of("action", "submitscore", "score", "1200", "leaderboardId", "main-board"));
        // The tests show that car 8 unlocks an achievement and car 7 does not.
        leaderboard.share(Tables.of("action", "unlockachievement", "car", "9"));
        leaderboard.share(Tables.of("action", "showleaderboard", "leaderboardId", "main-board"));
        // These are static records that this run does not clear.
        System.out.println("scores sent: " + Games.Leaderboards.scores);
        System.out.println("achievements unlocked: " + Games.Achievements.unlocked);
        System.out.println("leaderboard screen: " + shadowOf(activity).getNextStartedActivityForResult().intent);
    }
}
