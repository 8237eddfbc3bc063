package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity, which DoodleGame extends. It is a plain
 * Activity: the engine and its view are not here, so nothing is drawn under the game's layouts.
 */
public class UnityPlayerActivity extends Activity {
}
