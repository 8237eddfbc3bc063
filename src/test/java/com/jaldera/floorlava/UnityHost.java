/*
 * Runs DoodleGame from the command line by wrapping one JUnit test, so that Robolectric builds the
 * Android environment. main passes the arguments to run through a system property and exits with 1
 * when the test fails. run replays each call, then idles. idle drains the looper and prints new
 * started activities and notifications. The shown list persists across calls so that each
 * notification is printed once.
 */
package com.jaldera.floorlava;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the Unity engine's part, which can't run here. It launches DoodleGame as Android
 * does, then makes the calls named on the command line in order, the way the game's scripts call
 * Java by name: "Name" or "Name:arg1,arg2" calls DoodleGame's method of that name, "back" presses
 * the back key, "wait:MINUTES" moves the clock on and fires the alarms that have come due. It
 * prints the log, each activity started and each notification posted.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private DoodleGame game;
	private final List<Notification> shown = new ArrayList<>();

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// run splits this string on whitespace again, so no single call can contain a space.
		System.setProperty("unityhost.calls", String.join(" ", args));
		Result result = JUnitCore.runClasses(UnityHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Each log line is printed as it is written, including the stubs' lines.
		ShadowLog.stream = System.out;
		// The device's clock starts at this machine's.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ActivityController<DoodleGame> controller = Robolectric.buildActivity(DoodleGame.class).setup();
		game = controller.get();
		idle();
		// An empty property splits into one empty string, which is skipped.
		for (String call : System.getProperty("unityhost.calls", "").trim().split("\\s+")) {
			if (call.isEmpty()) {
				continue;
			}
			if (call.equals("back")) {
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (call.startsWith("wait:")) {
				waitMinutes(Integer.parseInt(call.substring(5)));
			} else {
				call(call);
			}
			idle();
		}
		// Tearing down prints the pause, stop and destroy lines of the SDK stubs.
		controller.pause().stop().destroy();
	}

	private void call(String call) throws Exception {
		// "setAlarm:30" gives the name setAlarm and the argument Integer 30. "GetLoginDay" has no
		// colon, so it gets no arguments and prints "GetLoginDay -> 1" on a first run.
		String name = call.split(":", 2)[0];
		String[] words = call.contains(":") ? call.substring(name.length() + 1).split(",") : new String[0];
		Object[] args = new Object[words.length];
		for (int i = 0; i < words.length; i++) {
			// A word of digits, with an optional minus sign, becomes an Integer. Digits beyond the
			// int range make Integer.valueOf throw NumberFormatException.
			args[i] = words[i].matches("-?\\d+") ? (Object) Integer.valueOf(words[i]) : words[i];
		}
		// The first declared method whose name and parameter types fit is invoked. Private methods
		// are reachable too, through setAccessible.
		for (Method method : DoodleGame.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
				method.setAccessible(true);
				Object value = method.invoke(game, args);
				if (method.getReturnType() != void.class) {
					System.out.println(name + " -> " + value);
				}
				return;
			}
		}
		throw new IllegalArgumentException("DoodleGame has no method " + call);
	}

	/**
	 * Types must match exactly: an Integer argument fits only int, and anything else fits only
	 * String. A method taking long, boolean or Integer is never called.
	 */
	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (types[i] != (args[i] instanceof Integer ? int.class : String.class)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves the clock forward, then fires alarms while the next one is due. wait:30 after
	 * setAlarm:30 fires the 30-minute reminder but leaves the three-day one pending.
	 */
	private void waitMinutes(int minutes) {
		ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm due;
		while ((due = alarms.peekNextScheduledAlarm()) != null && due.getTriggerAtMs() <= ShadowSystem.currentTimeMillis()) {
			alarms.fireAlarm(due);
			idle();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(game).getNextStartedActivity()) != null) {
			System.out.println("started activity: " + started.getAction() + " " + started.getData() + " " + started.getExtras());
		}
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			// Notification does not override equals, so contains compares identity. A notification
			// that stays posted is printed only the first time.
			if (!shown.contains(notification)) {
				shown.add(notification);
				System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE)
						+ ": " + notification.extras.get(Notification.EXTRA_TEXT));
			}
		}
	}
}
