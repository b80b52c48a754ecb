/*
 * Shows a pageable list of entries from the crowdList endpoint under an image banner from
 * getIndexImgList, and opens RaiseInfoActivity for a tapped banner image or list item. onCreate
 * requests page 1 with size 10, and initEvent loads the banner and watches for the scroll view
 * reaching the bottom. isFirstLoad acts as a gate: the bottom listener sends a request only while
 * it is true and clears it, and onFinish sets it again, so scrolling starts one request at a time.
 * setData moves the page counter on only after a full page, merges new items into jsonArrayList
 * while skipping ones equal to items already there, and rebuilds the list adapter. Network
 * callbacks reach the views through runOnUiThread.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.SmallRaiseLvAdapter;
import com.fenvavia.batougongyi.utils.BannerImageLoad;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SmallRaiseActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private Banner banner;
    private LoadmoreScrollView loadmoreScrollView;
    private ListViewForScrollView lv;
    private SmallRaiseLvAdapter adapter;
    /**
     * Every entry currently shown; item clicks index into it by list position.
     */
    private JSONArray jsonArrayList = new JSONArray();
    private TextView smallSubmit;
    private String token;
    /**
     * Next page number for the bottom-of-scroll request; setData advances it.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Scratch flag for the duplicate check in setData, reset after each new item.
     */
    private boolean isSame = false;
    /**
     * Gate for scroll-triggered loads: true means no list request is running. setData also reads
     * it to decide whether to reset page.
     */
    private boolean isFirstLoad = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_raise);

        SharedPreferences tokenSp = getSharedPreferences("token", MODE_PRIVATE);
        this.token = tokenSp.getString("token","");

        initView();
        // Same values as the initial page and size fields, sent as strings.
        loadSmallRaiseList("1", "10");
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        back = findViewById(R.id.small_raise_back);
        banner = findViewById(R.id.small_raise_banner);
        loadmoreScrollView = findViewById(R.id.small_raise_refresh);
        loadmoreScrollView.smoothScrollTo(0,0);
        lv = findViewById(R.id.small_raise_lv);
        smallSubmit = findViewById(R.id.small_raise_submit);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        smallSubmit.setOnClickListener(this);
        loadSmallRaiseBanner();
        loadmoreScrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // scrollview滑动到底部时，isBottom为true
                if (isBottom && isFirstLoad) {
                    //加载下一页
                    isFirstLoad = false;
                    // Uses page as setData last left it.
                    loadSmallRaiseList(String.valueOf(page), String.valueOf(size));

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.small_raise_back:
                finish();
                break;
            case R.id.small_raise_submit:
                startActivity(new Intent(SmallRaiseActivity.this, InitiatedRaiseActivity.class));
                break;
        }
    }

    private void loadSmallRaiseBanner() {
        try {
            // The banner request sends an empty JSON object and the token header.
            OkGo.<String>post("https://www.app-server.example/btgyh/mvcrowd/getIndexImgList")
                    .headers("token", token)
                    .upJson("{}")
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(final Response<String> response) {
                            if (response.isSuccessful()) {
                                String body = response.body();
                                HashMap<String, Object> stringObjectHashMap = JSON.parseObject(body, HashMap.class);
                                String responseCode = (String) stringObjectHashMap.get("responseCode");
                                if (responseCode.equals("1000")) {
                                    final JSONArray indexImgList = (JSONArray) stringObjectHashMap.get("indexImgList");
                                    final ArrayList<String> images = new ArrayList<>();
                                    for (int i = 0; i < indexImgList.size(); i++) {
                                        String crowdImg = ((JSONObject) indexImgList.get(i)).getString("crowdImg");
                                        // Each entry's crowdImg is a server-relative path, so it
                                        // is prefixed with the base URL.
                                        images.add("https://www.app-server.example" + crowdImg);
                                    }
                                    playImages(images);
                                    // The listener keeps a reference to indexImgList, so a click
                                    // position maps to the same entry's crowdId. Only crowdId is
                                    // passed here, while list clicks pass more fields.
                                    banner.setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            int crowdId = ((JSONObject) indexImgList.get(position)).getIntValue("crowdId");
                                            Intent intent = new Intent(SmallRaiseActivity.this, RaiseInfoActivity.class);
                                            intent.putExtra("crowdId",crowdId);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void playImages(final ArrayList<String> images) {
        // A null or empty list shows the static main_picture background instead of starting the
        // banner.
        if (images != null && images.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BannerImageLoad bil = new BannerImageLoad();
                    banner.setImageLoader(bil);
                    banner.setImages(images);
                    banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                    // Each image stays 2000 ms before auto-play moves to the next one.
                    banner.setDelayTime(2000);
                    banner.isAutoPlay(true);
                    banner.setBannerAnimation(Transformer.DepthPage);
                    banner.setIndicatorGravity(BannerConfig.CENTER);
                    // Called after the images and style are set.
                    banner.start();
                }
            });
        } else {
            banner.setBackgroundResource(R.drawable.main_picture);
        }

    }

    private void loadSmallRaiseList(String page, String size) {
        // page and size go into the JSON body as strings.
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("page", page);
        requestParams.put("size", size);
        JSONObject jsonObject = new JSONObject(requestParams);

        try {
            OkGo.<String>post("https://www.app-server.example/btgyh/mvcrowd/crowdList")
                    .headers("token",token)
                    .upJson(jsonObject.toString())
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()) {
                                String body = response.body();
                                HashMap<String, Object> stringObjectHashMap = JSON.parseObject(body, HashMap.class);
                                String responseCode = (String) stringObjectHashMap.get("responseCode");
                                if (responseCode.equals("1000")) {
                                    JSONArray crowdList = (JSONArray) stringObjectHashMap.get("crowdList");
                                    setData(crowdList);
                                }
                            }
                        }

                        //请求结束（成功或失败）后都可以再加载下一页
                        @Override
                        public void onFinish() {
                            // Reopening the gate here lets the bottom listener send the next
                            // request even when the response had no usable list.
                            isFirstLoad = true;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked example: the first load runs with isFirstLoad true, so page is reset to 1 and a
     * 10-item response moves it to 2. Scrolling to the bottom then asks for page 2 with
     * isFirstLoad false. If that page holds 7 items, page stays 2, so the next bottom request asks
     * for page 2 again and the duplicate check drops the repeated items.
     */
    private void setData(final JSONArray jsonArray) {
        if (isFirstLoad) {
            page = 1;
        }
        // Ten or more items counts as a full page, so another page may follow. A shorter page
        // leaves the counter where it is.
        if (jsonArray != null && jsonArray.size() >= 10) {
            page++;
        }

        if (jsonArray != null) {
            if (jsonArray.size() >= 0) {
                // The first non-null response becomes the list itself, and the adapter is built
                // over it.
                if (adapter == null) {
                    jsonArrayList = jsonArray;
                    adapter = new SmallRaiseLvAdapter(SmallRaiseActivity.this, jsonArray);
                } else {
                    // 只追加列表中还没有的条目
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject newItem = (JSONObject) jsonArray.get(i);
                        for (int j = 0; j < jsonArrayList.size(); j++) {
                            JSONObject jsonObject = (JSONObject) jsonArrayList.get(j);
                            // Compares the objects by their contents, so an item sent again in a
                            // repeated page is not added twice. The check is a nested scan over
                            // every item already held.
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

                    // Rebuilds the adapter over the merged list on the UI thread and reopens the
                    // scroll gate.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new SmallRaiseLvAdapter(SmallRaiseActivity.this, jsonArrayList);
                        }
                    });

                }
            } else {
                jsonArrayList = jsonArray;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Attaching the adapter again makes the ListView show the rebuilt or first
                    // adapter.
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set on every setData call, replacing the previous listener. The fields are read
                // from jsonArrayList at click time, so positions match the merged list.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int crowdId = ((JSONObject) jsonArrayList.get(position)).getIntValue("crowdId");
                        String crowdName = ((JSONObject) jsonArrayList.get(position)).getString("crowdName");
                        String crowdText = ((JSONObject) jsonArrayList.get(position)).getString("crowdText");
                        int crowdState = ((JSONObject) jsonArrayList.get(position)).getIntValue("crowdState");
                        // crowdPics is server-relative and gets the base URL prefix before being
                        // passed on.
                        String crowdPics = "https://www.app-server.example" + ((JSONObject) jsonArrayList.get(position)).getString("crowdPics");
                        Intent intent = new Intent(SmallRaiseActivity.this, RaiseInfoActivity.class);
                        intent.putExtra("crowdId", crowdId);
                        intent.putExtra("crowdState", crowdState);
                        intent.putExtra("crowdName", crowdName);
                        intent.putExtra("crowdText", crowdText);
                        intent.putExtra("crowdPics", crowdPics);
                        startActivity(intent);
                    }
                });
                // adapter is still null when no response has yet delivered a non-null list.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }
}
