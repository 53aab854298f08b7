/*
 * Shows a chosen local video as a muted, looping preview and posts it, with optional text, to a
 * server. At creation, getData asks the server for storage settings (endpoint, key pair, bucket)
 * and builds an OSS client. The send button re-requests those settings if any is missing;
 * otherwise it checks the text and calls toSend. toSend uploads the mp4 and a JPEG thumbnail on a
 * worker thread, then messages mHandler. On the main thread, mHandler posts an "ADDSUN" request
 * with the text, video URL and thumbnail URL. btnbool blocks repeat sends while work is running,
 * and videoPath and picpath carry the uploaded URLs from the worker thread to the handler.
 */
package com.mx.talbetia.sdk.videorecord;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.OSSPrivateDataTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.VideoPlayerTwoActivity;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class VideoActivity extends BaseActivity {


    private TextView cancel;
    private TextView selectimg_send;
    private EditText edittext;

    private ImageView video_new_img_video;
    private VideoView videoview;
    private TextView btn_video;
    private OSS oss;
    /**
     * Filled by getData from the server reply; empty strings mean "not loaded yet", and the send
     * button needs all four plus a non-null oss before it uploads anything.
     */
    private String endpoint = "",accessKeyId = "",accessKeySecret = "",testBucket = "";
    /**
     * picpath receives the thumbnail URL on the upload thread; edittextStr holds the text captured
     * when send was tapped, and mHandler reads it later to build the post.
     */
    private String picpath = "",edittextStr = "";
    /**
     * btnbool is true while no send is running: toSend clears it and case 2 of mHandler sets it
     * back. toast is reused as a per-tap flag saying the input passed the checks.
     */
    private boolean btnbool = true,toast;
    private ProgressDialog progressDialog = null;
    /**
     * path is the local file from the launching intent's "path" extra; videoPath becomes
     * endpoint/bucket/objectKey only after the video upload returns.
     */
    private String path , videoPath ;

    /**
     * Makes a frame of the given kind with createVideoThumbnail, then scales and crops it to
     * exactly width x height; OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the intermediate
     * frame.
     */
    private Bitmap getVideoThumbnail(String filePath, int width, int height,
                                     int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Binds views and installs the click handlers; the send handler relies on getData having
     * filled the storage fields and the client.
     */
    protected void findViews() {
        cancel = (TextView) findViewById(cn.sharesdk.R.string.laiwang_client_inavailable);
        selectimg_send = (TextView) findViewById(cn.sharesdk.R.string.sinaweibo);
        edittext = (EditText) findViewById(cn.sharesdk.R.string.tencentweibo);


        video_new_img_video = (ImageView) findViewById(com.mx.mellevex.R.id.video_new_img_video);
        videoview = (VideoView) findViewById(com.mx.mellevex.R.id.videoView);
        btn_video = (TextView) findViewById(com.mx.mellevex.R.id.btn_video);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceDialog.ButtonClickZoomInAnimation(view, 0.75f);
                showAlertDialog();
            }
        });
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full-screen player only when a local path was received, passing it as
                // video_url with an empty img_url.
                if(path != null && !path.equals("") && path.length() != 0){
                    Intent intent = new Intent();
                    intent.setClass(VideoActivity.this,
                            VideoPlayerTwoActivity.class);
                    intent.putExtra("video_url", path);
                    intent.putExtra("img_url", "");
                    startActivity(intent);
                }
            }
        });
        // The static image stays hidden; the preview is shown by the VideoView instead.
        video_new_img_video.setVisibility(View.GONE);
        video_new_img_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        selectimg_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while an upload or post is still in progress.
                if(btnbool){
                    toast = true;
                    // If any setting or the client is missing, this tap only re-requests them, and
                    // the user must tap again once they have arrived.
                    if(!endpoint.equals("") && !accessKeyId.equals("") && !accessKeySecret.equals("") && !testBucket.equals("") && oss != null){
                        edittextStr = edittext.getText().toString();
                        // Rejects a send with neither text nor a video path, and rejects text over
                        // 500 characters (501 shows the second message); in both cases toSend is
                        // not called.
                        if(edittext.length() == 0 && (path == null || path.equals(""))) {
                            Toast.makeText(VideoActivity.this, getResources().getString(R.id.mycenter_head_image), Toast.LENGTH_SHORT).show();
                            toast = false;
                        }else if(edittext.length() > 500) {
                            Toast.makeText(VideoActivity.this, getResources().getString(R.id.mycenter_head_data), Toast.LENGTH_SHORT).show();
                            toast = false;
                        }
                        if(toast)
                            toSend(edittextStr,path);
                    }else{
                        getData();
                    }
                }
            }
        });
    }

    /**
     * Sends {"request":"OSS","param":{uid,versioncode}} through OSSPrivateDataTask. On code 1000
     * with a non-empty map, it stores the four settings and builds a new client. onFailed does
     * nothing, so the fields stay empty and the next send tap asks again.
     */
    public void getData(){
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", Constant.UID);
        param.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("request", "OSS");
        map.put("param", param);
        String jsonString = JsonHelper.toJson(map);
        final OSSPrivateDataTask ossPrivateDataTask = new OSSPrivateDataTask("",null,null,jsonString);
        ossPrivateDataTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if(ossPrivateDataTask.code == 1000){
                    if(ossPrivateDataTask.OSS_PRIVATE_DATA != null && ossPrivateDataTask.OSS_PRIVATE_DATA.size() != 0){
                        endpoint =  ossPrivateDataTask.OSS_PRIVATE_DATA.get("endpoint");
                        accessKeyId =  ossPrivateDataTask.OSS_PRIVATE_DATA.get("accessKeyId");
                        accessKeySecret =  ossPrivateDataTask.OSS_PRIVATE_DATA.get("accessKeySecret");
                        testBucket =  ossPrivateDataTask.OSS_PRIVATE_DATA.get("bucket");
                        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
                        // 15-second connect and socket timeouts, at most 5 concurrent requests,
                        // and 2 retries after an error.
                        ClientConfiguration conf = new ClientConfiguration();
                        conf.setConnectionTimeout(15 * 1000);
                        conf.setSocketTimeout(15 * 1000);
                        conf.setMaxConcurrentRequest(5);
                        conf.setMaxErrorRetry(2);
                        OSSLog.enableLog();
                        // Replaces any earlier client and is built with the application context.
                        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
                    }
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    protected void init() {
        // The listeners are set before setVideoPath, so the prepare event that follows reaches
        // mOnPreparedListener and playback starts muted.
        videoview.setOnCompletionListener(mOnCompletionListener);
        videoview.setOnPreparedListener(mOnPreparedListener);
        videoview.setVideoPath(path);
        videoview.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.the_video_recording);
        // Settings are requested as soon as the screen is created, so they can be loaded by the
        // time send is first tapped.
        getData();
        findViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of closing; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAlertDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // path is read in onStart, so each return to the screen reloads it and init resets the
        // video source.
        if(getIntent().getExtras() != null)
            path = getIntent().getExtras().getString("path");
        init();
    }

    /**
     * 确认对话框，确定按钮关闭当前页面
     */
    public void showAlertDialog() {
        // Confirmation dialog: the positive button dismisses it and finishes the activity, while
        // the negative button only dismisses it.
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
        builder.setMessage(getResources().getString(R.id.mycenter_head));
        builder.setPositiveButton(getResources().getString(R.id.my_layout), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.id.selected_view), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // 开始播放，设置静音

            Log.i("OnPreparedListener", "mp-" + mp.isPlaying());
            // Volume 0 on both channels gives a silent preview; starting both the player and the
            // view begins playback.
            mp.setVolume(0f, 0f);
            mp.start();
            videoview.start();
        }
    };
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Restarting the player at the end makes the preview loop.
            if (null != mp) {
                mp.start();
            }
        }
    };

    /**
     * Three cases. With a video path, it uploads on a worker thread, then sends message 1, or
     * message 2 if the video upload threw. With only text, it skips uploading and sends message 1
     * at once. With neither, it just re-enables sending.
     */
    public void toSend(final String _edittextStr ,final String _videoPath){
        if(_videoPath != null && !_videoPath.equals("")){
            progressDialog = ProgressDialog.show(VideoActivity.this, "", getResources().getString(R.id.mycenter_head_account_num), true);
            new Thread(new Runnable() {
                public void run() {
                    btnbool = false;
                    // Key prefix is UID/cid_time in milliseconds, e.g. UID 42, cid 7, time 1000
                    // gives "42/7_1000". The video adds ".mp4" and the thumbnail adds "_pic.png".
                    String picSign = Constant.UID + "/" + DisplayUtil.cid + "_" + System.currentTimeMillis();
                    boolean videoFailed = false;
                    // Only names ending in ".mp4" or ".MP4" are uploaded; any other ending skips
                    // both uploads and still sends message 1.
                    if(_videoPath.endsWith(".mp4") || _videoPath.endsWith(".MP4") ){
                        String objectKey = picSign + ".mp4";
                        PutObjectRequest put = new PutObjectRequest(testBucket, objectKey, _videoPath);
                        try {
                            PutObjectResult putResult = oss.putObject(put);
                            // The public URL is endpoint, bucket and key joined by slashes, and it
                            // is set only when putObject returns without throwing.
                            videoPath = endpoint + "/" + testBucket + "/" + objectKey;
                            Log.e("picpath--->>", videoPath);
                            Log.d("PutObject", "UploadSuccess");
                            Log.d("ETag", putResult.getETag());
                            Log.d("RequestId", putResult.getRequestId());

                        } catch (ClientException e) {
                            // 本地异常如网络异常等
                            e.printStackTrace();
                            // A client-side error such as a network failure marks the video as
                            // failed, so message 2 re-enables sending and the user can retry.
                            videoFailed = true;
                        } catch (ServiceException e) {
                            // 服务异常
                            videoFailed = true;
                            Log.e("RequestId", e.getRequestId());
                            Log.e("ErrorCode", e.getErrorCode());
                            Log.e("HostId", e.getHostId());
                            Log.e("RawMessage", e.getRawMessage());
                        }

                        // The thumbnail upload runs whatever the video result was; its errors are
                        // only logged and leave picpath unchanged.
                        String objectKeyPic = picSign + "_pic.png";
                        // A 320x240 micro thumbnail goes through ImageUtil.comp and is then
                        // encoded as JPEG at quality 100 for upload under the _pic.png key.
                        Bitmap img = ImageUtil.comp(getVideoThumbnail(_videoPath, 320, 240, MediaStore.Video.Thumbnails.MICRO_KIND));
                        if(img != null){
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] uploadData = baos.toByteArray();
                            PutObjectRequest putPic = new PutObjectRequest(testBucket, objectKeyPic, uploadData);
                            try {
                                PutObjectResult putPicResult= oss.putObject(putPic);
                                picpath = endpoint + "/" + testBucket + "/" + objectKeyPic;
                                Log.e("picpath--->>", picpath);
                                Log.d("PutObject", "UploadSuccess");
                                Log.d("ETag", putPicResult.getETag());
                                Log.d("RequestId", putPicResult.getRequestId());

                            } catch (ClientException e) {
                                // 本地异常如网络异常等
                                e.printStackTrace();
                            } catch (ServiceException e) {
                                // 服务异常
                                Log.e("RequestId", e.getRequestId());
                                Log.e("ErrorCode", e.getErrorCode());
                                Log.e("HostId", e.getHostId());
                                Log.e("RawMessage", e.getRawMessage());
                            }
                        }
                    }

                    // The result goes to mHandler, so the dialog, the toasts and the follow-up
                    // request run on the main thread.
                    Message msg = new Message();
                    msg.what = videoFailed ? 2 : 1;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }else if(!_edittextStr.equals("") && _edittextStr.length() != 0){
            // Text-only branch: it shows the same progress dialog and posts at once, with no
            // upload, so videoPath and picpath keep whatever they held before.
            progressDialog = ProgressDialog.show(VideoActivity.this, "", getResources().getString(R.id.mycenter_head_account_num), true);
            btnbool = false;
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }else{
            // Nothing to send, so the send button is re-enabled.
            btnbool = true;
        }
    }

    /**
     * Runs on the main thread. Case 1 posts the content, and case 2 reports a failed video upload.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // && binds tighter than ||, so either an uploaded video URL or non-empty text
                    // is enough to post.
                    if(videoPath != null && !videoPath.equals("") || (!edittextStr.equals("") && edittextStr.length() != 0)){
                        HashMap<String, Object> eParam = new HashMap<>();
                        eParam.put("uid", Constant.UID);
                        eParam.put("token", DisplayUtil.token);
                        eParam.put("bid", DisplayUtil.bid);
                        eParam.put("content", edittextStr);
                        // link is always empty, and video and videopic carry the URLs set by the
                        // upload thread, or null/empty when nothing was uploaded.
                        eParam.put("link", "");
                        eParam.put("video", videoPath);
                        eParam.put("videopic", picpath);
                        eParam.put("versioncode", Constant.VERSIONCODE);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("request", "ADDSUN");
                        map.put("param", eParam);
                        String jsonOut = JsonHelper.toJson(map);
                        final OSSPrivateDataTask ossPrivateDataTask = new OSSPrivateDataTask("",null,null,jsonOut);
                        ossPrivateDataTask.execute(new TaskCallback() {
                            @Override
                            public void onSucceed() {
                                // Both outcomes dismiss the dialog, show a toast and finish the
                                // screen, so btnbool is not reset on this path.
                                if(progressDialog != null){
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // Code 1000 means success, as in getData; any other code shows the
                                // failure message.
                                if(ossPrivateDataTask.code == 1000){
                                    Toast.makeText(VideoActivity.this, getResources().getString(R.id.my_order_lay), Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(VideoActivity.this, getResources().getString(R.id.my_order_img), Toast.LENGTH_SHORT).show();
                                }
                                finish();
                            }

                            @Override
                            public void onFailed() {
                                if(progressDialog != null){
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                Toast.makeText(VideoActivity.this, getResources().getString(R.id.my_order_img), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }else{
                        // Nothing to post is reported as a failure and the screen closes.
                        if(progressDialog != null){
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Toast.makeText(VideoActivity.this, getResources().getString(R.id.my_order_img), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    break;
                // The video upload failed: the screen stays open and sending is re-enabled for a
                // retry.
                case 2:
                    if(progressDialog != null){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(VideoActivity.this, getResources().getString(R.id.my_order_img), Toast.LENGTH_SHORT).show();
                    btnbool = true;
                    break;
            }
        }

    };

}
