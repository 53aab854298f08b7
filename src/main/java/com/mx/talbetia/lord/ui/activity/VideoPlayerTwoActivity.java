package com.mx.talbetia.lord.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.mx.talbetia.lord.ui.view.videoview.MediaHelpList;
import com.mx.talbetia.lord.ui.view.videoview.VideoMediaController;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.weltatix.R;

/**
 * VideoPlayerActivity's full-screen video of extra "video_url" (an address or a local file), played
 * through MediaHelpList, the player of The Sun list and of VideoActivity's preview, so that the
 * home page's MediaHelp player is left alone.
 */
public class VideoPlayerTwoActivity extends BaseActivity {

	private VideoSuperPlayer mVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_player_layout);
		mVideo = (VideoSuperPlayer) findViewById(R.string.order_submitted_successfully);
		mVideo.loadAndPlay(MediaHelpList.getInstance(), getIntent().getStringExtra("video_url"), 0, true);
		MediaHelpList.getInstance().setVolume(1.0f, 1.0f);
		mVideo.setPageType(VideoMediaController.PageType.EXPAND);
		// Closing, finishing and leaving full screen all close the page.
		mVideo.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
			@Override
			public void onCloseVideo() {
				finish();
			}

			@Override
			public void onPlayFinish() {
				finish();
			}

			@Override
			public void onSwitchPageType() {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		MediaHelpList.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MediaHelpList.resume();
		super.onResume();
	}
}
