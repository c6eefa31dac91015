/*
 * Handles local reminder alarms and the store rating link through InterfaceShare's share(),
 * dispatching on the "action" entry. "schedule" sets an RTC_WAKEUP alarm that broadcasts to
 * AlarmReceiver with the message as an extra after secondsLeft seconds, "unschedule" cancels those
 * alarms, and "rate" opens the store page on the main thread. Pending intents alternate between
 * request codes 0 and 1, so at most two distinct alarms stay pending, and unscheduling cancels
 * both codes.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.openname.bogracer.AlarmReceiver;

import java.util.Calendar;
import java.util.Hashtable;

public class Notification implements InterfaceShare {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String LOG_TAG = "Notification";

    // ===========================================================
    // Fields
    // ===========================================================

    private static final String ACTION_SCHEDULE = "schedule";
    private static final String ACTION_UNSCHEDULE = "unschedule";
    private static final String ACTION_RATE = "rate";

    private static final String PARAM_ACTION = "action";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_SECONDS_LEFT = "secondsLeft";
    public static final String PARAM_CAR_ID = "carId";

    public static final int NOTIFICATION_ID = 525;

    private static final String APP_ID = "com.openname.bogracer";
    /**
     * Static, so every method uses the Activity of the most recently constructed instance.
     */
    private static Activity mContext = null;
    protected static boolean bDebug = false;
    /**
     * Request code of the latest PendingIntent; createNotification moves it through 1, 0, 1, 0,
     * starting from 0.
     */
    private static int idCounter = 0;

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

    public Notification(Context context) {
        // The cast requires an Activity.
        mContext = (Activity) context;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    }

    @Override
    public void share(Hashtable<String, String> info) {
        String action = info.get(PARAM_ACTION);
        // A missing action is only logged.
        if (action == null) {
            LogD("Action not defined");
        } else if (ACTION_RATE.equals(action)) {
            PluginWrapper.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    rate();
                }
            });
        } else if (ACTION_SCHEDULE.equals(action)) {
            String message = info.get(PARAM_MESSAGE);
            String secondsLeftString = info.get(PARAM_SECONDS_LEFT);
            // Both entries are required. A non-numeric secondsLeft makes Integer.valueOf throw out
            // of share, and delays of zero or less are ignored.
            if (message != null && secondsLeftString != null) {
                int secondsLeft = Integer.valueOf(secondsLeftString);
                if (secondsLeft > 0) {
                    scheduleNotification(message, secondsLeft);
                }
            }
        } else if (ACTION_UNSCHEDULE.equals(action)) {
            unscheduleNotifications();
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return "unknown";
    }

    @Override
    public String getPluginVersion() {
        return "1.0";
    }

    private PendingIntent createNotification(String message) {
        // Extras take no part in PendingIntent matching, so only the request code tells the two
        // slots apart.
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        // add notification text as extras for the intent
        if (message != null) {
            intent.putExtra("NotificationMessage", message);
        }
        // create a PendingIntent from the intent and make it a BroadcastIntent
        idCounter ++;
        // Because of this cycling, a third schedule reuses the first one's code:
        // FLAG_UPDATE_CURRENT rewrites its message, and AlarmManager.set then replaces that
        // earlier alarm.
        if (idCounter == 2)
            idCounter = 0;
        PendingIntent sender = PendingIntent.getBroadcast(mContext, idCounter,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return sender;
    }

    private void scheduleNotification(String message, int secondsLeft) {
        PendingIntent sender = createNotification(message);
        // idCounter is logged after createNotification, so it shows the request code just used.
        Log.d("Alarm", message + ", id: " + idCounter + " seconds: " + secondsLeft);

        // get current time and add the calculated amount of time
        // you could use whatever time you want here, just use AlarmManager to
        // access the system clock of the phone
        Calendar c = Calendar.getInstance();
        // Fire time is wall-clock now plus secondsLeft, so 3600 schedules one hour ahead, and
        // RTC_WAKEUP wakes the device for it.
        c.add(Calendar.SECOND, secondsLeft);
        long fireTime = c.getTimeInMillis();

        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, fireTime, sender);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Scheduling also clears any of this app's notifications currently on screen.
        mNotificationManager.cancelAll();
    }

    private void unscheduleNotifications() {
        Log.d("Alarm", "Unschedule all alarms");
        // create AlarmManager
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        // Cancels both request codes that createNotification uses; notifications already on screen
        // stay in place.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // unschedule alarm
        am.cancel(sender);
        sender = PendingIntent.getBroadcast(mContext, 1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // unschedule alarm
        am.cancel(sender);
    }

    private void rate() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The market: scheme opens the store app. If no activity handles it, the web page is
        // tried, and a toast appears when neither opens.
        i.setData(Uri.parse("market://details?id=" + APP_ID));
        if (!startActivity(i)) {
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    + APP_ID));
            if (!startActivity(i)) // unable to open browser
            {
                Toast.makeText(mContext,
                        "Could not open Android market.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only ActivityNotFoundException becomes false; any other exception propagates.
     */
    private boolean startActivity(Intent aIntent) {
        boolean result;
        try {
            mContext.startActivity(aIntent);
            result = true;
        } catch (ActivityNotFoundException anfe) {
            result = false;
        }
        return result;
    }
}
