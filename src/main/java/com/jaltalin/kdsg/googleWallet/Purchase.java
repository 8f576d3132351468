/*
 * Parses the fields the game needs out of the purchase JSON once, in the constructor. The raw
 * string and the signature are kept for verification and reporting.
 */
package com.jaltalin.kdsg.googleWallet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service returns it: the signed purchase JSON and its signature.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives an empty string, not null, for a missing key. Malformed JSON throws
		// JSONException from the constructor instead.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getSignature() {
		return mSignature;
	}

	/** The purchase JSON exactly as it was signed. */
	public String toString() {
		return mOriginalJson;
	}
}
