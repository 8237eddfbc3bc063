package com.doodlemobile.gamecenter.billing.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the game-center SDK's in-app billing helper. With no store here, consuming a
 * purchase only finishes it: the listener hears of it on the main looper.
 */
public class IabHelper {
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase);
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		Log.i("IabHelper", "consuming " + purchase.getSku());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase);
			}
		});
	}
}
