/*
 * Static forwards to MobclickAgent that always pass kdsg.instance as the context. onResume and
 * onPause are meant to be called in pairs from the activity's own lifecycle.
 */
package com.jaltalin.kdsg;

import com.dratatia.scnj.sg.BuildConfig;
import com.dratatia.scnj.sg.kdsg;
import com.umeng.analytics.MobclickAgent;

/**
 * The game's statistics through the UMeng analytics SDK, for kdsg.instance.
 */
public class YouMengStatistical {

	public static void YouMeng_initSDK() {
		MobclickAgent.setDebugMode(BuildConfig.DEBUG);
	}

	public static void onResume() {
		MobclickAgent.onResume(kdsg.instance);
	}

	public static void onPause() {
		MobclickAgent.onPause(kdsg.instance);
	}

	//事件统计：事件id为type，标签为label
	public static void YouMeng_eventStat(int type, String label) {
		// The numeric type becomes the event id string. For example, type 8 gives event "8", the
		// id BillingTest expects after a purchase is consumed.
		MobclickAgent.onEvent(kdsg.instance, String.valueOf(type), label);
	}
}
