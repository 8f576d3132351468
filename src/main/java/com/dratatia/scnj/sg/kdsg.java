/*
 * Hosts a Cocos2d-x game activity and bridges it to Google Play in-app billing through one shared
 * static IabHelper. The native libraries load when the class is initialised, and onCreate sets the
 * static instance that every billing call passes to the helper. initGoogleWalletPay runs setup and
 * an inventory query on its own looper thread, then either launches a purchase through
 * googleWalletPay or reports an item already owned to scpay. checkGoogleWalletPay walks
 * C.TG_GPPRODUCTID by index until it finds an owned item. Purchase results return through
 * onActivityResult into the helper, and consumption runs on a separate looper thread.
 */
package com.dratatia.scnj.sg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jaltalin.kdsg.AndroidProcessManage;
import com.jaltalin.kdsg.OpenUDID_manager;
import com.jaltalin.kdsg.YouMengStatistical;
import com.jaltalin.kdsg.googleWallet.IabHelper;
import com.jaltalin.kdsg.googleWallet.IabResult;
import com.jaltalin.kdsg.googleWallet.Inventory;
import com.jaltalin.kdsg.googleWallet.Purchase;
import com.jaltalin.kdsg.scpay;
import com.jaltalin.kdsg.tgjgdl.C;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class kdsg extends Cocos2dxActivity {
	private static String packageName;

	// Base64-encoded public key of the app's in-app billing account
	private static final String KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	/**
	 * Every init or check call assigns a new helper here, and the purchase, activity-result and
	 * consume paths all use whichever helper was assigned last.
	 */
	public static IabHelper mHelper;
	public ProgressDialog progressDialog;

	static {
		// These load once, when the class is initialised, so the native game code is present
		// before any instance of the activity exists.
		System.loadLibrary("lua");
		System.loadLibrary("cocos2dx");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("scengine");
		System.loadLibrary("game");
	}

	/**
	 * This stays null until onCreate runs, so GetAppContext and the static billing methods need
	 * onCreate to have run first.
	 */
	public static kdsg instance = null;

	public static Context GetAppContext() {
		return instance;
	}

	public String getAppPackageName() {
		return packageName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		packageName = getApplication().getPackageName();
		progressDialog = new ProgressDialog(this);
		OpenUDID_manager.sync(this);
		YouMengStatistical.YouMeng_initSDK();
		scpay.initSDK();
		scpay.setScreenUnlock(1);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// This asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		return glSurfaceView;
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
		AndroidProcessManage.checkKillAppNameIsRunning();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        YouMengStatistical.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YouMengStatistical.onResume();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		// Killing the process ends the native game together with the activity, so the next launch
		// starts a new process and runs the static library loads again.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void showLoading() {
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void hideLoading() {
		progressDialog.cancel();
	}

	public void desProgressDialog() {
		// showLoading and hideLoading use this field directly, so they need it to be non-null.
		progressDialog = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper consumes the requests it recognises, such as RC_REQUEST purchase results.
		// Anything else, and every result that arrives before a helper exists, goes to the
		// superclass.
		scpay.printf("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			scpay.printf("onActivityResult handled by IABUtil.");
		}
	}
	
	public static void initGoogleWalletPay(final String sku,final String extraData) {
		new Thread() {
			public void run() {
				// Looper.prepare gives this new thread a message loop. Looper.loop at the end
				// keeps the thread alive until the inventory callback calls quit.
				Looper.prepare();

				scpay.saveLog("do Platform pay---sku:"+sku+"  extraData:"+extraData);

				// An early return here happens before any helper is created or the loop starts, so
				// the thread simply ends.
				if(sku == null || extraData == null){
					scpay.alert("sku == null || extraData == null ");
					return;
				}

				mHelper = new IabHelper(instance,KEY);

				// enable debug logging (for a production application, you should
				// set this to false).
				mHelper.enableDebugLogging(true);
				// Start setup. This is asynchronous and the specified listener
				// will be called once setup completes.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							scpay.alert("Problem setting up in-app billing: " + result);
							return;
						}
						 
						mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(IabResult result,
									Inventory inventory) {
								if (result.isFailure()) {
									System.out.println("cw5");
								}
								else {
									// If the SKU is not owned, the purchase flow is launched. If
									// it is already owned, scpay gets the existing purchase with
									// false and 0, and no new flow starts.
									if(inventory.getPurchase(sku) == null) {
										System.out.println("cw1");
										instance.googleWalletPay(sku, extraData);
										System.out.println("cw2");
									}
									else {
										System.out.println("cw3");
										scpay.googleWalletPaySuccess(false,0,KEY,inventory.getPurchase(sku));
									}
								}
								// This runs whether or not the query failed. It ends the
								// Looper.loop call below so that the thread can finish.
								Looper.myLooper().quit();
							}
						});
						
					}
				});
				
				Looper.loop();
			}
		}.start();
	}

	public static void checkGoogleWalletPay(final int skuIndex) {
		if(skuIndex>= C.TG_GPPRODUCTID.length){
			return;
		}

		// For example, with three product IDs where index 0 is not owned, the code calls itself
		// with index 1 and then 2. At index 2 the skuIndex+1 bound stops the walk. An item owned
		// at index 1 is reported to scpay as skuIndex+1 = 2.
		final String sku = C.TG_GPPRODUCTID[skuIndex];

		if(sku == null){
			scpay.alert("sku == null ");
			return;
		}
		scpay.saveLog("checkGoogleWalletPay---sku:"+sku);

		// Unlike initGoogleWalletPay, this method runs on the caller's thread and does not start a
		// looper of its own.
		mHelper = new IabHelper(instance,KEY);

		// enable debug logging (for a production application, you should
		// set this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					scpay.alert("Problem setting up in-app billing: " + result);
					return;
				}

				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result,
														 Inventory inventory) {
						if (result.isFailure()) {
							return;
						}
						if(inventory.getPurchase(sku) == null) {
							// Not owned: check the next product
							if(skuIndex+1<C.TG_GPPRODUCTID.length){
								scpay.saveLog("-----sku:"+sku+" purchase==null");
								// Each step builds a new helper and repeats setup and the
								// inventory query instead of reusing the inventory already
								// fetched.
								checkGoogleWalletPay(skuIndex+1);
							}
						}
						else {
							scpay.googleWalletPaySuccess(true, skuIndex + 1, KEY, inventory.getPurchase(sku));
						}
					}
				});

			}
		});

	}
	
	/**
	 * mHelper must already be set up; initGoogleWalletPay calls this from its inventory callback.
	 * The outcome comes back through onActivityResult with RC_REQUEST.
	 */
	public void googleWalletPay(String sku, String extraData) {
		scpay.printf("-------------sku="+sku);
		mHelper.launchPurchaseFlow(this, sku, RC_REQUEST,
				mPurchaseFinishedListener,extraData);
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				scpay.printf("Error purchasing: " + result);
				return;
			}

			// verifyDeveloperPayload returns true for every purchase, so in practice only a failed
			// result stops the success report.
			if (!verifyDeveloperPayload(purchase)) {
				scpay.printf("Error purchasing. Authenticity verification failed.");
				return;
			}

			if (purchase != null) {
				scpay.googleWalletPaySuccess(false,0,KEY,purchase);
				scpay.printf("Purchase successful.");
			}
		}
	};
	
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		/*
		 * verify that the developer payload of the purchase is correct. It will
		 * be the same one that you sent when initiating the purchase. WARNING:
		 * Locally generating a random string when starting a purchase and
		 * verifying it here might seem like a good approach, but this will fail
		 * in the case where the user purchases an item on one device and then
		 * uses your app on a different device, because on the other device
		 * you'll get a different random string. Therefore you can only trust a
		 * developer payload that you must verify on your server.
		 */

		return true;
	}

	/**
	 * This listener is static, so one instance serves every consumeAsync call. Its quit ends the
	 * loop started in consumeAsync when the callback runs on that thread.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			scpay.printf("Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (!result.isSuccess()) {
				scpay.printf("Error while consuming: " + result);
			}
			Looper.myLooper().quit();
		}
	};

	public void consumeAsync(final Purchase purchase){
		new Thread() {
			public void run() {
				Looper.prepare();

				// This uses the shared mHelper, so an init or check call must already have
				// assigned and set up a helper.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

				Looper.loop();
			}
		}.start();
	}

}
