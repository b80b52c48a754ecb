/*
 * Shows the wish list together with its per-state counts, a category picker and a search box. The
 * data comes from WashActivityPresnterImpl, which calls back into listData for list pages,
 * setNumber for counts and setLbName for categories. onCreate binds the views, asks for
 * categories, loads page 1 and wires the listeners; onStart refreshes the counts and categories
 * whenever the screen becomes visible. Reaching the bottom of the LoadmoreScrollView requests the
 * next page. isFirstLoad acts as a pending-request guard: it is cleared when a load-more starts
 * and set again once a page has been merged, so only one load-more request runs at a time.
 */
package com.fenvavia.batougongyi.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.LbGridViewAdapter;
import com.fenvavia.batougongyi.adapter.WashListViewAdapter;
import com.fenvavia.batougongyi.presenters.presenter_impl.WashActivityPresnterImpl;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadMoreSwipeRefreshView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;

import java.util.ArrayList;

/**
 * 心愿列表
 */

public class WashActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreSwipeRefreshView.OnLoadMoreListener {

    private ListViewForScrollView lv;
    private ImageView back;
    private LoadmoreScrollView refreshLayout;
    private TextView search;
    private EditText editText;
    /**
     * The presenter receives this activity twice. It reports its results through the public
     * methods listData, setNumber and setLbName.
     */
    private WashActivityPresnterImpl washActivityPresnter = new WashActivityPresnterImpl(this, this);
    private LinearLayout sendWash;
    private LinearLayout sortWash;
    private LinearLayout nearbyWash;
    private TextView allCount;
    private TextView allCountText;
    private TextView waitToTake;
    private TextView successToTake;
    private TextView finishToTake;
    private TextView waitToTakeText;
    private TextView successToTakeText;
    private TextView finishText;
    /**
     * Backs the list view. onItemClick looks rows up in it by position.
     */
    private JSONArray jsonDataList = new JSONArray();
    private WashListViewAdapter adapter;
    private Intent countIntent;
    /**
     * Category records from setLbName. The strings array holds their loveName values in the same
     * order.
     */
    private JSONArray lbArray = new JSONArray();
    private static final String WISH_CATEGRAY = "categray";
    private static final String WISH_SEARCH = "search";
    /**
     * page is the next page number requested on scroll-to-bottom, and size is fixed at 10 items
     * per page.
     */
    private int page = 1;
    private int size = 10;
    /**
     * A scratch flag for the duplicate check in listData, reset to false after each incoming item.
     */
    private boolean isSame = false;
    private static final String SUNCCESS_TAKE = "successTake";
    private static final String FINISH_TAKE = "finishTake";
    /**
     * Stays null until setLbName has run, so SendWashActivity can receive a null "categray" extra.
     */
    private String[] strings;
    private int count = 0;
    private boolean isLogin;
    /**
     * true means no load-more request is pending.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash);
        isLogin = getSharedPreferences("isLogin", MODE_PRIVATE).getBoolean("isLogin", false);
        initView();
        washActivityPresnter.loadLbList();
        // showLoadProgress clears the list and requests page 1.
        showLoadProgress();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isLogin = getSharedPreferences("isLogin", MODE_PRIVATE).getBoolean("isLogin", false);
        // Runs on every return to this screen, so counts changed by other screens are shown.
        washActivityPresnter.loadWashNumber();
        washActivityPresnter.loadLbList();
    }

    private void initView() {
        lv = (ListViewForScrollView) findViewById(R.id.wash_rv);
        refreshLayout = (LoadmoreScrollView) findViewById(R.id.wash_smart_refresh);
        // Starts the scroll view at the top.
        refreshLayout.smoothScrollTo(0, 0);
        back = (ImageView) findViewById(R.id.wash_back);
        //搜索按钮
        search = (TextView) findViewById(R.id.wash_bt_search);
        //输入框
        editText = (EditText) findViewById(R.id.wash_editText);
        //发布心愿
        sendWash = (LinearLayout) findViewById(R.id.send_wash_ll);
        //心愿类别
        sortWash = (LinearLayout) findViewById(R.id.wash_leibie_ll);
        //附近心愿
        nearbyWash = (LinearLayout) findViewById(R.id.nearby_wash_ll);
        //心愿总数
        allCount = (TextView) findViewById(R.id.wish_all_count);
        allCountText = (TextView) findViewById(R.id.wish_all_count_text);
        waitToTake = (TextView) findViewById(R.id.wait_to_take);
        successToTake = (TextView) findViewById(R.id.success_to_take);
        finishToTake = (TextView) findViewById(R.id.finish);
        waitToTakeText = (TextView) findViewById(R.id.wait_to_take_text);
        successToTakeText = (TextView) findViewById(R.id.success_to_take_text);
        finishText = (TextView) findViewById(R.id.finish_text);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        lv.setOnItemClickListener(this);
        search.setOnClickListener(this);
        sendWash.setOnClickListener(this);
        sortWash.setOnClickListener(this);
        nearbyWash.setOnClickListener(this);
        allCount.setOnClickListener(this);
        successToTake.setOnClickListener(this);
        successToTakeText.setOnClickListener(this);
        finishToTake.setOnClickListener(this);
        finishText.setOnClickListener(this);
        waitToTake.setOnClickListener(this);
        waitToTakeText.setOnClickListener(this);
        washActivityPresnter.loadWashNumber();
        washActivityPresnter.loadLbList();
        allCount.setOnClickListener(this);
        allCountText.setOnClickListener(this);
        refreshLayout.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // Only the bottom edge triggers a load. loadMoreListData ignores the event while a
                // request is pending.
                if (isBottom) {
                    loadMoreListData();
                }
            }
        });
    }

    private void loadMoreListData() {
        if (isFirstLoad) {
            // The flag is cleared before the request is sent, so repeated bottom events do not
            // fire a second request.
            isFirstLoad = false;
            washActivityPresnter.loadListData(String.valueOf(page), String.valueOf(size));
        }
    }

    public void listData(JSONArray washArray) {
        // Example: the first response, with isFirstLoad true, resets page to 1, and a full page of
        // 10 items bumps it to 2. A later load-more response of 10 bumps page to 3, while a
        // response of 4 leaves it at 2, so the next scroll refetches page 2 and the duplicate
        // check drops the repeated items.
        if (isFirstLoad) {
            page = 1;
        }
        if (washArray != null && washArray.size() >= 10) {
            page++;
        }
        if (washArray != null) {
            if (washArray.size() >= 0) {
                // The first response becomes the backing list itself, so showLoadProgress's
                // clear() also empties the adapter's data.
                if (adapter == null) {
                    jsonDataList = washArray;
                    adapter = new WashListViewAdapter(this, washArray);
                } else {
                    //先遍历对比是否有重复项
                    for (int i = 0; i < washArray.size(); i++) {
                        // JSONObject equality compares every key and value, so a row is skipped
                        // only when all its fields match a row already shown. Each new item is
                        // compared against the whole list.
                        JSONObject newItem = (JSONObject) washArray.get(i);
                        for (int j = 0; j < jsonDataList.size(); j++) {
                            JSONObject jsonObject = (JSONObject) jsonDataList.get(j);
                            //若有重复的，标记为重复
                            if (jsonObject.equals(newItem)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {//若没有重复记录
                            jsonDataList.add(newItem);
                        }
                        isSame = false;
                    }
                    // The adapter is rebuilt over the merged list, and setting isFirstLoad back to
                    // true allows the next load-more.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new WashListViewAdapter(WashActivity.this, jsonDataList);
                        }
                    });
                }
            } else {
                jsonDataList = washArray;
            }
            lv.setAdapter(adapter);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Refreshes the list from whatever adapter the field holds when this runnable
                    // executes.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * numList is read as index 0 waiting to be claimed, 1 claimed, 2 finished and 3 total, so it
     * needs at least four entries or get throws. The count screens open only after this first
     * runs, because the click handler checks countIntent for null.
     */
    public void setNumber(final ArrayList<Integer> numList) {
        countIntent = new Intent(this, WishAllCountActivity.class);
        countIntent.putExtra("待认领", numList.get(0));
        countIntent.putExtra("已完成", numList.get(2));
        countIntent.putExtra("已认领", numList.get(1));
        countIntent.putExtra("总数", numList.get(3));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < numList.size(); i++) {
                    waitToTake.setText(numList.get(0).toString());
                    successToTake.setText(numList.get(1).toString());
                    finishToTake.setText(numList.get(2).toString());
                    allCountText.setText(numList.get(3).toString());
                }
            }
        });
    }

    /**
     * Keeps the category records for the picker dialog and copies each loveName into strings at
     * the same index.
     */
    public void setLbName(JSONArray jsonArray) {
        lbArray = jsonArray;
        strings = new String[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++) {
            String loveName = ((JSONObject) jsonArray.get(i)).getString("loveName");
            strings[i] = loveName;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wash_back:
                // Hides the soft keyboard before leaving so it does not stay open over the
                // previous screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
                break;
            case R.id.wash_bt_search:
                final String contentString = editText.getText().toString();
                // A non-empty query opens WashSameSortListActivity with type "search" and the
                // typed text as "key". An empty query only shows a toast.
                if (!TextUtils.isEmpty(contentString)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(WashActivity.this, WashSameSortListActivity.class);
                            intent.putExtra("type", WISH_SEARCH);
                            intent.putExtra("key", contentString);
                            startActivity(intent);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WashActivity.this, "请输入正确的类别名称", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.wish_all_count_text:
            case R.id.wish_all_count:
                if (countIntent != null)
                    startActivity(countIntent);
                break;

            case R.id.finish:
            case R.id.finish_text:
                Intent finishIntent = new Intent(this, WishNextInfoActivity.class);
                finishIntent.putExtra("flag", FINISH_TAKE);
                startActivity(finishIntent);
                break;
            case R.id.wait_to_take:
            case R.id.wait_to_take_text:
                // Tapping the waiting-to-claim count reloads this list from page 1 instead of
                // opening another screen.
                showLoadProgress();
                break;
            case R.id.success_to_take:
            case R.id.success_to_take_text:
                Intent successIntent = new Intent(this, WishNextInfoActivity.class);
                successIntent.putExtra("flag", SUNCCESS_TAKE);
                startActivity(successIntent);
                break;
            case R.id.send_wash_ll:
                // Logged-in users get the category names for the new wish. Anyone else is sent to
                // LoginActivity.
                if (isLogin) {
                    Intent intent = new Intent(this, SendWashActivity.class);
                    intent.putExtra("categray", strings);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.wash_leibie_ll:
                // The picker opens only after at least one category has arrived.
                if (lbArray != null && lbArray.size() > 0) {
                    showLbList(lbArray);
                }
                break;
            case R.id.nearby_wash_ll:
                startActivity(new Intent(this, NearbyWishActivity.class));
                break;
        }
    }


    private void showLoadProgress() {
        // If a load-more is pending, isFirstLoad stays false, so listData keeps the old page
        // counter for this reload.
        jsonDataList.clear();
        washActivityPresnter.loadListData("1", "10");
    }

    private void showLbList(JSONArray jsonArray) {
        View view = LayoutInflater.from(this).inflate(R.layout.lb_dialog_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.lb_dialog_grid);
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        LbGridViewAdapter lbGridViewAdapter = new LbGridViewAdapter(this, jsonArray);
        gridView.setAdapter(lbGridViewAdapter);
        alertDialog.show();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WashActivity.this, WashSameSortListActivity.class);
                intent.putExtra("type", WISH_CATEGRAY);
                // The grid position indexes strings, which setLbName filled from the same category
                // array the adapter shows.
                intent.putExtra("loveName", strings[position]);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        // The window layout is set after show(); the width is fixed at 800 pixels and the height
        // follows the grid content.
        alertDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // wishId must arrive as a JSON integer for this cast to succeed. wishPic is a
        // server-relative path, and the site host is prepended to it below.
        int wishId = (Integer) ((JSONObject) jsonDataList.get(position)).get("wishId");
        String washId = String.valueOf(wishId);
        String wishName = ((JSONObject) jsonDataList.get(position)).get("wishName").toString();
        String wishDesc = ((JSONObject) jsonDataList.get(position)).get("wishDesc").toString();
        /**
         * 图片
         */
        String wishPic = "https://www.charity-portal.example" + ((JSONObject) jsonDataList.get(position)).get("wishPic").toString();
        Intent intent = new Intent(this, WashListInfoActivity.class);
        intent.putExtra("wishId", washId);
        intent.putExtra("wishName", wishName);
        intent.putExtra("wishDesc", wishDesc);
        intent.putExtra("wishPic", wishPic);
        startActivity(intent);
    }


    @Override
    public void onLoadMore() {
        if (isFirstLoad) {
            page = 1;
        }
    }
}
