/*
 * Checks the notification plug-in's share actions. A schedule request sets an RTC_WAKEUP alarm
 * whose firing posts the message, and an unschedule request cancels what was scheduled. A rate
 * request tries the store first, then the web page, then a toast. setUp zeroes Notification's
 * private static idCounter by reflection, because otherwise its value would carry from test to
 * test and change the request codes the assertions expect.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.openname.bogracer.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private AppActivity activity;
    private Notification plugin;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        plugin = new Notification(activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Field idCounter = Notification.class.getDeclaredField("idCounter");
        idCounter.setAccessible(true);
        idCounter.setInt(null, 0);
    }

    private void schedule(String message, String secondsLeft) {
        plugin.share(Tables.of("action", "schedule", "message", message, "secondsLeft", secondsLeft));
    }

    @Test
    public void firedAlarmPostsTheScheduledMessage() {
        long now = System.currentTimeMillis();
        schedule("Your car is ready", "60");
        // A delay of zero seconds schedules nothing, as the single alarm below shows.
        schedule("Never", "0");
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 60 seconds become 60,000 ms after now, with 5 s of slack for the time the test itself
        // takes.
        assertEquals(now + 60_000, alarm.triggerAtTime, 5_000);
        assertEquals(1, shadowOf(alarm.operation).getRequestCode());

        alarms.fireAlarm(alarm);
        // Idling delivers the fired broadcast, and its handling posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the plug-in's fixed id, the one every alarm posts
        // under.
        android.app.Notification posted = shadowOf(manager).getNotification(Notification.NOTIFICATION_ID);
        assertEquals("Your car is ready", shadowOf(posted).getContentText());

        schedule("Second", "30");
        // The next alarm gets request code 0 where the first had 1, so its PendingIntent is a
        // different one.
        assertEquals(0, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
    }

    @Test
    public void unscheduleCancelsBothAlarms() {
        schedule("First", "60");
        schedule("Second", "120");
        assertEquals(2, alarms.getScheduledAlarms().size());
        plugin.share(Tables.of("action", "unschedule"));
        // Both alarms are cancelled, even though they have different request codes.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void rateOpensTheStoreThenTheWebPageThenAToast() {
        plugin.share(Tables.of("action", "rate"));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric starts any intent by default, so the first attempt opens the market: URI.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // With checkActivities on, starting an intent that nothing resolves throws. The store
        // intent fails, no browser is registered either, and the toast shows.
        shadowOf(activity.getApplication()).checkActivities(true);
        plugin.share(Tables.of("action", "rate"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not open Android market.", ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.openname.bogracer"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        // Registering a resolver for the web page's intent lets the second fallback succeed, so
        // the toast count stays at 1.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        plugin.share(Tables.of("action", "rate"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
