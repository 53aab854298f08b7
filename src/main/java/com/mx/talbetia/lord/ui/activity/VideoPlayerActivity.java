/*
 * Plays the video given by the intent extra "video_url" full screen in landscape and keeps the
 * screen on. Playback starts through the shared MediaHelp instance at full volume on both
 * channels, in the EXPAND page type. Closing the video, reaching its end, or switching page type
 * while landscape each finish the activity. onPause and onResume pause and resume playback through
 * MediaHelp's static methods.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.mx.talbetia.lord.ui.view.videoview.MediaHelp;
import com.mx.talbetia.lord.ui.view.videoview.VideoMediaController;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.weltatix.R;

/**
 * 视频播放界面
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {


    private VideoSuperPlayer mVideo;
    private String url = null;

    /**
     * Only delegates to the base class; the player callbacks below end the screen through it.
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Window flags are set before setContentView so the layout is shown full screen from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_player_layout);
        url = getIntent().getStringExtra("video_url");
        mVideo = (VideoSuperPlayer) findViewById(R.string.order_submitted_successfully);
        mVideo.loadAndPlay(MediaHelp.getInstance(), url, 0, true);
        MediaHelp.getInstance().setVolume(1.0f, 1.0f);
        mVideo.setPageType(VideoMediaController.PageType.EXPAND);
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
                // onCreate requested landscape, so a page-type switch normally ends the screen
                // rather than changing layout.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Pauses playback before the base class handles the pause, so sound stops as the screen
        // leaves the foreground.
        MediaHelp.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        MediaHelp.resume();
        super.onResume();
    }
}
