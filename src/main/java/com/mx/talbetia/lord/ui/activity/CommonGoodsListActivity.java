/*
 * Shows a paged goods list opened in one of three modes, chosen by the integer "from" intent
 * extra: 0 lists a category (cid), 1 lists a search (wd) and 2 lists an attribute filter (attr).
 * onCreate clears the three static Database lists, reads the mode, builds the views and starts the
 * first request for that mode. A scroll listener then asks for the next page whenever scrolling
 * stops with the last row in view. Each of the three request methods wraps its parameters in a
 * JSON envelope with its own request name and runs a task; the task's callback binds a
 * DoubleGoodsAdapter to the matching Database list on the first success and only refreshes it
 * after that. The flags has_goods and task_start are shared by the listener and the callbacks:
 * they stop paging once the end is reached and keep just one request running at a time.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.DoubleGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAttrListTask;
import com.mx.talbetia.lord.network.task.GetSearchListTask;
import com.mx.talbetia.lord.network.task.GetTypeGoodsListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.weltatix.R;

import java.util.HashMap;

public class CommonGoodsListActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout left_return_btn;

    private LinearLayout loading_lay;

    private View view_layout;

    private View top;

    private ListView goods_listView;
    private Button no_goods;
    private View view_loading;
    private TextView noGoods;
    private DoubleGoodsAdapter goodsAdapter;


    private TextView title_name;
    private TextView the_title;
    /**
     * Only the key that matches the mode is read in initview; the other two stay null for the life
     * of the screen.
     */
    private String cid;
    private String wd;
    private String name;
    private String attr;
    /**
     * Set to false when a request answers with code 1001; while it is false the scroll listener
     * asks for no more pages.
     */
    private boolean has_goods;
    /**
     * True from the start of a request until its callback runs, on success or on failure, so the
     * scroll listener never starts a second request while one is running.
     */
    private boolean task_start;

    /**
     * Mode 2, the attribute list, is also handled; the value comes from the intent in onCreate,
     * before initview reads it.
     */
    int from; //0:从分类进入, 1:从搜索进入

    /**
     * Must run after from is set, because the mode decides which intent extras are read. It also
     * adds the loading footer, whose children loading_lay and noGoods are shown and hidden by the
     * request callbacks.
     */
    private void initview() {
        view_layout = findViewById(R.string.download_the_update);
        view_layout.setBackgroundColor(Database.colorvalue_background_main);
        top = findViewById(cn.sharesdk.R.string.pinterest_client_inavailable);
        top.setBackgroundColor(HomeActivity.TITLE_COLOR);
        left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.baidutieba_client_inavailable);
        left_return_btn.setVisibility(View.VISIBLE);
        the_title = (TextView) findViewById(com.mx.mellevex.R.id.the_title);
        the_title.setVisibility(View.VISIBLE);
        title_name = (TextView) findViewById(com.mx.mellevex.R.id.title_name);
        title_name.setVisibility(View.GONE);


        // Search mode takes a fixed title from resources, while modes 0 and 2 take the title from
        // the "name" extra; any other value of from leaves name null, and that null is set as the
        // title.
        if (from == 1) {
            name = getResources().getString(R.id.bottom_lay);
            wd = getIntent().getStringExtra("wd");
        } else if (from == 0) {
            name = getIntent().getStringExtra("name");
            cid = getIntent().getStringExtra("cid");
        } else if (from == 2) {
            name = getIntent().getStringExtra("name");
            attr = getIntent().getStringExtra("attr");
        }
        the_title.setText(name);

        goods_listView = (ListView) findViewById(R.string.installation_failed);
        no_goods = (Button) findViewById(R.string.download_complete);

        // The footer is inflated with no parent and added before any adapter is set, so it stays
        // below the goods rows to hold the loading and end-of-list messages.
        view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading.findViewById(R.string.latest_announcement);
        noGoods = (TextView) view_loading.findViewById(R.string.select_recharge_amount);
        goods_listView.addFooterView(view_loading);

        left_return_btn.setOnClickListener(this);
    }


    /**
     * Sends a GATTR request. id is "0" for the first load, or the id of the last loaded item when
     * paging with action "DOWN". uid is always Constant.UID here, while the other two request
     * methods take it as an argument. The first load passes the root view as viewGroup and paging
     * passes null.
     */
    public void getAttrGoodsList(final String id,  String attr, final String action,
                                 String url, ViewGroup viewGroup) {
        HashMap<String, String> dataMap = new HashMap<String, String>();

        dataMap.put("attr", attr);
        dataMap.put("id", id);
        dataMap.put("uid", Constant.UID);
        dataMap.put("action", action);
        dataMap.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("request", "GATTR");
        map.put("param", dataMap);
        // The envelope has the form {"request":"GATTR","param":{attr, id, uid, action,
        // versioncode}}; the other two methods use the same form with their own request name and
        // keys.
        final String input = JsonHelper.toJson(map);

        final GetAttrListTask getGoodsListTask = new GetAttrListTask(url, this,
                viewGroup, input);

        getGoodsListTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Cleared before the code is checked, so scrolling can start a new request
                // whatever the code was.
                task_start = false;
                loading_lay.setVisibility(View.GONE);
                if (getGoodsListTask.code == 1000) {
                    // The first success creates the adapter over Database.ATTR_LIST. Later pages
                    // reuse it: they only notify it and scroll 90 pixels over 500 ms so the new
                    // rows come up into view.
                    if (goodsAdapter == null) {
                        goodsAdapter = new DoubleGoodsAdapter(CommonGoodsListActivity.this,
                                Database.ATTR_LIST);
                        goods_listView.setAdapter(goodsAdapter);
                    } else {
                        goodsAdapter.notifyDataSetChanged();
                        goods_listView.smoothScrollBy(90, 500);
                    }
                } else if (getGoodsListTask.code == 1001) {
                    has_goods = false;
                    Toast.makeText(CommonGoodsListActivity.this,
                            getResources().getString(R.id.home_page), Toast.LENGTH_SHORT).show();
                    if (Database.ATTR_LIST == null) {
                        no_goods.setVisibility(View.VISIBLE);
                    }
                    noGoods.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed() {
                // A failure clears task_start but leaves has_goods as it was, so scrolling to the
                // end again retries the same page.
                task_start = false;
                loading_lay.setVisibility(View.GONE);
                Toast.makeText(CommonGoodsListActivity.this,
                        getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as getAttrGoodsList, but with request name GSEARCH, the search word wd and
     * Database.SEARCH_LIST.
     */
    public void getSearchGoodsList(final String id,  String wd, final String uid,final String action,
                                   String url, ViewGroup viewGroup) {
        HashMap<String, String> dataMap = new HashMap<String, String>();

        dataMap.put("id", id);
        dataMap.put("wd", wd);
        dataMap.put("uid", uid);
        dataMap.put("action", action);
        dataMap.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("request", "GSEARCH");
        map.put("param", dataMap);
        final String input = JsonHelper.toJson(map);

        final GetSearchListTask getGoodsListTask = new GetSearchListTask(url, this,
                viewGroup, input);
        getGoodsListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                task_start = false;
                loading_lay.setVisibility(View.GONE);
                if (getGoodsListTask.code == 1000) {
                    if (goodsAdapter == null) {
                        goodsAdapter = new DoubleGoodsAdapter(CommonGoodsListActivity.this,
                                Database.SEARCH_LIST);
                        goods_listView.setAdapter(goodsAdapter);
                    } else {
                        goodsAdapter.notifyDataSetChanged();
                        goods_listView.smoothScrollBy(90, 500);
                    }
                } else if (getGoodsListTask.code == 1001) {
                    has_goods = false;
                    Toast.makeText(CommonGoodsListActivity.this,
                            getResources().getString(R.id.home_page), Toast.LENGTH_SHORT).show();
                    if (Database.SEARCH_LIST == null) {
                        no_goods.setVisibility(View.VISIBLE);
                    }
                    noGoods.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed() {
                task_start = false;
                loading_lay.setVisibility(View.GONE);
                Toast.makeText(CommonGoodsListActivity.this,
                        getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Same flow again, with request name GCATE, the category id cid and Database.TYPE_GOODS_LIST;
     * unlike the other two methods, code 1001 shows no toast here.
     */
    public void getTypeGoodsList(final String id, String cid, final String uid,final String action,
                                 String url, ViewGroup viewGroup) {
        HashMap<String, String> dataMap = new HashMap<String, String>();

        dataMap.put("id", id);
        dataMap.put("cid", cid);
        dataMap.put("uid", uid);
        dataMap.put("action", action);
        dataMap.put("versioncode", Constant.VERSIONCODE);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("request", "GCATE");
        map.put("param", dataMap);
        final String input = JsonHelper.toJson(map);

        final GetTypeGoodsListTask getGoodsListTask = new GetTypeGoodsListTask(url, this,
                viewGroup, input);
        getGoodsListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                task_start = false;
                loading_lay.setVisibility(View.GONE);
                if (getGoodsListTask.code == 1000) {
                    if (goodsAdapter == null) {
                        goodsAdapter = new DoubleGoodsAdapter(CommonGoodsListActivity.this,
                                Database.TYPE_GOODS_LIST);
                        goods_listView.setAdapter(goodsAdapter);
                    } else {
                        goodsAdapter.notifyDataSetChanged();
                        goods_listView.smoothScrollBy(90, 500);
                    }
                } else if (getGoodsListTask.code == 1001) {
                    has_goods = false;
                    if (Database.TYPE_GOODS_LIST == null) {
                        no_goods.setVisibility(View.VISIBLE);
                    }
                    noGoods.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed() {
                task_start = false;
                loading_lay.setVisibility(View.GONE);
                Toast.makeText(CommonGoodsListActivity.this,
                        getResources().getString(R.id.event_layout), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is given this listener, in initview.
        switch (v.getId()) {
            case cn.sharesdk.R.string.baidutieba_client_inavailable:// 左侧返回;
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            default:
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_goods_lay);
        // A missing extra gives 0, the category mode.
        from = getIntent().getIntExtra("from", 0);
        // These lists are static and shared between screens. Clearing them before the first
        // request means the size checks and null checks below see nothing left over from an
        // earlier screen.
        Database.TYPE_GOODS_LIST = null;
        Database.SEARCH_LIST = null;
        Database.ATTR_LIST = null;
        has_goods = true;
        task_start = false;
        initview();
        goods_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer view, so this fires only when scrolling has stopped
                // with the footer row visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (has_goods && !task_start) {
                        if (from == 0) {
                            // A list of fewer than 10 items is treated as the whole result and no
                            // next page is asked for. Otherwise the id of the last item goes out
                            // with action "DOWN"; for example, 12 items whose last id is "57" send
                            // id "57".
                            if (Database.TYPE_GOODS_LIST != null && Database.TYPE_GOODS_LIST.size() >= 10) {
                                loading_lay.setVisibility(View.VISIBLE);
                                goods_listView.smoothScrollBy(90, 500);
                                task_start = true;
                                // Paging calls pass null for both url and view group; the first
                                // load in onCreate passes an empty url and the root view instead.
                                getTypeGoodsList(Database.TYPE_GOODS_LIST.get(Database.TYPE_GOODS_LIST.size() - 1).
                                                get("id").toString(), cid,
                                                Constant.UID, "DOWN",
                                        null, null);
                            }

                        } else if (from == 1) {
                            if (Database.SEARCH_LIST != null && Database.SEARCH_LIST.size() >= 10 ) {
                                loading_lay.setVisibility(View.VISIBLE);
                                goods_listView.smoothScrollBy(90, 500);
                                task_start = true;
                                getSearchGoodsList(Database.SEARCH_LIST.get(Database.SEARCH_LIST.size() - 1).
                                                get("id").toString(), wd,
                                                Constant.UID, "DOWN",
                                        null, null);
                            }

                        } else if (from == 2) {
                            if (Database.ATTR_LIST != null && Database.ATTR_LIST.size() >= 10 ) {
                                loading_lay.setVisibility(View.VISIBLE);
                                goods_listView.smoothScrollBy(90, 500);
                                task_start = true;
                                getAttrGoodsList(Database.ATTR_LIST.get(Database.ATTR_LIST.size() - 1).
                                                get("id").toString(), attr,
                                        "DOWN",
                                        null, null);
                            }
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        // task_start is set first, so a scroll before the reply arrives cannot start a second
        // request. The category mode sends an empty id, while search and attribute modes send "0".
        if (from == 0) {
            task_start = true ;
            getTypeGoodsList("", cid,
                    Constant.UID, "",
                    "", (ViewGroup) findViewById(R.string.download_the_update));
        } else if (from == 1) {
            task_start = true ;
            getSearchGoodsList("0", wd,
                    Constant.UID, "",
                    "", (ViewGroup) findViewById(R.string.download_the_update));
        } else if (from == 2) {
            task_start = true ;
            getAttrGoodsList("0", attr, "",
                "", (ViewGroup) findViewById(R.string.download_the_update));
        }
    }



}
