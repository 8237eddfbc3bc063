/*
 * Robolectric tests that drive DoodleGame the way Android launches it and check the results
 * through shadows: scheduled alarms, posted notifications, started activities, and the log lines
 * that the stubbed SDKs write under their own tags. Every test fixes the clock first, then calls
 * launch, which builds a new activity and replaces the shared controller and game fields. A test
 * that launches more than once works on the latest activity. Posted work only runs when a test
 * calls idle, so asserts on it follow an idle call.
 */
package com.jaldera.floorlava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.util.List;

/** The jobs of shared/JOBS.md, through DoodleGame as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class DoodleGameTest {
	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000.
	 */
	private static final long DAY_MS = 86400000L;
	private ActivityController<DoodleGame> controller;
	private DoodleGame game;

	/**
	 * Each test starts from the same device clock, so alarm trigger times and bonus-day counts
	 * come out the same on every run.
	 */
	@Before
	public void setClock() {
		SystemClock.setCurrentTimeMillis(1797422400000L);
	}

	/**
	 * Runs create, start and resume, then drains the main looper so that callbacks posted during
	 * startup have arrived before any assert.
	 */
	private DoodleGame launch() {
		controller = Robolectric.buildActivity(DoodleGame.class).setup();
		game = controller.get();
		idle();
		return game;
	}

	/**
	 * Runs every message that is due on the main looper, which is where the stubs post their
	 * callbacks.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches the exact message under the tag. ShadowLog keeps every line from the whole test, so
	 * a line logged earlier also counts.
	 */
	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Sends the key down and then up, as a real press does. Only the down event's result is
	 * returned; true means the game consumed back itself.
	 */
	private boolean pressBack() {
		boolean consumed = game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		return consumed;
	}

	@Test
	public void startShowsLoadingOverClearedRemindersUntilHideLoading() throws Exception {
		// A reminder is scheduled and a notification posted from a plain activity before
		// DoodleGame exists, so the empty checks after launch show that startup cleared both.
		Activity before = Robolectric.buildActivity(Activity.class).get();
		new GameAlarm(before).setAlarms(30);
		((NotificationManager) before.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, new Notification());
		launch();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals(View.VISIBLE, game.findViewById(R.id.fake_loading).getVisibility());
		// Called off the main thread, as the engine would call it. The view is read only after
		// joining the thread and idling the looper.
		Thread gameThread = new Thread(game::hideLoading);
		gameThread.start();
		gameThread.join();
		idle();
		assertEquals(View.GONE, game.findViewById(R.id.fake_loading).getVisibility());
		assertTrue(logged("Tapjoy", "connect requested for app YOUR_TAPJOY_APP_ID"));
	}

	@Test
	public void remindersAreScheduledClearedAndPosted() {
		launch();
		long now = ShadowSystem.currentTimeMillis();
		// setAlarm(0) leaves one alarm. setAlarm(30) then leaves two: now + 1,800,000 ms (30 ×
		// 60,000) and now + 259,200,000 ms (three days).
		game.setAlarm(0);
		assertEquals(1, alarms().getScheduledAlarms().size());
		game.setAlarm(30);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(2, scheduled.size());
		assertEquals(now + 30 * 60000, scheduled.get(0).getTriggerAtMs());
		assertEquals(now + 3 * DAY_MS, scheduled.get(1).getTriggerAtMs());

		// Firing the 30-minute reminder must post notification id 2, which auto-cancels, plays the
		// default sound and reopens DoodleGame when tapped.
		alarms().fireAlarm(scheduled.get(0));
		idle();
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(2);
		assertEquals("FloorLava", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The Floor is Lava! Get ready for the challenge!", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.FLAG_AUTO_CANCEL, shown.flags);
		assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(DoodleGame.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// clearAlarm must remove both alarms and the posted notification.
		game.clearAlarm();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void reminderDelayUnderTenSecondsIsRaised() {
		launch();
		long now = ShadowSystem.currentTimeMillis();
		// 35,792 minutes overflow an int of milliseconds and come out negative.
		game.setAlarm(35792);
		// 35,792 × 60,000 = 2,147,520,000, which wraps as an int to -2,147,447,296. The game must
		// still schedule the reminder 10,000 ms ahead.
		assertEquals(now + 10000, alarms().peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void rateOpensTheMarketPage() {
		launch().Rate();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("market://details?id=com.jaldera.floorlava"), started.getData());
	}

	@Test
	public void analyticsAndLifecycleReachTheirServices() {
		launch();
		// launch alone starts the Flurry session. flurryLog passes its key and value as a
		// parameter map, which the stub prints as {number=3}.
		assertTrue(logged("Flurry", "session started for YOUR_FLURRY_API_KEY"));
		game.flurryLog("level", "number", "3");
		game.flurryLogEvent("start");
		game.test();
		assertTrue(logged("Flurry", "event level {number=3}"));
		assertTrue(logged("Flurry", "event start"));
		assertTrue(logged("DoodleGame", "start test !!!!!!!!!!!!!!!!!!!"));
		game.startBilling();
		// After destroy the billing store has no activity, so purchase(0) only logs that coin01 is
		// not bought. The buy runs through a handler, hence the idle.
		controller.pause().stop().destroy();
		assertTrue(logged("Flurry", "session ended"));
		assertTrue(logged("Platform", "onStop"));
		assertNull(Platform.getActivity());
		game.purchase(0);
		idle();
		assertTrue(logged("Store", "billing is not started, coin01 is not bought"));
	}

	@Test
	public void dailyBonusCountsDaysFromTheLastOneTaken() {
		// With no bonus day stored the count is 1. Taking the bonus gives -1 in the same session.
		// A relaunch counts the whole days since the stored day: 0 the same day, and 1 after the
		// clock moves on a day.
		assertEquals(1, launch().GetLoginDay());
		assertTrue(game.IsConnectServer());
		game.OnGetBonus();
		assertEquals(-1, game.GetLoginDay());
		assertEquals(0, launch().GetLoginDay());
		SystemClock.setCurrentTimeMillis(ShadowSystem.currentTimeMillis() + DAY_MS);
		assertEquals(1, launch().GetLoginDay());
	}

	@Test
	public void failedServerTimeLeavesTheServerUnconnected() throws Exception {
		launch();
		// Takes the listener that the game registered with the Platform stub and reports a failed
		// time of -1, which must leave the server unconnected.
		Field field = Platform.class.getDeclaredField("serverTimeListener");
		field.setAccessible(true);
		((Resources.GetServerTimeListener) field.get(null)).onServerTimeRecived(-1);
		assertFalse(game.IsConnectServer());
	}

	@Test
	public void backHidesTheSmallFullScreenOnlyWhileItShows() {
		launch();
		// The first back press, with the small full screen showing, is consumed and only closes
		// it. After HideFullScreenSmall, a back press finishes the activity.
		assertTrue(game.IsFullScreenSmallReady());
		game.ShowFullScreenSmall();
		idle();
		assertTrue(game.IsFullScreenSmallShowing());
		assertTrue(pressBack());
		assertFalse(game.IsFullScreenSmallShowing());
		assertTrue(logged("DoodleGame", "FullScreen Closed!"));
		assertFalse(game.isFinishing());
		game.ShowFullScreenSmallExit();
		idle();
		assertTrue(logged("Platform", "show small full screen, on exit: true"));
		game.HideFullScreenSmall();
		idle();
		pressBack();
		assertTrue(game.isFinishing());
	}

	@Test
	public void featureViewAndMoreGamesReachThePlatform() {
		launch();
		game.ShowFeatureView(1);
		game.ShowFeatureView(7);
		game.HideFeatureView();
		game.MoreGames();
		idle();
		List<ShadowLog.LogItem> platform = ShadowLog.getLogsForTag("Platform");
		List<String> messages = platform.stream().map(item -> item.msg).toList();
		// Only the last three Platform lines are compared, so lines logged during startup do not
		// matter.
		assertEquals(List.of("show feature view in Rect(130, 400 - 560, 480)", "hide feature view", "show more games"),
				messages.subList(messages.size() - 3, messages.size()));
	}

	@Test
	public void paidPurchaseReachesUnityAndAnUnpaidOneDoesNot() {
		// Before startBilling, a purchase opens no purchase screen.
		launch().purchase(1);
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		game.startBilling();
		game.purchase(2);
		idle();
		Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("coin03", screen.getStringExtra("sku"));
		// The purchase of goods index 2 (coin03) is cancelled, so nothing goes to Unity.
		shadowOf(game).receiveResult(screen, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(logged("Unity", "AndroidListener.OnPurchaseSuccess(coin03)"));

		game.purchase(2);
		idle();
		screen = shadowOf(game).getNextStartedActivityForResult().intent;
		// Request code 1 is not the store's request, so a RESULT_OK for it pays nothing. Only
		// receiveResult, which returns the screen's own request code, pays, and it sends
		// OnPurchaseSuccess to Unity.
		game.onActivityResult(1, Activity.RESULT_OK, null);
		idle();
		assertFalse(logged("Unity", "AndroidListener.OnPurchaseSuccess(coin03)"));
		shadowOf(game).receiveResult(screen, Activity.RESULT_OK, null);
		idle();
		assertTrue(logged("Unity", "AndroidListener.OnPurchaseSuccess(coin03)"));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void purchaseOutsideTheGoodsThrowsBeforeTheHandler() {
		launch().startBilling();
		try {
			game.purchase(6);
		} finally {
			// The bad index throws inside purchase itself, before anything reaches the store's
			// handler, so the looper is still idle.
			assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		}
	}

	@Test
	public void onlyACompletedVideoRewards() {
		assertTrue(launch().IsUnityAdReady());
		// A skipped or failed video sends nothing to Unity. Only the completed play through
		// PlayUnityAds reports FinishUnityAd.
		game.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
		game.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.ERROR);
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		game.PlayUnityAds();
		assertTrue(logged("Unity", "AndroidListener.FinishUnityAd()"));
		assertTrue(game.IsUnityAdReady());

		// Cleared so that the empty check sees only what follows.
		ShadowLog.clear();
		game.canShowUnityAds = false;
		assertFalse(game.IsUnityAdReady());
		game.PlayUnityAds();
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
	}
}
