/*
 * Robolectric tests that drive the in-app purchase path end to end. They go from the game's pay
 * entry point, through a billing service bound by GameHost.bindPlayBilling, to a PayServerStandIn
 * whose address is put into scpay. Each test starts a fresh game activity and stops the pay server
 * afterwards. Results are read from the last intent-sender request, GoogleWalletLog.ini under the
 * resources path, captured stdout, the state recorded by PlayBillingStandIn and PayServerStandIn,
 * and MobclickAgent's recorded events.
 */
package com.dratatia.scnj.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayBillingStandIn;
import com.jaltalin.kdsg.FileManage;
import com.jaltalin.kdsg.googleWallet.IabHelper;
import com.jaltalin.kdsg.googleWallet.IabResult;
import com.jaltalin.kdsg.googleWallet.Purchase;
import com.jaltalin.kdsg.scpay;
import com.jaltalin.kdsg.tgjgdl.C;
import com.umeng.analytics.MobclickAgent;

import gameserver.PayServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.ShadowScpay;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Google Play billing, from the game's pay call through the store and the pay server. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The developer payload expected for the arguments that buy passes to DoPlatformPay. It is
	 * compared only as a whole string.
	 */
	private static final String ORDER = "1_0_3_4242_role_0_0_0_0_0_0";
	private kdsg game;
	private PayServerStandIn payServer;

	@Before
	public void startGame() throws Exception {
		payServer = new PayServerStandIn();
		// Points the game's purchase reports at this test server.
		scpay.googleWalletCallbackServer = payServer.address();
		game = GameHost.start().get();
	}

	@After
	public void stopPayServer() {
		payServer.stop();
	}

	private ShadowActivity.IntentSenderRequest buy(int tag) throws Exception {
		final ShadowActivity shadow = shadowOf(game);
		// Captured first, so the await below ends only when a new request appears, not on one left
		// over from earlier.
		final ShadowActivity.IntentSenderRequest before = shadow.getLastIntentSenderRequest();
		// The fifth argument is the tag that picks the product.
		scpay.DoPlatformPay("7", "role", "12", "server", tag, 3, 1, 4242);
		GameHost.await("the buy intent", () -> shadow.getLastIntentSenderRequest() != before);
		return shadow.getLastIntentSenderRequest();
	}

	private static Intent storeIntent(ShadowActivity.IntentSenderRequest request) {
		return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
	}

	@Test
	public void buyingStartsTheStoreForTheTagsProductAndACancelReportsNothing() throws Exception {
		GameHost.bindPlayBilling();

		ShadowActivity.IntentSenderRequest request = buy(2);
		assertEquals(kdsg.RC_REQUEST, request.requestCode);
		Intent store = storeIntent(request);
		assertEquals(C.TG_GPPRODUCTID[2], store.getStringExtra("sku"));
		assertEquals(ORDER, store.getStringExtra("developerPayload"));
		// A tag equal to the product count falls back to product 0, so an out-of-range tag buys
		// the first product.
		store = storeIntent(buy(C.TG_GPPRODUCTID.length));
		assertEquals(C.TG_GPPRODUCTID[0], store.getStringExtra("sku"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// stdout is swapped to capture the game's printed error. It is restored in finally so
		// later output still prints.
		System.setOut(new PrintStream(out, true));
		try {
			// A cancel with null data goes through the cancel branch of handleActivityResult.
			shadowOf(game).callOnActivityResult(kdsg.RC_REQUEST, Activity.RESULT_CANCELED, null);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("Error purchasing"));
		// No query reached the pay server, so a cancelled purchase reports nothing.
		assertNull(payServer.lastQuery());
	}

	@Test
	public void withoutBillingServiceSetupFailsAndTheGameAlerts() throws Exception {
		// No bindPlayBilling here, so setup finds no billing service and the game shows an alert.
		scpay.DoPlatformPay("7", "role", "12", "server", 0, 3, 1, 4242);
		GameHost.await("the alert", () -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && shadowOf(alert).getMessage().toString().startsWith("Problem setting up in-app billing");
		});
	}

	@Test
	public void pendingCheckWalksEveryProductAndDeliversNoUnverifiedPurchase() throws Exception {
		PlayBillingStandIn store = GameHost.bindPlayBilling();
		// The test expects this signature to fail verification, so the purchase must not be
		// delivered.
		store.addOwnedPurchase(purchaseJson(C.TG_GPPRODUCTID[1]), "bm90IGEgcmVhbCBzaWduYXR1cmU=");
		final String log = ShadowScpay.resourcesPath + "common/GoogleWalletLog.ini";

		scpay.scEnterGame("7", "role", "12", "server", 3, 1, 4242);
		// Waits until index 5 appears in the log as the last check. The loop below then requires a
		// log line for every sku.
		GameHost.await("the last product's check", () -> FileManage.readSDFile(log).contains(C.TG_GPPRODUCTID[5]));

		for (String sku : C.TG_GPPRODUCTID) {
			assertTrue(sku, FileManage.readSDFile(log).contains("checkGoogleWalletPay---sku:" + sku));
		}
		// Nothing is reported and the purchase stays owned, because an unverified purchase is
		// never consumed.
		assertNull(payServer.lastQuery());
		assertEquals(1, store.ownedCount());
	}

	@Test
	public void reportedPurchaseIsConsumedOnlyWhenThePayServerAccepts() throws Exception {
		final PlayBillingStandIn store = GameHost.bindPlayBilling();
		String json = purchaseJson(C.TG_GPPRODUCTID[3]);
		store.addOwnedPurchase(json, "c2lnbmF0dXJl");
		final AtomicReference<IabResult> setup = new AtomicReference<IabResult>();
		// Installs a fresh helper in kdsg.mHelper and waits for its setup, so the consume later
		// has a bound service.
		kdsg.mHelper = new IabHelper(game, "key");
		kdsg.mHelper.startSetup(result -> setup.set(result));
		GameHost.await("billing setup", () -> setup.get() != null);

		// The first report has an empty signature. The pay server is expected to answer 400, and
		// the purchase must stay owned.
		scpay.googleWalletPaySuccess(false, 0, "key", new Purchase(json, ""));
		final String log = ShadowScpay.resourcesPath + "common/GoogleWalletLog.ini";
		GameHost.await("the pay server's answer", () -> FileManage.readSDFile(log).contains("getStatusCode()=400"));
		// The sleep and idle give any consume that was started time to finish before the count is
		// checked.
		Thread.sleep(200);
		GameHost.idle();
		assertEquals(1, store.ownedCount());

		MobclickAgent.events.clear();
		// The same purchase with its signature is accepted, consumed, and counted as exactly one
		// event.
		scpay.googleWalletPaySuccess(false, 0, "key", new Purchase(json, "c2lnbmF0dXJl"));
		GameHost.await("the purchase consumed and counted", () -> store.ownedCount() == 0 && MobclickAgent.events.size() == 1);
		// Event id "8", with the sku as the label.
		assertEquals(Arrays.asList("8", C.TG_GPPRODUCTID[3]), Arrays.asList(MobclickAgent.events.get(0)));
		// The server gets the JSON and the signature Base64-encoded without line breaks, under the
		// names sinedData and sinature.
		assertEquals(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP), payServer.lastQuery().get("sinedData"));
		assertEquals(Base64.encodeToString("c2lnbmF0dXJl".getBytes(), Base64.NO_WRAP), payServer.lastQuery().get("sinature"));
	}

	@Test
	public void activityResultOfAnotherRequestIsNotBillings() {
		// handleActivityResult must return false here, so the activity goes on to handle the
		// result itself.
		assertFalse(new IabHelper(game, "key").handleActivityResult(kdsg.RC_REQUEST + 1, Activity.RESULT_OK, new Intent()));
	}

	private static String purchaseJson(String sku) {
		// Minimal purchase JSON with the fields Purchase reads. The token comes from the sku, so
		// sku x gives "token-x".
		return "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku
				+ "\",\"developerPayload\":\"" + ORDER + "\"}";
	}
}
