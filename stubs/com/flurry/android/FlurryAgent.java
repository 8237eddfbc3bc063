package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent: the versions served lack onStartSession(Context,
 * String). It logs each session start and end and each event with its parameters, under the tag
 * "Flurry", and sends nothing.
 */
public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
		Log.i("Flurry", "session started for " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i("Flurry", "session ended");
	}

	public static void logEvent(String event) {
		Log.i("Flurry", "event " + event);
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i("Flurry", "event " + event + " " + parameters);
	}
}
