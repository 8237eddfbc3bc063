package com.jaldera.floorlava;

/**
 * The type of DoodleGame's dataHelper field. Nothing calls a member of it yet.
 */
public class SharedPreferencesHelper {
}
