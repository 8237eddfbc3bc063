package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.Platform;

import java.util.TimeZone;

/**
 * Stand-in for the game-center SDK's preference cache: the server time, and the day of the last
 * daily bonus, kept in the platform activity's SharedPreferences so that it survives a restart.
 * Times are in seconds; a day is a whole 86,400 of them.
 */
public class DGlobalPrefences {
	private static final String PREFS = "DGlobalPrefences";
	private static final String BONUS_DAY = "bonusDay";
	private static final long DAY_SECONDS = 86400;

	public static long serverTime;

	public static int GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}

	public static void SetBonusDay(long time) {
		prefs().edit().putLong(BONUS_DAY, time / DAY_SECONDS).commit();
	}

	/** Whole days from the recorded bonus day to the day of the time; 1 when none is recorded. */
	public static int GetBonusDayCount(long time) {
		SharedPreferences prefs = prefs();
		if (!prefs.contains(BONUS_DAY)) {
			return 1;
		}
		return (int) (time / DAY_SECONDS - prefs.getLong(BONUS_DAY, 0));
	}

	private static SharedPreferences prefs() {
		return Platform.getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
