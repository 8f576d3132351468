package com.dratatia.scnj.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jaltalin.kdsg.FileManage;
import com.jaltalin.kdsg.OpenUDID_manager;
import com.jaltalin.kdsg.PlayVideo;
import com.jaltalin.kdsg.scpay;
import com.umeng.analytics.MobclickAgent;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.ShadowScpay;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The calls the native game makes into Java, made as the game makes them. */
@RunWith(RobolectricTestRunner.class)
public class ScpayTest {
	/**
	 * The activity started for this test; scpay's calls show their effects on it, for example by
	 * finishing it.
	 */
	private kdsg game;
	/**
	 * This test's resources folder, ending in '/', so every path is res plus a relative name.
	 */
	private String res;

	@Before
	public void startGame() {
		game = GameHost.start().get();
		res = ShadowScpay.resourcesPath;
	}

	@Test
	public void openingVideoNeedsItsFilePlaysAndOnlyTheOneTimeModeIsResetAtItsEnd() {
		// The ini says 1, but no launchvideo.mp4 exists yet, so isPlayVideo answers 0: the mode
		// counts only when the video file is there.
		FileManage.writeSDFile(res + "common/video/isPlayVideo.ini", "isPlayVideo=\"1\"");
		assertEquals(0, scpay.isPlayVideo());
		// Mode 1 plays once, so the ini is rewritten to 0 after playback; mode 2 is left as it
		// was.
		assertEquals("isPlayVideo=\"0\"", playOpeningVideo("1"));
		assertEquals("isPlayVideo=\"2\"", playOpeningVideo("2"));
	}

	/**
	 * Writes the video and the ini for the given mode, plays through PlayVideo and returns the ini
	 * text afterwards; mode must be an integer string, because it is parsed for the check.
	 */
	private String playOpeningVideo(String mode) {
		String video = res + "common/video/launchvideo.mp4";
		String ini = res + "common/video/isPlayVideo.ini";
		FileManage.writeSDFile(video, "video");
		FileManage.writeSDFile(ini, "isPlayVideo=\"" + mode + "\"");
		// Tells Robolectric's media player that this file lasts 1000 ms with no preparation delay,
		// so playback can complete when the looper advances.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertEquals(Integer.parseInt(mode), scpay.isPlayVideo());

		// Robolectric records the started intent instead of launching it, so the test builds
		// PlayVideo from that intent itself.
		scpay.ScPlayVideo();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(PlayVideo.class.getName(), started.getComponent().getClassName());
		ActivityController<PlayVideo> player = Robolectric.buildActivity(PlayVideo.class, started).setup();
		SurfaceView surface = player.get().findViewById(R.id.mSurfaceView);
		// Robolectric's fake surface does not call surfaceCreated on its own, so every registered
		// callback is called, as a real surface would do, for PlayVideo to start playing.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Two seconds of looper time covers the 1000 ms video, so completion fires and PlayVideo
		// finishes.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertTrue(player.get().isFinishing());
		// Read after completion, so the text shows whether the end of playback reset the mode.
		return FileManage.readSDFile(ini);
	}

	@Test
	public void loginAnimationIsShownOnlyWhenItsConfigSaysOne() {
		String config = res + "common/config/loginAnimationConfig.ini";
		// No config file exists yet because res is new, and the answer is then 0.
		assertEquals(0, scpay.getIsShowLoginAnimation());
		FileManage.writeSDFile(config, "isShowLoginAnimation=\"1\"");
		assertEquals(1, scpay.getIsShowLoginAnimation());
		FileManage.writeSDFile(config, "isShowLoginAnimation=\"0\"");
		assertEquals(0, scpay.getIsShowLoginAnimation());
	}

	@Test
	public void saveLogAppendsDatedLines() {
		scpay.saveLog("first");
		scpay.saveLog("second");

		// Two saves split on newline give three pieces: one before the first entry, then one per
		// call. Each entry is a date and time, four dashes and the message.
		String[] lines = FileManage.readSDFile(res + "common/GoogleWalletLog.ini").split("\n");
		assertEquals(3, lines.length);
		assertTrue(lines[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ----first"));
		assertTrue(lines[2].endsWith("----second"));
	}

	@Test
	public void loginAndEnterGameSetTheirState() {
		// The whole not-logged-in answer is pinned, so a change to any of its fields fails here.
		assertEquals("0 0 0 103", scpay.scIsLogin());
		scpay.scPayLogin(1);
		assertTrue(scpay.isLoginEnable);
		// The seventh argument is the account id that GameAccountID keeps.
		scpay.scEnterGame("7", "role", "12", "server", 3, 1, 4242);
		assertTrue(scpay.isEnterGame);
		assertEquals(4242, scpay.GameAccountID);
	}

	@Test
	public void statisticsReachTheAnalyticsEvent() {
		scpay.statisticalInterface("md5sum", 5);
		// The newest event is checked because events is static and keeps what earlier tests added.
		// The int argument arrives as the event id string and the text as its label.
		String[] event = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
		assertEquals(Arrays.asList("5", "md5sum"), Arrays.asList(event));
	}

	@Test
	public void updateCheckStopsAListedRunningProcessOnly() {
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		// One running process named by the kdsg_process_3 string and one that is not listed there;
		// only the first should be stopped.
		shadowOf(am).setProcesses(Arrays.asList(process(game.getString(R.string.kdsg_process_3)), process("com.example.unlisted")));

		assertEquals(0, scpay.IsNeedUpdateVersion());
		// Robolectric's getBackgroundPackage holds the name given to the last
		// killBackgroundProcesses, so it matches the listed process and not com.example.unlisted.
		assertEquals(game.getString(R.string.kdsg_process_3), shadowOf(am).getBackgroundPackage());
	}

	/**
	 * Robolectric's setProcesses takes these records; only processName is filled, and the other
	 * fields keep their defaults.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String name) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = name;
		return info;
	}

	@Test
	public void openUdidStaysTheSameAcrossSyncs() {
		String id = OpenUDID_manager.getOpenUDID();
		assertNotNull(id);
		// Changing ANDROID_ID and syncing again must leave the id as it was: once made, the stored
		// OpenUDID is kept.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device-id");
		OpenUDID_manager.sync(game);
		assertEquals(id, OpenUDID_manager.getOpenUDID());
	}

	@Test
	public void offlinePromptShowsItsVariantAndExitEndsTheGame() {
		// Any type other than 1 gives the second variant, titled kdsg_msgTitle_1 with the message
		// kdsg_offlinemsg_3; 2 is used here.
		ShadowScpay.offlinePrompt = 2;
		scpay.offlinePramptDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.kdsg_msgTitle_1), shadowOf(dialog).getTitle());
		assertEquals(game.getString(R.string.kdsg_offlinemsg_3), shadowOf(dialog).getMessage());
		dialog.dismiss();

		ShadowScpay.offlinePrompt = 1;
		scpay.offlinePramptDialog();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.kdsg_offlinemsg_1), shadowOf(dialog).getTitle());
		assertEquals(game.getString(R.string.kdsg_offlinemsg_2), shadowOf(dialog).getMessage());

		// setOfflinePromptMSG replaces the showing dialog with a new one that carries the given
		// text, so the old dialog is no longer showing and the latest one has the new message.
		scpay.setOfflinePromptMSG("server is restarting");
		assertFalse(dialog.isShowing());
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("server is restarting", shadowOf(dialog).getMessage());

		// After the replacement's positive button is clicked and the main looper runs, the game is
		// finishing and the screen wake lock is released.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertTrue(game.isFinishing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void killProcessEndsTheGameAndItsProcess() {
		scpay.killProcess();
		assertTrue(game.isFinishing());
		// Robolectric records the kill instead of ending the JVM, so the test can check it against
		// its own pid.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void screenUnlockReleasesAndLockAcquiresTheWakeLock() {
		// 0 releases the lock and 1 acquires it; GameHost.start uses 0 to clear a lock left by an
		// earlier test.
		scpay.setScreenUnlock(0);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		scpay.setScreenUnlock(1);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void clipboardGetsTheTrimmedText() {
		// Leading spaces and the trailing newline are trimmed before the text is copied.
		scpay.setStringToClipboard("  invite-code-42 \n");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-code-42", clipboard.getText().toString());
	}

	@Test
	public void userCenterLabelsAndUnknownItemToast() {
		assertEquals(game.getString(R.string.kdsg_switch_account), scpay.getUserCenterMenuMSG(1));
		assertEquals(game.getString(R.string.kdsg_switch_server), scpay.getUserCenterMenuMSG(2));
		// Index 3 has no label and gets a single space, not an empty string.
		assertEquals(" ", scpay.getUserCenterMenuMSG(3));

		// 9 is not a menu item, so only a toast with the kdsg_other_case text follows.
		scpay.scClickUserCenter(9);
		assertEquals(game.getString(R.string.kdsg_other_case), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moneyComesFromTheStringResources() {
		assertEquals("Gold", scpay.getMoneyTypeName());
		assertEquals("USD", scpay.getMoneyUnitName());
		assertEquals(7, scpay.getMoneyAmount());
		List<Integer> values = Arrays.asList(1, 5, 10, 20, 50, 100, 200);
		List<Integer> shown = Arrays.asList(10, 55, 115, 240, 625, 1300, 2800);
		// Index i from 0 to 6 gives an amount, and 10 + i gives the shown value of the same
		// amount: getMoneyByIndex(1) is 5 and getMoneyByIndex(11) is 55. Indexes 7 and 17 are past
		// the end and give 0.
		for (int i = 0; i < 7; i++) {
			assertEquals((int) values.get(i), scpay.getMoneyByIndex(i));
			assertEquals((int) shown.get(i), scpay.getMoneyByIndex(10 + i));
		}
		assertEquals(0, scpay.getMoneyByIndex(7));
		assertEquals(0, scpay.getMoneyByIndex(17));
	}

	@Test
	public void sdkConfigAnswersEachCode() {
		assertEquals(-1, scpay.getSDKConfig(0));
		assertEquals(1, scpay.getSDKConfig(1));
		assertEquals(0, scpay.getSDKConfig(3));
		assertEquals(-1, scpay.getSDKConfig(2));
	}

	@Test
	public void onPayOpensTheEnginePayWindow() {
		// calls is static and shared by all tests, so it is cleared first to make index 0 this
		// call's record.
		ShadowScpay.calls.clear();
		scpay.scOnPay("7", "role", "12", "server", 3, 1, 4242);
		// scOnPay asks the engine only to open its pay window; none of its seven arguments reach
		// the engine.
		assertEquals(Arrays.asList("OpenPlatformPayWindow"), ShadowScpay.calls.get(0));
	}
}
