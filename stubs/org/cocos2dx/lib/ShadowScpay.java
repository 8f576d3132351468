/*
 * Stand-in for the native game (cocos2d-x engine and the game's C++ code), which is not part of
 * this project: a Robolectric shadow that answers scpay's native methods. scGetResourcesPath
 * and scOfflinePrompt give settable answers; the other calls are recorded with their arguments.
 */
package org.cocos2dx.lib;

import com.jaltalin.kdsg.scpay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = scpay.class, isInAndroidSdk = false)
public class ShadowScpay {

	/** The game's resources folder, ending in '/'. */
	public static String resourcesPath = System.getProperty("java.io.tmpdir") + "/kdsg/";
	/** The offline prompt's type: 1, or another number for the second variant. */
	public static int offlinePrompt = 1;
	/** Each call into the engine: its name followed by its arguments. */
	public static final List<List<Object>> calls = new ArrayList<List<Object>>();

	private static void record(Object... call) {
		synchronized (calls) {
			calls.add(Arrays.asList(call));
		}
	}

	@Implementation
	protected static String scGetResourcesPath() {
		return resourcesPath;
	}

	@Implementation
	protected static int scOfflinePrompt() {
		return offlinePrompt;
	}

	@Implementation
	protected static void OpenPlatformPayWindow() {
		record("OpenPlatformPayWindow");
	}

	@Implementation
	protected static void EnterGame(String teamId, String teamName, int num) {
		record("EnterGame", teamId, teamName, num);
	}

	@Implementation
	protected static void scReturnMain() {
		record("scReturnMain");
	}

	@Implementation
	protected static void sendDeviceTokenToGameServer(int idAccount, String tokenDeviceID, String registerID, int flag) {
		record("sendDeviceTokenToGameServer", idAccount, tokenDeviceID, registerID, flag);
	}
}
