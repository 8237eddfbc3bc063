/*
 * A billing good that keeps its game activity and, on a successful purchase, sends its sku to the
 * game's AndroidListener object through OnPurchaseSuccess.
 */
package com.jaldera.floorlava;

import android.util.Log;

import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;

public class DoodleGood extends Goods {
     private DoodleGame game;

     public DoodleGood(DoodleGame gameActivity, String sku) {
    	 super(sku);
    	 game = gameActivity;
     }
     
     public String GetSkuName()
     {
    	 return sku;
     }
     
     @Override
     public void onPurchaseSuccess(Purchase purchase) {
     Log.d("FloorLava", "success buy " + sku);
     UnityPlayer.UnitySendMessage("AndroidListener", "OnPurchaseSuccess", sku); 
     }

}
