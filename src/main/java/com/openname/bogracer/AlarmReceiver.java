/*
 * Turns a fired alarm into a status-bar notification. It reads the text the broadcast carries
 * under "NotificationMessage", builds a notification titled with the app's label that opens
 * AppActivity when tapped and clears itself once tapped, and posts it under
 * Notification.NOTIFICATION_ID.
 */
package com.openname.bogracer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.plugin.Notification;

/**
 * Receives the alarms that the Notification plug-in sets and posts their message.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("NotificationMessage");
        PendingIntent openGame = PendingIntent.getActivity(context, 0,
                new Intent(context, AppActivity.class), 0);
        android.app.Notification notification = new android.app.Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setContentIntent(openGame)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every alarm posts under the same id, so a later alarm replaces a notification that is
        // still showing instead of adding a second one.
        manager.notify(Notification.NOTIFICATION_ID, notification);
    }
}
