package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * Stand-in for the game-center SDK's billing store. Billing is not rebuilt: a purchase opens the
 * purchase screen for its sku, and no store app answers it here, so it stays unpaid. Only
 * RESULT_OK coming back for the store's own request (which only a test delivers) pays it. The
 * key verifies nothing.
 */
public class Store {
	private static final String TAG = "Store";
	public static final int REQUEST_CODE = 10001;
	public static final String ACTION_PURCHASE = "com.doodlemobile.gamecenter.billing.PURCHASE";

	private final Goods[] goods;
	private final Handler billingHandler;
	private Activity activity;
	private Goods pending;

	public Store(String base64EncodedPublicKey, Goods[] goods) {
		this.goods = goods;
		billingHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				buy(Store.this.goods[msg.what]);
			}
		};
	}

	public Handler getBillingHandler() {
		return billingHandler;
	}

	public void onCreate(Activity gameActivity) {
		activity = gameActivity;
	}

	public void onDestroy() {
		activity = null;
		pending = null;
	}

	private void buy(Goods good) {
		if (activity == null) {
			Log.i(TAG, "billing is not started, " + good.getSku() + " is not bought");
			return;
		}
		pending = good;
		Log.i(TAG, "purchase screen for " + good.getSku());
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", good.getSku()), REQUEST_CODE);
	}

	/** Takes the store's own request only; a paid one goes to the game's consume listener. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		final Goods good = pending;
		pending = null;
		if (good == null || resultCode != Activity.RESULT_OK) {
			Log.i(TAG, "purchase not paid, result " + resultCode);
			return true;
		}
		Resources.InAppBillingStartConsumeListener listener = Platform.getInAppBillingStartConsumeListener();
		listener.onInAppBillingStartConsume(new IabHelper(), new Purchase(good.getSku()),
				new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase) {
						good.onPurchaseSuccess(purchase);
					}
				});
		return true;
	}
}
