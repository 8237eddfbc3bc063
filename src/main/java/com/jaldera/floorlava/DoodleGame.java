/*
 * Hosts the Unity player and bridges game calls to the ad platform, in-app billing, analytics and
 * local alarms. onCreate configures the platform, lays a loading overlay over the game, clears
 * pending alarms, starts ads and registers listeners. One of those listeners turns server time
 * into a login-day count that GetLoginDay and OnGetBonus read and reset. Most public methods
 * forward a request as a message to the platform handler, and only while Platform.getActivity() is
 * non-null. Purchases go from purchase(index) through the store's billing handler, and activity
 * results reach the store before the superclass.
 */
package com.jaldera.floorlava;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class DoodleGame extends UnityPlayerActivity implements IUnityAdsListener{
	/**
	 * Screen anchors for the feature view; ShowFeatureView(int) maps 0, 1 and 2 to them in
	 * declaration order.
	 */
	public static enum FeatureViewPos {
		BOTTOM_MIDDLE,
		BOTTOM_LEFT,
		UP_MIDDLE
	}
	/**
	 * Rects are in left, top, right, bottom order and each is 80 high: bottom middle spans 0..480
	 * by 720..800, bottom left 130..560 by 400..480, up middle 150..650 by 0..80.
	 */
	private static final Rect FEATURE_VIEW_RECT_BOTTOM_MIDDLE = new Rect(0, 800 - 80, 480, 800);
	private static final Rect FEATURE_VIEW_RECT_BOTTOM_LEFT = new Rect(130, 400, 560, 400 + 80);
	private static final Rect FEATURE_VIEW_RECT_UP_MIDDLE = new Rect(150, 0, 150 + 500, 80);
	
	private final boolean isTestBuy = false;
	private final boolean isTrueTime = true;
	private final boolean isLandscape = false;
	private final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private final String admobID = "YOUR_ADMOB_AD_UNIT_ID";
    private final String flurryID = "YOUR_FLURRY_API_KEY";
    private final String UnityAdsID = "YOUR_UNITY_ADS_GAME_ID";

	/**
	 * Set only by the server time listener: true after a non-negative time arrives, false after a
	 * failed one.
	 */
	public boolean hasConnectServer = false;
	/**
	 * Replaced in onCreate by the SDK check; both this and isUnityAdsReady must be true before an
	 * ad is played.
	 */
	public boolean canShowUnityAds = true;
	public boolean isUnityAdsReady = false;
	public boolean IsConnectServer() {
		return hasConnectServer;
	}
    
	public SharedPreferencesHelper dataHelper;
	/**
	 * Sku order here defines purchase indexes 0 to 5. The array must stay declared above store,
	 * because field initializers run in textual order and store receives it at construction.
	 */
	private final Goods[] goodsArray = new Goods[]{
			new DoodleGood(this, "coin01"),
			new DoodleGood(this, "coin02"),
			new DoodleGood(this, "coin03"),
			new DoodleGood(this, "coin04"),
			new DoodleGood(this, "coin05"),
			new DoodleGood(this, "coin06"),
	};
	

    private final Store store = new Store(base64EncodedPublicKey, goodsArray);
    /**
     * Depends on store being built on the line above.
     */
    private final Handler billHandler = store.getBillingHandler();
    private final int HANDLER_HideLoading = 0;
    /**
     * Created during activity construction, so it is bound to that thread's looper and runs
     * _hideLoading there.
     */
    private MyHandler myHandler = new MyHandler();

    protected void OnNewLoginDay(int loginDay) {
    }

    public int GetLoginDay() {
        return loginDays;
    }
    
    /**
     * Records the current server time as the bonus day only when loginDays is non-negative, then
     * sets it to -1 so later calls record nothing until the next server time arrives.
     */
    public void OnGetBonus() {
        if (loginDays >= 0) {
        	DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
        }
        loginDays = -1;
    }

    /**
     * Zero until the server time listener fills it, -1 after OnGetBonus.
     */
    int loginDays;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d("DoodleGame", "onCreate");
        super.onCreate(savedInstanceState);
        // set admob id
        Platform.setFull_Admob_ID(admobID);
        // call platform's onCreate
        Platform.onCreate(this, isTestBuy, isTrueTime);  
        // Adds the loading overlay over the game view; it stays until hideLoading is called.
        showLoading();
        
        // Clear Local Notify Alarm
        gameAlarm = new GameAlarm(this);
        // Each launch cancels both scheduled alarms and any notifications already shown.
        gameAlarm.clearAlarms();
        
        // initialize Tapjoy
        TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        
        // Unity Ads is initialized only above API level 8; otherwise PlayUnityAds never shows an
        // ad.
        canShowUnityAds = CanUnityAdsOnThisVersion();
        if (canShowUnityAds) {
        	UnityAds.initialize (this, UnityAdsID, this);
        	UnityAds.setListener(this);
        }
        
        ////////SETTING SERVER TIME LISTENER//////////////////
    	Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {			
			@Override
			public void onServerTimeRecived(long servertime) {
				Log.e("DoodleGame", "ServerTime: " + servertime);

				// The -1 test is covered by the >= 0 test, so any negative value takes the failure
				// branch.
				if(servertime != -1 && servertime >= 0)
				{
					hasConnectServer = true;
					// Shifted by the time zone offset before being stored globally and turned into
					// a login-day count.
					servertime += DGlobalPrefences.GetTimeZoneOffsetSecond();
					DGlobalPrefences.serverTime = servertime;
					loginDays = DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
				}else
				{
					Log.e("DoodleGame", "Get ServerTime failed, you should ues local time instead.");
					hasConnectServer = false;
				}
			}
		});
    	
    	////////SETTING FULLSCREEN LISTENERS//////////////////
    	Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
			
			@Override
			public void onFullSCreenClosed() {
				Log.e("DoodleGame", "FullScreen Closed!");				
			}
		});
    	
    	Platform.setFullScreenClickListener(new Resources.FullScreenClickListener() {			
			@Override
			public void onFullScreenClicked() {
				Log.e("DoodleGame", "FullScreen Clicked!");
			}
		});
    	
    	
    	/////////SET START CONSUME LISTENERS////////////////
    	Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener() {
			
			@Override
			public void onInAppBillingStartConsume(IabHelper mHelper,
					Purchase purchase,
					IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {

				Log.e("InAppBillingStartConsume",
						"Starting Consume, but connect server first.");
								
				try {
					// Consumption starts only when helper, purchase and listener are all non-null;
					// otherwise nothing is consumed and the three values are logged.
					if(mHelper != null && purchase != null && mConsumeFinishedListener != null)
					{
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}
					else
					{
						Log.e("DoodleStore",
								"StartConsumeListener failed, mHelper = " + mHelper
								+", purchase = " + purchase
								+", mConsumeFinishedlistener = " + mConsumeFinishedListener);
					}
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				}
			}
		});
    
    }
    
    public void ShowFullScreenSmall() {
		if(Platform.getActivity() != null)
		{
			// 9: show the small full screen
			Message msg = Platform.getHandler(DoodleGame.this).obtainMessage(9,
					false);
			Platform.getHandler(DoodleGame.this).sendMessage(msg);
		}
    }
    
    public void ShowFullScreenSmallExit() {
    	if (Platform.getActivity() != null) {
    		// 17: show the small full screen on exit
    		Message msg = Platform.getHandler(DoodleGame.this).obtainMessage(17, true);
    		Platform.getHandler(DoodleGame.this).sendMessage(msg);
    	}
    }
    
    public void HideFullScreenSmall() {
    	if(Platform.getActivity() != null)
		{
    		// 16: hide the small full screen
    		Platform.getHandler(DoodleGame.this).sendEmptyMessage(16);
		}
    }
    
    public boolean IsFullScreenSmallShowing() {
    	return Platform.isFullScreenSmallShowing();
    }
    
    public boolean IsFullScreenSmallReady() {
    	return Platform.isFullScreenSmallIsReady();
    }
    
    /**
     * Values other than 0, 1 or 2 show nothing.
     */
    public void ShowFeatureView(int pos) {
    	Log.e("DoodleGame", "feature view");
    	switch (pos) {
    	case 0:
    		ShowFeatureView(FeatureViewPos.BOTTOM_MIDDLE);
    		break;
    	case 1:
    		ShowFeatureView(FeatureViewPos.BOTTOM_LEFT);
    		break;
    	case 2:
    		ShowFeatureView(FeatureViewPos.UP_MIDDLE);
    		break;
    	}
    }
    
    public void ShowFeatureView(FeatureViewPos pos) {
    	// Initialized so the variable is assigned on every path; each enum value then picks its
    	// own rect.
    	Rect featureViewRect = FEATURE_VIEW_RECT_BOTTOM_MIDDLE;
    	switch (pos) {
    	case BOTTOM_MIDDLE:
    		featureViewRect = FEATURE_VIEW_RECT_BOTTOM_MIDDLE;
    		break;
    	case BOTTOM_LEFT:
    		featureViewRect = FEATURE_VIEW_RECT_BOTTOM_LEFT;
    		break;
    	case UP_MIDDLE:
    		featureViewRect = FEATURE_VIEW_RECT_UP_MIDDLE;
    		break;
    	}    	
    	if (Platform.getActivity() != null) {
    		// 5: show the feature view in the given rect
    		Message msg = Message.obtain(Platform.getHandler(DoodleGame.this), 5, featureViewRect);
			Platform.getHandler(DoodleGame.this).sendMessage(msg);
    	}
    }
    
    public void HideFeatureView()
    {
    	if(Platform.getActivity() != null)
		{
			// 6: hide the feature view
			Platform.getHandler(DoodleGame.this).sendEmptyMessage(6);
		}
    }
    
    public void MoreGames()
    {
    	if(Platform.getActivity() != null)
		{
			// 2: show more games
			Platform.getHandler(DoodleGame.this).sendEmptyMessage(2);
		}
    }
    
    public void Rate() {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		String uri = "market://details?id=" + getPackageName();
		intent.setData(Uri.parse(uri));
		// Opens the store listing for this package; any failure to start it, such as no app
		// handling market links, is ignored.
		try {
			startActivity(intent);
		} catch (Exception e) {
		}
    }
    
    public void flurryLog(String info, String paraName, String paraValue) {
    	// Wraps the single parameter name and value into the event map.
    	Map<String, String> map = new HashMap<String, String>();
    	map.put(paraName, paraValue);
    	FlurryAgent.logEvent(info, map);
    }
    
    public void flurryLogEvent(String info) {
    	FlurryAgent.logEvent(info);
    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();
        // Each session opened here is ended in onStop.
        FlurryAgent.onStartSession(this, flurryID);
        // call platform's onStart
        Platform.onStart();
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        Platform.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // call platform's onResume
        Platform.onResume();
    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // call platform's onStop 
        Platform.onStop();
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // call platform's onDestroy
        Platform.onDestroy();
        
        // Releases the billing store after the platform shuts down; endBilling does the same on
        // demand.
        store.onDestroy();
    }
    
    ////////////////////// local notify alarms //////////////
    public GameAlarm gameAlarm;
    public void clearAlarm() {
    	Log.d("Alarm : ", "clearAlarm ");
    	if(gameAlarm != null)
    		gameAlarm.clearAlarms();
    }
    
    /**
     * nextDayMin is passed on unchanged; GameAlarm decides whether it schedules the second alarm.
     */
    public void setAlarm(int nextDayMin) {
    	if(gameAlarm != null)
    	{
    		Log.d("setAlarm", "" + nextDayMin);
    		gameAlarm.setAlarms(nextDayMin);
    	}
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back closes the small full screen when it is showing and is consumed; otherwise it
			// falls through to default handling.
			if(IsFullScreenSmallShowing())
			{
				Log.d("DoodleGame", "back key");
				HideFullScreenSmall();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    
    private void showLoading() {
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	// Inflated without a parent, so the explicit match-parent params make the overlay cover
    	// the whole window.
    	View mainLayout = getLayoutInflater().inflate(R.layout.activity_main, null);
    	addContentView(mainLayout, layoutParams);
    }
    
    public void hideLoading() {
    	// Posts instead of hiding directly, so callers on other threads leave the view change to
    	// the handler's thread.
    	myHandler.sendEmptyMessage(HANDLER_HideLoading);
    }
    
    private void _hideLoading() {
    	Log.d("HideLoading", "HideLoading");
    	// Expects the fake_loading view from activity_main, which showLoading added.
    	RelativeLayout rl = findViewById(R.id.fake_loading);
    	rl.setVisibility(View.GONE);
    }
    
    private class MyHandler extends Handler {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case HANDLER_HideLoading:
    			_hideLoading();
    			break;
    		}
    	}
    }
    
    public void startBilling() {
    	Log.d("DoodleGame", "start billing");
    	// Attaches the store to this activity.
    	store.onCreate(this);
    }
    
    public void endBilling() {
    	Log.d("DoodleGame", "end billing");
    	store.onDestroy();
    }
    
    // Buy by sku index
  	protected void purchase(int index) {
  		// index must lie in 0..5; anything else throws here before the handler sees it. The index
  		// itself is sent as the message code, so 2 buys coin03.
  		Log.d("DoodleGame", "Buy " + goodsArray[index].getSku());
  		billHandler.sendEmptyMessage(index);
  	}
  	
  	protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
		// The store gets first claim on the result; only results it does not handle reach the
		// superclass.
		if(store.onActivityResult(requestCode, resultCode, data) == false)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
  	
  	public void test() {
  		Log.d("DoodleGame", "start test !!!!!!!!!!!!!!!!!!!");
  	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		Log.d("UnityAd", "onUnityAdsError");
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
		// Only a completed ad notifies the game's AndroidListener object and refreshes readiness
		// from the SDK; errors and skips do nothing.
		switch (result) {
        case COMPLETED:
        	Log.d("UnityAd", "completed!");
            UnityPlayer.UnitySendMessage("AndroidListener", "FinishUnityAd", ""); 
            isUnityAdsReady = UnityAds.isReady();
            break;
		case ERROR:
			break;
		case SKIPPED:
            break;
        default:
            break;
		}
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		// Any ready placement marks ads ready; the flag is only recomputed when a completed ad
		// reads isReady again.
		isUnityAdsReady = true;
		Log.d("UnityAd", "ready!");
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		Log.d("UnityAd", "Start!");
	}
	
	public boolean CanUnityAdsOnThisVersion() {
		// True from API level 9 up, since FROYO is level 8.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
	}
	
	public boolean IsUnityAdReady() {
		return canShowUnityAds && isUnityAdsReady;
	}

	public void PlayUnityAds() {
		// Same condition as IsUnityAdReady, so a call before the ready callback is ignored.
		if (canShowUnityAds && isUnityAdsReady) {
			UnityAds.show(this);
		}
	}
}
