/*
 * Turns a fired alarm broadcast into a status-bar notification: the intent's message extra becomes
 * the text, its id extra becomes the notification id, and tapping the notification opens
 * DoodleGame.
 */
package com.jaldera.floorlava;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) 
    {
		Log.d("AlarmReceiver", "AlarmReceiver!!!");
        String message = intent.getStringExtra("message");
        // A missing id falls back to 0, and a later notify with the same id replaces the
        // notification already shown.
        int id = intent.getIntExtra("id", 0);

		String appName = context.getString(R.string.app_name);
    	Intent nIntent = new Intent(context, DoodleGame.class);
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification = new Notification(R.drawable.ic_launcher, appName, System.currentTimeMillis());
        mNotification.setLatestEventInfo(context, appName, message, pendingIntent);
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        // Plain assignment leaves auto-cancel as the only flag, so the notification disappears
        // once it is tapped.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(id, mNotification);
    }
}
