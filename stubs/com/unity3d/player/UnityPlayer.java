package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player. UnitySendMessage would deliver a message to a game
 * object's method; with no engine here it logs what it would deliver, under the tag "Unity".
 */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String argument) {
		Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
	}
}
