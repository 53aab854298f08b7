/*
 * Lists local mp4 videos smaller than 2 MB in a grid of square thumbnails with durations, and
 * opens VideoActivity with the tapped file's path. findViews sets width to a third of the screen
 * width during onCreate, before onStart calls getList. getList queries MediaStore on a worker
 * thread, builds a ViewNewSelectBean with a width-by-width thumbnail for each matching row, and
 * sends the list to handler. On the main thread, handler creates the adapter or swaps in the new
 * list, and the click listener reads paths from that same list.
 */
package com.mx.talbetia.sdk.videorecord;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;

public class VideoNewSelectActivity extends BaseActivity {

	/**
	 * The latest list delivered by handler; item clicks index into it by grid position.
	 */
	private ArrayList<ViewNewSelectBean> list;
	private GridView gridview;
	private TextView back;

	private ViewNewSelectAdapter adapter;

	/**
	 * One third of the default display width in pixels, used both as the thumbnail size and as the
	 * cell image size.
	 */
	private int width;

	@SuppressLint("HandlerLeak")
	private  Handler handler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries a complete new list. The first one creates the adapter, and later
			// ones (one per onStart) replace adapter.list and refresh the grid.
			if (msg.what == 1) {
				list = (ArrayList<ViewNewSelectBean>) msg.obj;
				if (adapter == null) {
					adapter = new ViewNewSelectAdapter(list, width,VideoNewSelectActivity.this);
					gridview.setAdapter(adapter);
				} else {
					adapter.list = list;
					adapter.notifyDataSetChanged();
				}
			}
		}
			
	};

	@SuppressLint("InlinedApi")
	private void  getList(){
		// Filled only on the worker thread and handed to handler once the cursor is exhausted.
		final ArrayList<ViewNewSelectBean> newList = new ArrayList<ViewNewSelectBean>();
		
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String[] projection =      
		        {MediaStore.Video.Media._ID,
		         MediaStore.Video.Media.DATA,
		         MediaStore.Video.Media.TITLE,
		         MediaStore.Video.Media.MIME_TYPE,
		         MediaStore.Video.Media.DISPLAY_NAME,
		         MediaStore.Video.Media.WIDTH,
		         MediaStore.Video.Media.HEIGHT,
		         MediaStore.Video.Media.DURATION,
		         MediaStore.Video.Media.SIZE};
								
				Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				
				ContentResolver mContentResolver = VideoNewSelectActivity.this.getContentResolver();
				// Rows come sorted by DATE_MODIFIED, and only the columns in projection are read.
				Cursor cursor = mContentResolver.query(uri ,
						projection, null, null, MediaStore.Video.Media.DATE_MODIFIED); 
				
				if(cursor!=null){
	            
					// An empty result skips the loop but still closes the cursor and sends an
					// empty list.
					if(cursor.moveToFirst()){ 
						int id_index = cursor.getColumnIndex(MediaStore.Video.Media._ID);
						int path_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
						int name_index = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
						int width_index = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
						int height_index = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
						int duration_index = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
						int size_index = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
					
						while(true){
							String name = cursor.getString(name_index);
							String path = cursor.getString(path_index);
							

							// 只取小于2MB的mp4视频
							if ((name.endsWith(".mp4") || name.endsWith(".MP4")) && cursor.getLong(size_index) /1024 < 2*1024) {
								ViewNewSelectBean bean = new ViewNewSelectBean();
								bean.set_id(cursor.getLong(id_index));
								bean.setName(name);
								bean.setPath(path);
								bean.setWidth(cursor.getInt(width_index));
								bean.setHeight(cursor.getInt(height_index));
								bean.setDuration(cursor.getLong(duration_index));
											
								// Each thumbnail is decoded here on the worker thread, so a long
								// list delays the single message until all of them are done.
								bean.setMediaPreview(getVideoThumbnail(path, width, width, MediaStore.Images.Thumbnails.MICRO_KIND));
								newList.add(bean);
							}
							// moveToNext returning false ends the scan after the last row.
							if (!cursor.moveToNext())
								break;
						}
					}
					cursor.close();
					// A message is sent only when the query returned a cursor; otherwise the grid
					// keeps its previous contents.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = newList;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Decodes one frame of the given kind, then scales and crops it to width x height, recycling
	 * the intermediate bitmap.
	 */
	private Bitmap getVideoThumbnail(String filePath, int width, int height,
            int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
	
	protected void findViews() {
		back = (TextView) findViewById(R.string.laiwang_client_inavailable);
		gridview = (GridView) findViewById(R.string.evernote);
		WindowManager wm = this.getWindowManager();
		// With three cells per screen width, a 1080-pixel display gives 360.
		width = wm.getDefaultDisplay().getWidth() / 3;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.weltatix.R.layout.activity_video_new_select);
		
		findViews();
		widgetListener();
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		getList();
	}

	protected void widgetListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);
				finish();
			}
		});
		// The tapped row's file path is passed as the "path" extra that VideoActivity reads in
		// onStart.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ServiceDialog.ButtonClickZoomInAnimation(view, 0.9f);
				
				Intent intent = new  Intent(VideoNewSelectActivity.this,  VideoActivity.class);
				intent.putExtra("path", list.get(position).getPath());
				startActivity(intent);
			}
		});
	}

	/**
	 * Grid adapter that reuses cell views through ViewHolder and forces each image to a
	 * width-by-width square.
	 */
	private class ViewNewSelectAdapter extends BaseAdapter {

		private int width;
		private Context context;
		private ArrayList<ViewNewSelectBean> list;

		public ViewNewSelectAdapter(ArrayList<ViewNewSelectBean> list, int width,
				Context context) {
			this.list = list;
			this.width = width;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new view is inflated only when there is none to recycle; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						com.mx.weltatix.R.layout.item_video_new_select_gridview, null);
				holder.txt = (TextView) convertView.findViewById(com.mx.weltatix.R.string.after_accessories_price);
				holder.img = (ImageView) convertView.findViewById(com.mx.weltatix.R.string.after_service_details);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rewriting the layout params on every bind keeps recycled cells square at the current
			// width.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.img
					.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = width;
			holder.img.setLayoutParams(layoutParams);

			

			Bitmap mediaPreview = list.get(position).getMediaPreview();
			// When no thumbnail could be made, the image view is left as it is.
			if (mediaPreview != null) {
				holder.img.setImageBitmap(mediaPreview);
			}
			// Duration in milliseconds divided by 1000 gives whole seconds, e.g. 65,400 gives 65,
			// which is inserted into a resource format string.
			holder.txt.setText(String.format(getResources().getString(com.mx.weltatix.R.id.the_gold_title), list.get(position).getDuration()/1000));
			return convertView;
		}

		private class ViewHolder {
			private ImageView img;
			private TextView txt;
		}
	}

}
