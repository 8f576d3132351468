package com.dratatia.scnj.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class KdsgTest {

	@Test
	public void startsWithItsGlViewAsContentAndTheScreenKeptOn() {
		kdsg game = GameHost.start().get();

		assertSame(game, kdsg.instance);
		ViewGroup content = game.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pauseAndResumeCloseAndOpenTheAnalyticsSession() {
		ActivityController<kdsg> controller = GameHost.start();
		assertTrue(MobclickAgent.sessionActive);

		// Pausing must turn the flag off, so the session is seen to follow the lifecycle rather
		// than merely being set once at start.
		controller.pause();
		assertFalse(MobclickAgent.sessionActive);
		controller.resume();
		assertTrue(MobclickAgent.sessionActive);
	}

	@Test
	public void showLoadingShowsTheProgressDialogAndHideLoadingCancelsIt() {
		kdsg game = GameHost.start().get();

		game.showLoading();
		assertTrue(game.progressDialog.isShowing());
		game.hideLoading();
		assertFalse(game.progressDialog.isShowing());
	}
}
