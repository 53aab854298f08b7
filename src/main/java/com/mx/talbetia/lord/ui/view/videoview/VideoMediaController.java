package com.mx.talbetia.lord.ui.view.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.weltatix.R;

/**
 * The bar along the bottom of VideoSuperPlayer: play/pause, full screen on and off, close. Its
 * buttons are its children in video_super_player.
 */
public class VideoMediaController extends LinearLayout implements View.OnClickListener {

	/** EXPAND is the full-screen page, SHRINK the inline player. */
	public enum PageType {
		EXPAND, SHRINK
	}

	/** What the buttons ask of the player. */
	public interface MediaControlImpl {
		void onPlayTurn();

		void onPageTurn();

		void onClose();
	}

	private ImageView playBtn, pageBtn;
	private MediaControlImpl mediaControl;

	public VideoMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		playBtn = (ImageView) findViewById(R.id.video_play_pause);
		pageBtn = (ImageView) findViewById(R.id.video_expand);
		playBtn.setOnClickListener(this);
		pageBtn.setOnClickListener(this);
		findViewById(R.id.video_close).setOnClickListener(this);
	}

	public void setMediaControl(MediaControlImpl mediaControl) {
		this.mediaControl = mediaControl;
	}

	public void setPlayState(boolean playing) {
		playBtn.setImageResource(playing ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}

	/** On the full-screen page the button leaves full screen; inline it enters it. */
	public void setPageType(PageType pageType) {
		pageBtn.setImageResource(pageType == PageType.EXPAND ? android.R.drawable.ic_menu_revert
				: android.R.drawable.ic_menu_zoom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_play_pause:
			mediaControl.onPlayTurn();
			break;
		case R.id.video_expand:
			mediaControl.onPageTurn();
			break;
		case R.id.video_close:
			mediaControl.onClose();
			break;
		}
	}
}
