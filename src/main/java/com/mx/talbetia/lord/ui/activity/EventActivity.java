/*
 * Shows a single event. The list header holds the event's title, time, picture and text, the list
 * itself shows the event's goods, and three buttons go back, open customer service or share.
 * onCreate reads the "id" extra, builds the views in init and sends a GETACT request. The success
 * callback fills the header from the returned map, binds EventGoodsAdapter to the map's "good"
 * list, and prepares the share text, picture and link that the share button later hands to
 * ShareUtil. Until a success with code 1000 arrives, the share fields keep their empty starting
 * values.
 */
package com.mx.talbetia.lord.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.EventGoodsAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetEventDetailedTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.weltatix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class EventActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout left_return_btn;
    private String id;


    private View event_detail_headlan_lay;
    private TextView shareButton;

    private TextView kefuButton;

    private ListView event_goods_List;


    private ImageView icon;

    private TextView title_name;
    private TextView the_title;
    private TextView content;
    private TextView time;
    private TextView title;
    private TextView the_line;
    private TextView event_goods_title;


    private View event_layout;

    private View top;
    private EventGoodsAdapter eventGoodsAdapter;

    /**
     * Map from the latest code-1000 response; the header is filled from its "title", "addtime",
     * "picture" and "info" keys.
     */
    private LinkedHashTreeMap<String, Object> event_detailed = null;
    /**
     * Taken from the "good" value of event_detailed; it stays as it was when that map is null or
     * empty.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> event_list = null;

    /**
     * Filled in the success callback. The content is the info text, cut to 30 characters plus
     * "..." when longer. The picture falls back to Database.MYLOG, and the url is
     * HttpURL.HTTP_LOGIN9 followed by the user id.
     */
    private String mShareContent = "";
    private String mSharePicurl = "";
    private String mShareUrl = "";

    /**
     * The header view is added before any adapter is set, so it sits above the goods rows. The two
     * bottom buttons get their backgrounds from gg_an_1.png and gg_an_2.png through
     * ServiceDialog.setSDCardBitmap.
     */
    private void init() {
        event_layout = findViewById(R.string.failure);

        top = findViewById(cn.sharesdk.R.string.instapaper_email);
        top.setBackgroundColor(HomeActivity.TITLE_COLOR);
        left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
        left_return_btn.setVisibility(View.VISIBLE);
        the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(getResources().getString(R.id.detail_price));
        title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
        title_name.setVisibility(View.GONE);

        left_return_btn.setOnClickListener(this);

        event_detail_headlan_lay = getLayoutInflater().inflate(R.layout.event_detail_headlan_lay,
                null);
        title = (TextView) event_detail_headlan_lay.findViewById(R.string.toast_reminder_colourful3);
        time = (TextView) event_detail_headlan_lay.findViewById(R.string.toast_reminder_colourful4);
        icon = (ImageView) event_detail_headlan_lay.findViewById(R.string.toast_reminder_colourful5);
        content = (TextView) event_detail_headlan_lay.findViewById(R.string.version_update);
        the_line = (TextView) event_detail_headlan_lay.findViewById(R.string.determine);
        event_goods_title = (TextView) event_detail_headlan_lay.findViewById(R.string.nex_again_say);
        event_goods_List = (ListView) findViewById(R.string.toast_reminder_colourful2);
        event_goods_List.addHeaderView(event_detail_headlan_lay);
        kefuButton = (TextView) findViewById(R.string.nohave_goods);
        shareButton = (TextView) findViewById(R.string.toast_reminder_colourful);

        kefuButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        event_layout.setBackgroundColor(Database.colorvalue_background_main);
        time.setTextColor(Database.colorvalue_default_maintone);

        ServiceDialog.setSDCardBitmap(kefuButton, "gg_an_1.png", EventActivity.this);
        ServiceDialog.setSDCardBitmap(shareButton, "gg_an_2.png", EventActivity.this);

    }


    /**
     * Loads url into imageView with the application's shared image loader and options. scaleType
     * is applied again at each loading stage, so the view keeps it whether loading starts, fails,
     * completes or is cancelled; adjusting view bounds is turned on only on completion and off on
     * cancel.
     */
    private void setPicture(String url, ImageView imageView, final ImageView.ScaleType scaleType) {
        ImageLoadingListener listener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    imageView.setScaleType(scaleType);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    imageView.setScaleType(scaleType);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(scaleType);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    imageView.setAdjustViewBounds(false);
                    imageView.setScaleType(scaleType);
                }
            }

        };

        MyApplication.getInstance().imageLoader.displayImage(url, imageView,
                MyApplication.getInstance().options, listener);
    }

    /**
     * Wraps id, uid and versioncode under request name GETACT and runs the task over event_layout.
     * Only code 1000 changes the screen; any other success code leaves it as it was.
     */
    public void getEventDetailed(final String id, final String uid, String url,
                                 String action) {
        HashMap<String, String> dataMap = new HashMap<String, String>();

        dataMap.put("id", id);
        dataMap.put("uid", uid);
        dataMap.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("request", "GETACT");
        map.put("param", dataMap);
        final String input = JsonHelper.toJson(map);

        final GetEventDetailedTask getEventDetailedTask = new GetEventDetailedTask(
                url, this, (ViewGroup) event_layout, input);
        getEventDetailedTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                if (getEventDetailedTask.code == 1000) {
                    // Each field below checks the map again on its own, so a null or empty
                    // response leaves title, time and text as they were, while setPicture still
                    // runs with an empty url.
                    event_detailed = getEventDetailedTask.event_detailed;
                    if (event_detailed == null || event_detailed.size() == 0
                            || event_detailed.equals("")) {

                    } else {
                        event_list = (ArrayList<LinkedHashTreeMap<String, Object>>) event_detailed.get("good");
                    }

                    // The separator line and the goods heading are shown only when the event has
                    // at least one item.
                    if (event_list == null || event_list.size() == 0 || event_list.equals("")) {
                        the_line.setVisibility(View.GONE);
                        event_goods_title.setVisibility(View.GONE);
                    } else {
                        the_line.setVisibility(View.VISIBLE);
                        event_goods_title.setVisibility(View.VISIBLE);
                    }

                    // The adapter is made once over event_list; a later success only notifies it.
                    if (eventGoodsAdapter == null) {
                        eventGoodsAdapter = new EventGoodsAdapter(EventActivity.this, event_list);
                        event_goods_List.setAdapter(eventGoodsAdapter);
                    } else {
                        eventGoodsAdapter.notifyDataSetChanged();
                    }


                    if (event_detailed == null || event_detailed.size() == 0 || event_detailed.get("title")
                            == null ||
                        event_detailed.get("title").toString().length() == 0) {

                    } else {
                        title.setText(TextViewUtil.StringFilter(event_detailed.get("title").toString()));
                    }

                    if (event_detailed == null || event_detailed.size() == 0 || event_detailed.get("addtime")
                            == null ||
                            event_detailed.get("addtime").toString().length() == 0) {

                    } else {
                        time.setText(event_detailed.get("addtime").toString());
                    }

                    String picture = "";
                    if (event_detailed == null || event_detailed.size() == 0 || event_detailed.get("picture")
                            == null ||
                            event_detailed.get("picture").toString().length() == 0) {

                    } else {
                        picture = event_detailed.get("picture").toString();
                        mSharePicurl = event_detailed.get("picture").toString();

                    }

                    // Runs on every code-1000 response, with an empty string when no picture was
                    // sent.
                    setPicture(picture, icon, ImageView.ScaleType.FIT_CENTER);


                    if (event_detailed == null || event_detailed.size() == 0 || event_detailed.get("info")
                            == null ||
                            event_detailed.get("info").toString().length() == 0) {
                        mShareContent = "";
                    } else {
                        content.setText(TextViewUtil.StringFilter(event_detailed.get("info").toString()));
                        // Example: an info text of 45 characters shares its first 30 characters
                        // followed by "...", while one of 30 or fewer is shared whole.
                        if (event_detailed.get("info").toString().length() > 30) {
                            mShareContent = event_detailed.get("info").toString().substring(0, 30) + "...";
                        } else {
                            mShareContent = event_detailed.get("info").toString();
                        }
                    }


                    // Rebuilt on each success from the current Constant.UID.
                    mShareUrl = HttpURL.HTTP_LOGIN9 + Constant.UID;
                    // With no picture in the response, the share image falls back to
                    // Database.MYLOG instead of staying empty.
                    if (picture == null || picture.equals("")) {
                        mSharePicurl = Database.MYLOG;
                    }


                }
            }

            @Override
            public void onFailed() {
                // A failure changes no fields, so the header and share values keep whatever they
                // held before.
                Toast.makeText(EventActivity.this,
                        getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.sharesdk.R.string.baidutieba_client_inavailable:// 左侧返回;
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            case R.string.nohave_goods:// 客服热线;
                ServiceDialog.ButtonClickZoomInAnimation(kefuButton, 0.75f);
                // Reads the stored "phone" setting, which is an empty string when none is stored,
                // and opens the customer service dialog with it and the "address" entry of
                // Database.SERVICE_MAP.
                String phone = PreferenceHelper.getMyPreference().getSetting()
                        .getString("phone", "");
                ServiceDialog.CustomerServiceDialog(EventActivity.this, phone, Database.SERVICE_MAP.get("address"));
                break;

            case R.string.toast_reminder_colourful:// 分享;
                ServiceDialog.ButtonClickZoomInAnimation(shareButton, 0.75f);
                // Passes whatever the share fields hold at the time of the tap; before the first
                // successful response they are empty strings.
                ShareUtil.initOnekeyShare(EventActivity.this, mShareContent, mSharePicurl, mShareUrl);
                break;
            default:
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail);

        // Sent as it is in the request; the value is null when the extra is missing.
        id = getIntent().getStringExtra("id");
        init();
        getEventDetailed(id, Constant.UID, "", "");
    }
}
