package com.mx.talbetia.sdk.videorecord;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.weltatix.R;

/**
 * Start of a video show-off for a won round (extras "cid", "bid", "token", kept in DisplayUtil for
 * VideoActivity): records a video with the system's camera screen, or chooses one on
 * VideoNewSelectActivity. The video goes to VideoActivity ("path"), which posts it.
 */
public class VideoNewActivity extends BaseActivity implements View.OnClickListener {

	private static final int RECORD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.cid = getIntent().getStringExtra("cid");
		DisplayUtil.bid = getIntent().getStringExtra("bid");
		DisplayUtil.token = getIntent().getStringExtra("token");
		setContentView(R.layout.video_new_layout);
		findViewById(R.id.video_new_top).setBackgroundColor(HomeActivity.TITLE_COLOR);
		findViewById(R.id.video_new_back).setOnClickListener(this);
		findViewById(R.id.video_new_record).setOnClickListener(this);
		findViewById(R.id.video_new_choose).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_new_back:
			finish();
			break;
		case R.id.video_new_record:
			// VideoNewSelectActivity offers only videos under 2 MB; a recording keeps to the same.
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 2L * 1024 * 1024);
			startActivityForResult(intent, RECORD);
			break;
		case R.id.video_new_choose:
			startActivity(new Intent(this, VideoNewSelectActivity.class));
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECORD && resultCode == RESULT_OK && data != null) {
			String path = getPath(data.getData());
			if (path == null) {
				return;
			}
			Intent intent = new Intent(this, VideoActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
			finish();
		}
	}

	/** The file of a recorded video, whether handed back as a file or as a media store entry. */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
