package com.mx.talbetia.lord.ui.view.videoview;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.weltatix.R;

/**
 * A video on a SurfaceView with a cover picture, a buffering spinner and a VideoMediaController.
 * The MediaPlayer belongs to MediaHelp or MediaHelpList; this view only drives it and tells its
 * VideoPlayCallbackImpl when the video is closed, switched to or from full screen, or done.
 */
public class VideoSuperPlayer extends RelativeLayout implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		VideoMediaController.MediaControlImpl {

	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}

	private SurfaceView surfaceView;
	private ImageView cover;
	private View progressBar;
	private VideoMediaController controller;
	private VideoPlayCallbackImpl callback;

	private MediaPlayer mPlayer;
	private int seekTime;
	private boolean prepared, surfaceReady;

	public VideoSuperPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		LayoutInflater.from(context).inflate(R.layout.video_super_player, this);
		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		cover = (ImageView) findViewById(R.id.video_cover);
		progressBar = findViewById(R.id.video_progress);
		controller = (VideoMediaController) findViewById(R.id.video_controller);
		controller.setMediaControl(this);
		surfaceView.getHolder().addCallback(this);
	}

	/**
	 * Plays url (an address or a local file) in player from seekTime ms. fullScreen marks the
	 * landscape page.
	 */
	public void loadAndPlay(MediaPlayer player, String url, int seekTime, boolean fullScreen) {
		mPlayer = player;
		this.seekTime = seekTime;
		prepared = false;
		setPageType(fullScreen ? VideoMediaController.PageType.EXPAND
				: VideoMediaController.PageType.SHRINK);
		controller.setPlayState(false);
		controller.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		try {
			// The holder's player may still hold the video another view played.
			player.reset();
			attach();
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			close();
			// Callers set the callback just after loadAndPlay, so it is told on the next pass.
			post(new Runnable() {
				public void run() {
					onClose();
				}
			});
		}
	}

	/**
	 * Takes the player's events and gives it this view's surface. Also run when the surface comes
	 * back, since a full-screen page may have taken the same player meanwhile.
	 */
	private void attach() {
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		if (surfaceReady) {
			try {
				mPlayer.setDisplay(surfaceView.getHolder());
			} catch (IllegalStateException e) {
				// The list releases its player without telling the row that showed it.
				mPlayer = null;
			}
		}
	}

	public void setPageType(VideoMediaController.PageType pageType) {
		controller.setPageType(pageType);
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
		this.callback = callback;
	}

	/** Shows the cover picture in place of the video, with or without the buffering spinner. */
	public void setProBarViewShowHide(String coverUrl, boolean showProgress) {
		mPlayer = null;
		controller.setVisibility(View.GONE);
		cover.setVisibility(View.VISIBLE);
		if (coverUrl != null && coverUrl.length() != 0) {
			MyApplication.getInstance().imageLoader.displayImage(coverUrl, cover,
					MyApplication.getInstance().options);
		}
		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
	}

	/** Lets go of the player (its holder releases it) and hides the controls. */
	public void close() {
		mPlayer = null;
		prepared = false;
		controller.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		progressBar.setVisibility(View.GONE);
		cover.setVisibility(View.GONE);
		if (seekTime > 0) {
			mp.seekTo(seekTime);
		}
		mp.start();
		controller.setPlayState(true);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		controller.setPlayState(false);
		callback.onPlayFinish();
	}

	@Override
	public void onPlayTurn() {
		if (mPlayer == null || !prepared) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		controller.setPlayState(mPlayer.isPlaying());
	}

	@Override
	public void onPageTurn() {
		callback.onSwitchPageType();
	}

	@Override
	public void onClose() {
		callback.onCloseVideo();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (mPlayer != null) {
			attach();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
}
