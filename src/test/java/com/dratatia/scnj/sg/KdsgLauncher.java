package com.dratatia.scnj.sg;

import android.view.ViewGroup;

import com.jaltalin.kdsg.OpenUDID_manager;
import com.jaltalin.kdsg.scpay;
import com.umeng.analytics.MobclickAgent;

import gameserver.PayServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Starts the game with Robolectric as its Android host (README: mvn -q test -Dtest=KdsgLauncher):
 * the host's part only, then prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class KdsgLauncher {

	@Test
	public void launch() throws Exception {
		PayServerStandIn payServer = new PayServerStandIn();
		scpay.googleWalletCallbackServer = payServer.address();
		GameHost.bindPlayBilling();
		kdsg game = GameHost.start().get();

		ViewGroup content = game.findViewById(android.R.id.content);
		System.out.println("activity:          " + game.getComponentName().flattenToShortString()
				+ (game.isFinishing() ? " (finishing)" : " (resumed)"));
		System.out.println("GL view:           " + content.getChildAt(0));
		System.out.println("screen wake lock:  " + (ShadowPowerManager.getLatestWakeLock().isHeld() ? "held" : "not held"));
		System.out.println("OpenUDID:          " + OpenUDID_manager.getOpenUDID());
		System.out.println("analytics session: " + (MobclickAgent.sessionActive ? "open" : "closed"));
		// Frees the server's port; this line is skipped if any line above throws, since there is
		// no finally.
		payServer.stop();
	}
}
