package com.mx.talbetia.lord.ui.view.videoview;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer of the home page's inline video and of VideoPlayerActivity. release()
 * drops it; the next getInstance() makes a new one.
 */
public class MediaHelp {

	private static MediaPlayer mPlayer;

	/** True only while the player is paused by pause(), so resume() restarts only that. */
	private static boolean isPause;

	/**
	 * A caller that takes the player loads a new video into it, so a pause made before no longer
	 * stands.
	 */
	public static MediaPlayer getInstance() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		isPause = false;
		return mPlayer;
	}

	public static void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			isPause = true;
		}
	}

	public static void resume() {
		if (mPlayer != null && isPause) {
			mPlayer.start();
			isPause = false;
		}
	}

	public static void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		isPause = false;
	}
}
