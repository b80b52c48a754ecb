/*
 * Shows a banner of notice images above a paged list of notices. Tapping a banner image or a list
 * row opens ZyzcInfoActivity with "who" set to "school" plus that notice's fields. The list is
 * requested with page "1" and size "10" from both onCreate and onStart, so a first launch sends it
 * twice, and later pages are requested when the scroll view reports the bottom. setData advances
 * the page counter, merges each response into jsonArrayList while skipping records equal to ones
 * already held, and rebinds the list. The banner is loaded once from initEvent. isFirstLoad is
 * cleared when a scroll load is sent and set again by the append branch of setData, which blocks
 * further scroll loads in between.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.GySchoolLvAdapter;
import com.fenvavia.batougongyi.utils.BannerImageLoad;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GySchoolActivity extends AppCompatActivity implements View.OnClickListener {

    private String token;
    private ImageView back;
    private Banner banner;
    /**
     * Absolute image addresses for the banner, rebuilt on each successful banner response in the
     * same order as the server's image list.
     */
    private ArrayList<String> bannerList;
    private ListViewForScrollView gySchoolLv;
    private GySchoolLvAdapter adapter;
    private LoadmoreScrollView scrollView;
    /**
     * Notices behind the list; after the first response it is the array the adapter was built on,
     * and item clicks index it by position.
     */
    private JSONArray jsonArrayList = new JSONArray();
    /**
     * Page to request on the next bottom scroll; it is raised only when a response carries at
     * least 10 notices.
     */
    private int page = 1;
    private int size = 10;
    private boolean isSame = false;
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gy_school);
        SharedPreferences spf = getSharedPreferences("token", MODE_PRIVATE);
        token = spf.getString("token", "");
        initView();
        loadGyzzList("1", "10");
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including right after onCreate; once an adapter exists, the
        // duplicate check in setData absorbs the repeated first page.
        loadGyzzList("1", "10");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.gy_school_back);
        banner = (Banner) findViewById(R.id.gy_school_banner);
        scrollView = (LoadmoreScrollView) findViewById(R.id.gy_school_refresh);
        scrollView.smoothScrollTo(0, 0);
        gySchoolLv = (ListViewForScrollView) findViewById(R.id.gy_school_lv);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        // The banner is fetched once here, while onStart reloads the list each time.
        loadBanner();
        scrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // Loads only when the view reports the bottom and no scroll load is waiting for
                // the append branch of setData.
                if (isBottom) {
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        loadGyzzList(String.valueOf(page), String.valueOf(size));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gy_school_back:
                finish();
                break;
        }
    }

    public void playImages(final ArrayList<String> images) {
        // A null or empty list leaves the banner unconfigured and sets a static drawable
        // background instead.
        if (images != null && images.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BannerImageLoad bil = new BannerImageLoad();
                    banner.setImageLoader(bil);
                    banner.setImages(images);
                    banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                    // Slides advance every 2000 ms with the depth-page transition and a centred
                    // circle indicator.
                    banner.setDelayTime(2000);
                    banner.isAutoPlay(true);
                    banner.setBannerAnimation(Transformer.DepthPage);
                    banner.setIndicatorGravity(BannerConfig.CENTER);
                    banner.start();
                }
            });
        } else {
            banner.setBackgroundResource(R.drawable.main_picture);
        }

    }

    private void loadBanner() {
        try {
            PostRequest request = OkGo.post("https://www.charity-server.example/btgyh/mvntice/getStudentImgList")
                    .tag(this)
                    .headers("token", token)
                    .upJson("{}")
                    ;
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()) {
                        String resultJson = response.body();
                        HashMap<String, Object> objectHashMap = JSON.parseObject(resultJson, HashMap.class);
                        String responseCode = (String) objectHashMap.get("responseCode");
                        if (responseCode.equals("1000")) {
                            final JSONArray imgList = (JSONArray) objectHashMap.get("ImgList");
                            bannerList = new ArrayList<String>();
                            for (int i = 0; i < imgList.size(); i++) {
                                String noticeImg = ((JSONObject) imgList.get(i)).getString("noticeImg");
                                // Each image path is made absolute by prefixing the server origin,
                                // so each bannerList index matches the same imgList index.
                                bannerList.add("https://www.charity-server.example" + noticeImg);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playImages(bannerList);
                                }
                            });
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Banner positions index imgList directly, which holds because
                                    // bannerList was filled one-to-one in the same order. The
                                    // noticePiclist extra is taken from noticeImg here, while list
                                    // clicks read a noticePiclist field.
                                    banner.setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            int noticeId = ((JSONObject) imgList.get(position)).getIntValue("noticeId");
                                            String noticeTitle = ((JSONObject) imgList.get(position)).getString("noticeTitle");
                                            String noticeLead = ((JSONObject) imgList.get(position)).getString("noticeLead");
                                            String noticePiclist = ((JSONObject) imgList.get(position)).getString("noticeImg");
                                            Intent intent = new Intent(GySchoolActivity.this, ZyzcInfoActivity.class);
                                            intent.putExtra("who", "school");
                                            intent.putExtra("noticeId", noticeId);
                                            intent.putExtra("noticeTitle", noticeTitle);
                                            intent.putExtra("noticeLead", noticeLead);
                                            intent.putExtra("noticePiclist", noticePiclist);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });

                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void loadGyzzList(String page, String size) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Page and size are sent as strings, for example page "2" and size "10" on the first
        // scroll load after a full first page.
        hashMap.put("page", page);
        hashMap.put("size", size);
        JSONObject jsonObject = new JSONObject(hashMap);
        try {
            PostRequest request = OkGo.post("https://www.charity-server.example/btgyh/mvntice/studentNotice")
                    .tag(this)
                    .headers("token", token)
                    .upJson(jsonObject.toString());
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()) {
                        String resultJson = response.body();
                        HashMap<String, Object> objectHashMap = JSON.parseObject(resultJson, HashMap.class);
                        String responseCode = (String) objectHashMap.get("responseCode");
                        // Any responseCode other than "1000", or an unsuccessful response, leaves
                        // the list, page and isFirstLoad unchanged.
                        if (responseCode.equals("1000")) {
                            JSONArray jsonArray = (JSONArray) objectHashMap.get("list");
                            setData(jsonArray);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(JSONArray jsonArray) {
        // Responses that arrive while isFirstLoad is true, such as those from onCreate and
        // onStart, reset the page to 1; a scroll-triggered response keeps the advanced page.
        if (isFirstLoad) {
            page = 1;
        }
        // Example: page 1 returns 10 notices, so page becomes 2. If page 2 then returns 7, page
        // stays 2, so the next scroll requests page 2 again and the duplicate check below drops
        // the 7 already held.
        if (jsonArray != null && jsonArray.size() >= 10) {
            page += 1;
        }
        if (jsonArray != null) {
            if (jsonArray.size() >= 0) {
                if (adapter == null) {
                    // The first batch becomes the backing array and is shared with the adapter, so
                    // rows and item clicks index the same records.
                    jsonArrayList = jsonArray;
                    adapter = new GySchoolLvAdapter(this, jsonArray);
                } else {
                    // append only notices not already in the list
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject newItem = (JSONObject) jsonArray.get(i);
                        // Linear scan with JSONObject.equals for each new notice; the shared
                        // isSame flag is cleared after each one.
                        for (int j = 0; j < jsonArrayList.size(); j++) {
                            JSONObject jsonObject = (JSONObject) jsonArrayList.get(j);
                            if (jsonObject.equals(newItem)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {
                            jsonArrayList.add(newItem);
                        }
                        isSame = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reopens the scroll gate and builds a fresh adapter over the merged
                            // array. The runnable queued next binds it, because runOnUiThread
                            // keeps the order in which runnables are issued.
                            isFirstLoad = true;
                            adapter = new GySchoolLvAdapter(GySchoolActivity.this, jsonArrayList);
                        }
                    });
                }
            } else {
                jsonArrayList = jsonArray;
            }
            // Runs only when the response had a list; a missing list leaves the current binding in
            // place.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gySchoolLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // The item click listener is set again on every "1000" response, even one without a list,
        // and reads jsonArrayList at the clicked position.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gySchoolLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int noticeId = ((JSONObject) jsonArrayList.get(position)).getIntValue("noticeId");
                        String noticeTitle = ((JSONObject) jsonArrayList.get(position)).getString("noticeTitle");
                        String noticeLead = ((JSONObject) jsonArrayList.get(position)).getString("noticeLead");
                        String noticePiclist = ((JSONObject) jsonArrayList.get(position)).getString("noticePiclist");
                        Intent intent = new Intent(GySchoolActivity.this, ZyzcInfoActivity.class);
                        intent.putExtra("who", "school");
                        intent.putExtra("noticeId", noticeId);
                        intent.putExtra("noticeTitle", noticeTitle);
                        intent.putExtra("noticeLead", noticeLead);
                        intent.putExtra("noticePiclist", noticePiclist);
                        startActivity(intent);
                    }
                });
            }
        });
    }

}
