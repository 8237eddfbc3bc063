package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * Stand-in for the game-center SDK's Platform, an ad platform with a game server behind it. It
 * shows no ads: its handler keeps the state of the small full screen and logs what it would show.
 * The server time that the game server would send is this machine's clock.
 */
public class Platform {
	private static final String TAG = "Platform";
	private static String fullAdmobId;
	private static Activity activity;
	private static Handler handler;
	private static boolean fullScreenSmallShowing;
	private static Resources.GetServerTimeListener serverTimeListener;
	private static Resources.FullScreenCloseListener fullScreenCloseListener;
	private static Resources.FullScreenClickListener fullScreenClickListener;
	private static Resources.InAppBillingStartConsumeListener startConsumeListener;

	public static void setFull_Admob_ID(String id) {
		fullAdmobId = id;
	}

	public static void onCreate(Activity gameActivity, boolean isTestBuy, boolean isTrueTime) {
		Log.i(TAG, "onCreate, full-screen ad unit " + fullAdmobId);
		activity = gameActivity;
		if (isTrueTime) {
			// Posted, so that it arrives after the game has set its listener, as a server's answer would.
			getHandler(gameActivity).post(new Runnable() {
				@Override
				public void run() {
					if (serverTimeListener != null) {
						serverTimeListener.onServerTimeRecived(System.currentTimeMillis() / 1000);
					}
				}
			});
		}
	}

	public static Activity getActivity() {
		return activity;
	}

	public static void onStart() {
		Log.i(TAG, "onStart");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onStop() {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy() {
		Log.i(TAG, "onDestroy");
		activity = null;
	}

	public static Handler getHandler(Activity gameActivity) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					handle(msg);
				}
			};
		}
		return handler;
	}

	private static void handle(Message msg) {
		switch (msg.what) {
		case 2:
			Log.i(TAG, "show more games");
			break;
		case 5:
			Log.i(TAG, "show feature view in " + msg.obj);
			break;
		case 6:
			Log.i(TAG, "hide feature view");
			break;
		case 9:
		case 17:
			Log.i(TAG, "show small full screen, on exit: " + msg.obj);
			fullScreenSmallShowing = true;
			break;
		case 16:
			Log.i(TAG, "hide small full screen");
			fullScreenSmallShowing = false;
			if (fullScreenCloseListener != null) {
				fullScreenCloseListener.onFullSCreenClosed();
			}
			break;
		}
	}

	public static boolean isFullScreenSmallShowing() {
		return fullScreenSmallShowing;
	}

	/** There is no ad network here: the small full screen is ready once the platform is created. */
	public static boolean isFullScreenSmallIsReady() {
		return activity != null;
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
		serverTimeListener = listener;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		fullScreenCloseListener = listener;
	}

	public static void setFullScreenClickListener(Resources.FullScreenClickListener listener) {
		fullScreenClickListener = listener;
	}

	public static void setInAppBillingStartConsumeListener(Resources.InAppBillingStartConsumeListener listener) {
		startConsumeListener = listener;
	}

	/** Where the billing stand-in hands each paid purchase. */
	public static Resources.InAppBillingStartConsumeListener getInAppBillingStartConsumeListener() {
		return startConsumeListener;
	}
}
