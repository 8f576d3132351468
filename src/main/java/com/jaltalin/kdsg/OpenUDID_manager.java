/*
 * Gives the device one id that stays the same across launches. On first run, sync takes
 * ANDROID_ID, or a random 64-bit hex value when that is missing or empty, and saves it in private
 * preferences. On later runs sync loads the saved id. getOpenUDID returns null until sync has run.
 */
package com.jaltalin.kdsg;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

/**
 * The device's OpenUDID, kept in the app's SharedPreferences once made.
 */
public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String OpenUDID = null;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		OpenUDID = prefs.getString(PREF_KEY, null);
		if (OpenUDID == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			OpenUDID = (androidId != null && androidId.length() > 0) ? androidId
					: Long.toHexString(new SecureRandom().nextLong());
			// commit writes synchronously, so the id is stored before anything can send it.
			prefs.edit().putString(PREF_KEY, OpenUDID).commit();
		}
	}

	public static String getOpenUDID() {
		return OpenUDID;
	}
}
