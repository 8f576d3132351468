/*
 * Stand-in for Google Play's billing service, which is not rebuilt: it answers unpaid. Billing
 * is supported; nothing is owned unless a test's own call to addOwnedPurchase adds it;
 * getBuyIntent gives a PendingIntent for the store's screen, and nothing here ever completes a
 * payment; consumePurchase removes an owned purchase (0) or answers that it isn't owned (8).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
	/** The store's purchase screen that the buy intent opens. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private final Context context;
	// purchase token -> { purchase JSON, signature }
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public PlayBillingStandIn(Context context) {
		this.context = context;
	}

	/** A test's own call: the user owns this purchase (JSON with productId and purchaseToken). */
	public synchronized void addOwnedPurchase(String purchaseJson, String signature) throws JSONException {
		owned.put(new JSONObject(purchaseJson).getString("purchaseToken"), new String[] { purchaseJson, signature });
	}

	public synchronized int ownedCount() {
		return owned.size();
	}

	/**
	 * Answers 0 for every API version and type, where Play answers according to what it supports.
	 */
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent store = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
				.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, store,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/**
	 * Ignores type and continuationToken. Play's answer also has INAPP_PURCHASE_ITEM_LIST and can
	 * page with INAPP_CONTINUATION_TOKEN; neither is set here.
	 */
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
