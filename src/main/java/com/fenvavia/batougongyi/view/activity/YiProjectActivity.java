/*
 * Shows a list of projects under a picture carousel, loads more rows when the scroll view reaches
 * its bottom, and opens a project's detail screen when a row or a carousel picture is tapped. The
 * presenter fetches data and calls back into loadBanner and setListData, which may run off the UI
 * thread, so every view change is posted with runOnUiThread. jsonList and bannerList hold the rows
 * currently shown, and taps read their extras from them by position. The isFirstLoad flag and the
 * page counter work together so that only one load-more request is pending at a time.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.YiProjectLvAdapter;
import com.fenvavia.batougongyi.presenters.presenter_impl.YiProjectPresenterImpl;
import com.fenvavia.batougongyi.utils.BannerImageLoad;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

public class YiProjectActivity extends AppCompatActivity implements View.OnClickListener,OnBannerListener {
    private ImageView back;         // 返回上一层
    private TextView sendPro;       // 发布项目
    private ListViewForScrollView lv;     // ListView 控件

    private LoadmoreScrollView scrollView;  // ScrollView控件

    private Banner banner;

    private YiProjectLvAdapter adapter; // Adapter


    /**
     * Rows behind the list; item clicks index into it by the clicked position, so it must stay in
     * step with what the adapter shows.
     */
    private JSONArray jsonList = new JSONArray();
    /**
     * Last carousel data from loadBanner; OnBannerClick reads the tapped entry by the carousel
     * position.
     */
    private JSONArray bannerList = new JSONArray();
    /**
     * Built with the activity as both arguments; initView replaces it with a fresh instance before
     * any request is sent.
     */
    private YiProjectPresenterImpl presenter = new YiProjectPresenterImpl(this, this);


    /**
     * True when no load-more is pending; the bottom-scroll listener clears it before requesting a
     * page, and the merge branch of setListData sets it back, which gates further requests.
     */
    private boolean isFirstLoad = true;     // 首次加载和加载更多标识
    /**
     * Next page to request on load-more; setListData resets it to 1 for a fresh load and advances
     * it only after a full page.
     */
    private int page = 1;                   // 加载更多页数
    private int size = 10;                  // 每页条数
    /**
     * Scratch flag for the duplicate check in setListData; it is reset after each incoming row so
     * one match does not affect the next row.
     */
    private boolean isSame = false;

    /**
     * Read only in onCreate, so the publish button keeps this value until the activity is created
     * again.
     */
    private boolean isLogin;    // 判断是否登陆


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_project);
        SharedPreferences isLoginSp = getSharedPreferences("isLogin", MODE_PRIVATE);
        isLogin = isLoginSp.getBoolean("isLogin", false);
        initView();     // 初始化控件
        // On the first launch onStart also requests page 1 right after this, so two page-1
        // responses arrive and the second goes through the duplicate check in setListData.
        presenter.loadListData("1", "10");     // 加载列表数据
        initEvent();    // 加载事件

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Empties the shown rows so that page 1, reloaded below, is shown from scratch each time
        // the screen becomes visible again.
        jsonList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        presenter.loadListData("1", "10");
    }

    private void initView() {
        back            = (ImageView) findViewById(R.id.yi_project_back);
        sendPro         = (TextView) findViewById(R.id.yi_project_send_pro);
        lv              = (ListViewForScrollView) findViewById(R.id.yi_project_lv);
        scrollView      = (LoadmoreScrollView) findViewById(R.id.yi_project_scrollView);
        scrollView.smoothScrollTo(0,0);
        banner          = (Banner) findViewById(R.id.yi_project_banner);
        // 加载轮播图片
        presenter = new YiProjectPresenterImpl(this, this);
        presenter.loadBannerImages();

    }

    private void initEvent() {
        back.setOnClickListener(this);
        sendPro.setOnClickListener(this);

        // 给Banner添加监听事件
        banner.setOnBannerListener(this);

        // 滑动到底部监听事件
        scrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // isFirstLoad acts as a lock here, so repeated bottom events while a request is
                // pending send nothing.
                if (isBottom) {
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        presenter.loadListData(String.valueOf(page), String.valueOf(size));
                    }
                }
            }
        });
    }

    /**
     * Called by the presenter with the carousel projects; a null array leaves bannerList unchanged
     * and falls through to the fallback picture.
     */
    public void loadBanner(JSONArray imageArray) {
        final ArrayList<String> images = new ArrayList<>();
        if (imageArray != null) {
            bannerList = imageArray;
            for (int i = 0; i < imageArray.size(); i++) {
                // Each entry's projectPic is a path appended to a fixed server prefix to form the
                // full picture address handed to the Banner.
                String image = imageArray.getJSONObject(i).getString("projectPic");
                images.add("https://www.project-server.example" + image);
            }
        }

        // With at least one picture the Banner is configured and started on the UI thread;
        // otherwise the fallback drawable is set as its background.
        if (images != null && images.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 创建图片加载器
                    BannerImageLoad bil = new BannerImageLoad();
                    banner.setImageLoader(bil);
                    // 设置图片加载地址
                    banner.setImages(images);
                    // 设置内置样式
                    banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                    // 设置轮播时间
                    banner.setDelayTime(2000);
                    // 设置自动轮播
                    banner.isAutoPlay(true);
                    // 设置动画效果
                    banner.setBannerAnimation(Transformer.DepthPage);
                    // 设置指示器位置
                    banner.setIndicatorGravity(BannerConfig.CENTER);
                    banner.start();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.setBackgroundResource(R.drawable.main_picture);
                }
            });
        }
    }

    /**
     * Called by the presenter with one page of rows. The first call creates the adapter over the
     * incoming array, and later calls merge new rows into jsonList. Each call then attaches the
     * adapter and a click listener on the UI thread.
     */
    public void setListData(final JSONArray jsonArray) {
        // A fresh load from onCreate or onStart arrives with isFirstLoad still true, so paging
        // restarts at 1; a load-more response arrives with it false and keeps the current page.
        if (isFirstLoad) {
            page = 1;
        }
        // Only a full page of 10 or more rows moves to the next page. For example, page 1
        // returning 10 rows sets page to 2; if page 2 then returns 4 rows, page stays 2 and the
        // next bottom scroll asks for page 2 again, whose repeated rows the duplicate check drops.
        if (jsonArray != null && jsonArray.size() >= 10) {
            page++;
        }
        if (jsonArray != null) {
            if (jsonArray.size() >= 0) {
                if (adapter == null) {
                    // On the first response jsonList becomes the incoming array itself, so the
                    // adapter and jsonList share one array.
                    jsonList =jsonArray;
                    adapter = new YiProjectLvAdapter(this, jsonArray);
                } else {
                    // Appends each incoming row unless an equal JSONObject is already in jsonList,
                    // comparing every new row against every held row.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject newItem = (JSONObject) jsonArray.get(i);
                        for (int j = 0; j < jsonList.size(); j++) {
                            JSONObject jsonObject = (JSONObject) jsonList.get(j);
                            if (jsonObject.equals(newItem)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {
                            jsonList.add(newItem);
                        }
                        isSame = false;
                    }

                    // Rebuilding the adapter and reopening the load-more gate are posted before
                    // the setAdapter runnable below, so that runnable attaches the rebuilt
                    // adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new YiProjectLvAdapter(YiProjectActivity.this, jsonList);
                        }
                    });

                }

            }else {
                jsonList =jsonArray;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

            // The listener reads jsonList at click time, so it always uses the rows as last
            // merged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            final String projectId = ((JSONObject) jsonList.get(position)).getString("projectId");
                            final String stateId = ((JSONObject) jsonList.get(position)).getString("stateId");
                            final String startTime = (String) ((JSONObject) jsonList.get(position)).get("startTime");
                            final String endTime = (String) ((JSONObject) jsonList.get(position)).get("endTime");
                            final String projectName = (String) ((JSONObject) jsonList.get(position)).get("projectName");
                            // The stored picture path is turned into a full address with the same
                            // server prefix that the carousel uses.
                            final String projectPic = "https://www.project-server.example" + (String) ((JSONObject) jsonList.get(position)).get("projectPic");
                            final String projcetAddress = (String) ((JSONObject) jsonList.get(position)).get("projcetAddress");
                            // projectTypeId is cast to Integer, so a value parsed as another type
                            // would throw ClassCastException here.
                            final Integer projectTypeId = (Integer) ((JSONObject) jsonList.get(position)).get("projectTypeId");

                            YiProjectActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(YiProjectActivity.this,ProjectListInfoActivity.class);
                                    intent.putExtra("projectId", projectId);
                                    intent.putExtra("stateId", stateId);
                                    intent.putExtra("startTime", startTime);
                                    intent.putExtra("projectTypeId", projectTypeId);
                                    intent.putExtra("endTime", endTime);
                                    intent.putExtra("projectPic", projectPic);
                                    intent.putExtra("projectName", projectName);
                                    intent.putExtra("projcetAddress", projcetAddress);
                                    YiProjectActivity.this.startActivity(intent);
                                }
                            });
                        }
                    });
                }
            });

        }
    }


    /**
     * Back closes the screen. Publish opens the send screen only when the login flag read at
     * creation is true, and otherwise opens the login screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yi_project_back:              // 返回
                finish();
                break;
            case R.id.yi_project_send_pro:          // 发布项目
                if (isLogin) {
                    startActivity(new Intent(this, SendYiProjectActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Passes the tapped carousel project to the detail screen with the same extras that a list row
     * click sends.
     */
    @Override
    public void OnBannerClick(int position) {
        final String projectId = ((JSONObject) bannerList.get(position)).getString("projectId");
        final String stateId = ((JSONObject) bannerList.get(position)).getString("stateId");
        final String startTime = (String) ((JSONObject) bannerList.get(position)).get("startTime");
        final String endTime = (String) ((JSONObject) bannerList.get(position)).get("endTime");
        final String releaseTime = (String) ((JSONObject) bannerList.get(position)).get("releaseTime");
        final String projectName = (String) ((JSONObject) bannerList.get(position)).get("projectName");
        final String projcetAddress = (String) ((JSONObject) bannerList.get(position)).get("projcetAddress");
        final String projectPic = "https://www.project-server.example" + (String) ((JSONObject) bannerList.get(position)).get("projectPic");
        final Integer projectTypeId = (Integer) ((JSONObject) bannerList.get(position)).get("projectTypeId");

        Intent intent = new Intent(this, ProjectListInfoActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("stateId", stateId);
        intent.putExtra("startTime", startTime);
        intent.putExtra("projectTypeId", projectTypeId);
        intent.putExtra("endTime", endTime);
        intent.putExtra("projectPic", projectPic);
        intent.putExtra("projectName", projectName);
        intent.putExtra("projcetAddress", projcetAddress);

        startActivity(intent);
    }
}
