package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Unity Ads SDK, an ad service. There is no ad network here: once initialised it
 * has one video at hand, tells the listener so on the main looper, and plays it to completion.
 */
public class UnityAds {
	public enum FinishState {
		ERROR,
		SKIPPED,
		COMPLETED
	}

	public enum UnityAdsError {
		SHOW_ERROR
	}

	private static final String PLACEMENT = "rewardedVideo";
	private static IUnityAdsListener listener;
	private static boolean ready;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
		Log.i("UnityAds", "initialize " + gameId);
		listener = adsListener;
		ready = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUnityAdsReady(PLACEMENT);
			}
		});
	}

	public static void setListener(IUnityAdsListener adsListener) {
		listener = adsListener;
	}

	public static boolean isReady() {
		return ready;
	}

	public static void show(Activity activity) {
		if (!ready) {
			listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no video is ready");
			return;
		}
		Log.i("UnityAds", "playing " + PLACEMENT);
		listener.onUnityAdsStart(PLACEMENT);
		listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
	}
}
