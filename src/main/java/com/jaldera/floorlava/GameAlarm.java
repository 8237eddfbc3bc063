/*
 * Schedules and cancels local reminder alarms whose broadcasts carry the message and id extras
 * that AlarmReceiver reads. Alarm 1 fires three days after setAlarms, and alarm 2 after the given
 * number of minutes. Each uses its own request code, so it can be replaced or cancelled
 * separately.
 */
package com.jaldera.floorlava;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GameAlarm {
	private final String LongTimeNoLoginMsg = "The Floor is Lava! Jump on the stuff around you!";
    private final String NextDayMsg = "The Floor is Lava! Get ready for the challenge!";
    /**
     * Three days: 1000 * 3600 * 24 * 3 = 259,200,000 ms, which still fits in an int.
     */
    private final int NoLoginDelayMill = 1000 * 3600 * 24 * 3;
    private final int AlarmsNum = 2;
    
  	Activity gameActivity;
	
	public GameAlarm(Activity gameActivity) {
		this.gameActivity = gameActivity;
	}
	
	public void clearAlarms() {
		AlarmManager alarmManager = (AlarmManager)gameActivity.getSystemService(Context.ALARM_SERVICE);
		for (int i = 1; i <= AlarmsNum; i++) {
			Intent intent = new Intent("GameAlarm");
			// Matches the intents set in setAlarm because extras are ignored when pending intents
			// are compared, so the action and request code 1 or 2 suffice.
			PendingIntent pi = PendingIntent.getBroadcast(gameActivity,
					i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pi);
	    }

		NotificationManager notificationManager = (NotificationManager)gameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
	
	public void setAlarms(int nextDayMin) {
		setAlarm(LongTimeNoLoginMsg, 1, NoLoginDelayMill);
		// A non-positive minute count leaves only the three-day alarm; 30 minutes gives 1,800,000
		// ms.
		if(nextDayMin > 0)
		{
			setAlarm(NextDayMsg, 2, 1000 * 60 * nextDayMin);
	    }
	}
	
	private void setAlarm(String message, int id, int delay_mil) {
		Log.d("AlarmSet", "AlarmSet!!! " + message + " ," + delay_mil);
		// Delays under ten seconds are raised to ten seconds.
		if (delay_mil < 10000) {
			delay_mil = 10000;
		}
		AlarmManager alarmManager = (AlarmManager)gameActivity.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent("GameAlarm");
		intent.putExtra("message", message);
		intent.putExtra("id", id);
        // FLAG_UPDATE_CURRENT with the same request code reuses the pending intent, so
        // rescheduling an id replaces its earlier alarm and updates its message.
        PendingIntent pi = PendingIntent.getBroadcast(gameActivity, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay_mil, pi);
	}
}
