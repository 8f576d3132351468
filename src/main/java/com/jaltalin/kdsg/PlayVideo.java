/*
 * Activity that plays the launch video on a SurfaceView. The player is set up only in
 * surfaceCreated, because MediaPlayer needs a ready surface to draw on. When the video ends,
 * scpay.processPlayVideoFinish runs and the activity closes. A missing or unreadable file closes
 * the activity without that call. onDestroy releases the player.
 */
package com.jaltalin.kdsg;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dratatia.scnj.sg.R;

import java.io.IOException;

/**
 * Plays the opening video (common/video/launchvideo.mp4 under the resources folder) once its
 * surface is there, then hands back to the game.
 */
public class PlayVideo extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
	private MediaPlayer mediaPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kdsg_play_video);
		SurfaceView surfaceView = findViewById(R.id.mSurfaceView);
		surfaceView.getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setOnCompletionListener(this);
		try {
			// The resources path must end with a separator, because the relative part is appended
			// directly.
			mediaPlayer.setDataSource(scpay.scGetResourcesPath() + "common/video/launchvideo.mp4");
			// prepare is synchronous, so the surface callback waits until the file is ready to
			// play.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	//视频播放完毕
	public void onCompletion(MediaPlayer mp) {
		scpay.processPlayVideoFinish();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the field to null after release keeps a second release from ever happening on
		// the same player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
