/*
 * Registers the kdsg.instance app with C2DM push, or unregisters it, through the C2DMessaging
 * helper library.
 */
package com.dratatia.scnj.sg;

import com.google.android.c2dm.C2DMessaging;

/**
 * C2DM推送处理类
 * 
 *
 */
public class AndroidC2DMProcess
{
	//Google提供id
	public static String C2DM_SENDER_ID="YOUR_C2DM_SENDER_ID";
	//消息内容键
	public static String C2DM_MESSAGE_KEY_ONE="message";
	
	//注册C2DM
	public static void registerC2DM()
	{
		// An empty stored id means not yet registered; otherwise register is skipped.
		final String registrationId = C2DMessaging.getRegistrationId(kdsg.instance);
		if ( registrationId.equals("") ) 
			C2DMessaging.register(kdsg.instance, C2DM_SENDER_ID);
	}
	//删除C2DM
	public static void unregisterC2DM()
	{
		C2DMessaging.unregister(kdsg.instance);
	}
}
