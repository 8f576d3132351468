/*
 * Reports the app's platform type, which is always scpay.SDK_KDTAIGUO_OTHACC.
 */
package com.jaltalin.kdsg;

public class scCmwap {

	//应用的平台类型
	public static int getAppPlatformType() {
		return scpay.SDK_KDTAIGUO_OTHACC;
	}
}
