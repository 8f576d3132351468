/*
 * Maps each sku to the verified purchase that IabHelper adds during a query. Code outside the
 * package can only read it.
 */
package com.jaltalin.kdsg.googleWallet;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the user owns, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** The purchase of sku, or null when it isn't owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		// A second purchase with the same sku replaces the first.
		mPurchaseMap.put(p.getSku(), p);
	}
}
