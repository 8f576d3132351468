/*
 * Stand-in for the UMeng analytics SDK's MobclickAgent (the served jar fails the JVM's bytecode
 * verifier under Robolectric): only the members YouMengStatistical calls. It logs, and keeps
 * the session state and the events for runs and tests; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private static boolean debugMode = false;
	/** Whether a session is open: between onResume and onPause. */
	public static boolean sessionActive = false;
	/** Each event as { id, label }. */
	public static final List<String[]> events = new ArrayList<String[]>();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onResume(Context context) {
		sessionActive = true;
		log("session resumed: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		sessionActive = false;
		log("session paused: " + context.getClass().getName());
	}

	/**
	 * Events are only kept, never sent, and the static list grows for the whole run unless a test
	 * clears it.
	 */
	public static void onEvent(Context context, String eventId, String label) {
		synchronized (events) {
			events.add(new String[] { eventId, label });
		}
		log("event " + eventId + ": " + label);
	}

	private static void log(String message) {
		if (debugMode) {
			Log.d(TAG, message);
		}
	}
}
