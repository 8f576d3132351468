/*
 * Sets up the Robolectric host that the game tests share. bindPlayBilling routes Play billing's
 * bind intent to a PlayBillingStandIn. start gives each game its own empty resources folder,
 * releases any leftover wake lock and drives kdsg to resumed. idle and await pump the main looper
 * so that work posted to it runs; KdsgLauncher calls bindPlayBilling before start.
 */
package com.dratatia.scnj.sg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import com.jaltalin.kdsg.scpay;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.ShadowScpay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the host does for the tests: a resources folder for the engine stand-in, and the game activity. */
final class GameHost {

	/** Makes the billing stand-in the service that binds for Play billing's intent. */
	static PlayBillingStandIn bindPlayBilling() {
		PlayBillingStandIn store = new PlayBillingStandIn(RuntimeEnvironment.getApplication());
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	/** kdsg through create, start and resume, with a new, empty resources folder under target/. */
	static ActivityController<kdsg> start() {
		// The random UUID name makes each folder new, so files one test writes (ini files, logs)
		// are never seen by another; the path is resolved against the working directory.
		File resources = new File("target/kdsg-resources/" + UUID.randomUUID()).getAbsoluteFile();
		resources.mkdirs();
		// ShadowScpay hands this to the game as its resources path, and the trailing slash matters
		// because tests build file names by appending to it, as res + "common/...".
		ShadowScpay.resourcesPath = resources.getPath() + "/";
		scpay.setScreenUnlock(0); // a wake lock left by an earlier test's game
		ActivityController<kdsg> controller = Robolectric.buildActivity(kdsg.class).create().start().resume();
		// Runs what create, start and resume posted to the main looper, so the game is settled by
		// the time it is returned.
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; background threads post to it meanwhile. */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		// Allows ten seconds of wall time in all: each pass idles the looper and sleeps 10 ms, so
		// a condition that never holds fails with what's name instead of hanging.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			idle();
			Thread.sleep(10);
		}
	}
}
