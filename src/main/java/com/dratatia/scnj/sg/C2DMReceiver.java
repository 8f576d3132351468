/*
 * Receives callbacks from the push service through C2DMBaseReceiver, which is built with the
 * sender id from AndroidC2DMProcess. A new registration id goes to the game server with flag 1,
 * and unregistering sends an empty token with flag 0; both carry the current GameAccountID and the
 * OpenUDID. Each pushed message is shown as one notification whose text is the message extra and
 * whose tap opens the kdsg activity.
 */
package com.dratatia.scnj.sg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.jaltalin.kdsg.OpenUDID_manager;
import com.jaltalin.kdsg.scpay;

/**
 * C2DM推送接收：注册结果交给游戏服务器，推送消息显示为通知
 */
public class C2DMReceiver extends C2DMBaseReceiver {
	private static final String CHANNEL_ID = "push";
	/**
	 * Every message uses this one id, so a newer push replaces the shown notification instead of
	 * adding another.
	 */
	private static final int NOTIFICATION_ID = 1;

	public C2DMReceiver() {
		super(AndroidC2DMProcess.C2DM_SENDER_ID);
	}

	@Override
	public void onRegistration(Context context, String registrationId) {
		// OpenUDID_manager.sync must have run before this, or the device id sent here is null.
		scpay.sendDeviceTokenToGameServer(scpay.GameAccountID, OpenUDID_manager.getOpenUDID(), registrationId, 1);
	}

	@Override
	public void onUnregistered(Context context) {
		scpay.sendDeviceTokenToGameServer(scpay.GameAccountID, OpenUDID_manager.getOpenUDID(), "", 0);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String title = context.getString(R.string.kdsg_name);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent for every
		// message.
		PendingIntent openGame = PendingIntent.getActivity(context, 0, new Intent(context, kdsg.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// Android 8.0 and later drop notifications that have no channel, so the channel is created
		// before the builder is tied to it on every message.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(intent.getStringExtra(AndroidC2DMProcess.C2DM_MESSAGE_KEY_ONE))
				.setContentIntent(openGame)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.e("C2DM", "C2DM error: " + errorId);
	}
}
