/*
 * Lists volunteer projects under an image banner and loads both from the server, sending the saved
 * token as a header. loadBanner fills the banner from "indexImgList" and opens
 * VolunteerCallInfoActivity when a slide is tapped. loadGyzzList fetches pages of "projectLIst"
 * and hands them to setListData, which merges each page into jsonList and rebinds the list.
 * Scrolling to the bottom requests the next page. The isFirstLoad flag, shared by the scroll
 * listener, onFinish and setListData, blocks overlapping page requests and decides whether the
 * page counter is reset.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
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
import com.fenvavia.batougongyi.adapter.VolunteerCallLvAdapter;
import com.fenvavia.batougongyi.utils.GlideImageLoader;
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

public class VollenterCallActivity extends AppCompatActivity {


    /**
     * True when no scroll-triggered page request is running: the scroll listener clears it before
     * loading, and onFinish sets it again. setListData also reads it to decide whether to reset
     * page.
     */
    private boolean isFirstLoad = true;
    private ImageView back;
    private Banner banner;

    /**
     * Full image URLs for the banner, in the same order as the entries of indexImgList, so one
     * banner position indexes both lists.
     */
    private ArrayList<String> bannerList;

    private ListViewForScrollView volunteerCallLv;

    private String token;
    private VolunteerCallLvAdapter adapter;

    private LoadmoreScrollView scrollView;
    /**
     * The next page to request; it starts at 1 and advances only when a full page of 10 items
     * comes back.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Scratch flag for the duplicate check in setListData, reset to false after each new item.
     */
    private boolean isSame = false;
    /**
     * All projects shown so far; both the list adapter and the item click handler index into this
     * array.
     */
    private JSONArray jsonList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vollenter_call);

        SharedPreferences tokenSp = getSharedPreferences("token", Context.MODE_PRIVATE);
        token = tokenSp.getString("token", "");

        initView();
        // The first page is requested directly with page "1" and size "10" while isFirstLoad is
        // still true, so setListData treats it as a fresh load.
        loadGyzzList("1", "10");
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void initView() {

        back = findViewById(R.id.volunteer_call_back);
        banner = findViewById(R.id.volunteer_call_banner);
        volunteerCallLv = findViewById(R.id.volunteer_call_lv);
        scrollView = findViewById(R.id.volunteer_call_load);
        scrollView.smoothScrollTo(0, 0);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VollenterCallActivity.this.finish();
            }
        });

        // The banner is requested once, here; the list is loaded by a separate request, so either
        // response may arrive first.
        loadBanner();

        //上拉加载
        scrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // Both conditions are needed: isFirstLoad is false while a page request runs, so
                // repeated bottom events during a slow response start no second request.
                if (isBottom && isFirstLoad) {
                    isFirstLoad = false;
                    // Sends the current page with the fixed size of 10; for example, after a full
                    // first page this requests page 2.
                    loadGyzzList(String.valueOf(page), String.valueOf(size));
                }
            }
        });
    }

    public void playImages(final ArrayList<String> images) {

        // A null or empty list leaves the banner unstarted and shows the main_picture drawable
        // instead.
        if (images != null && images.size() > 0) {
            // runOnUiThread runs the action at once when it is called on the UI thread and queues
            // it otherwise, so playImages works from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //设置图片加载器
                    banner.setImageLoader(new GlideImageLoader());
                    //设置图片集合
                    banner.setImages(images);
                    //设置指示器样式
                    banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                    //设置轮播时间
                    banner.setDelayTime(2000);
                    //设置自动轮播
                    banner.isAutoPlay(true);
                    //设置banner动画效果
                    banner.setBannerAnimation(Transformer.DepthPage);
                    //设置指示器位置（当banner模式中有指示器时）
                    banner.setIndicatorGravity(BannerConfig.CENTER);
                    //banner设置方法全部调用完毕时最后调用
                    banner.start();
                }
            });

        } else {
            banner.setBackgroundResource(R.drawable.main_picture);
        }


    }

    //设置轮播
    private void loadBanner() {

        try {
            PostRequest<String> request = OkGo.<String>post("https://www.charity-platform.example/btgyh/mvproject/volunteerImgList")
                    .tag(this)
                    .headers("token", token);
            // Posts an empty JSON object as the body; the token header is the only input.
            request.upJson("{}").execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()) {
                        final String data = response.body();

                        HashMap hashMap = JSON.parseObject(data, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        // Any other response code leaves the banner unset and shows no message.
                        if (responseCode.equals("1000")) {

                            final JSONArray imgList = (JSONArray) hashMap.get("indexImgList");
                            bannerList = new ArrayList<>();
                            for (int i = 0; i < imgList.size(); i++) {

                                String noticeImg = ((JSONObject) imgList.get(i)).getString("projectPic");
                                // Each projectPic is a path relative to the server host, so the
                                // host is prefixed to build a URL that can be loaded.
                                bannerList.add("https://www.charity-platform.example" + noticeImg);
                            }
                            playImages(bannerList);
                            // The listener captures imgList, so a tap at banner position 0 reads
                            // the first entry of this response and passes its fields to the detail
                            // screen as extras.
                            banner.setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    int projectId = ((JSONObject) imgList.get(position)).getIntValue("projectId");
                                    int stateId = ((JSONObject) imgList.get(position)).getIntValue("stateId");
                                    String startTime = (String) ((JSONObject) imgList.get(position)).get("startTime");
                                    String endTime = (String) ((JSONObject) imgList.get(position)).get("endTime");
                                    String projectName = (String) ((JSONObject) imgList.get(position)).get("projectName");
                                    String projcetAddress = (String) ((JSONObject) imgList.get(position)).get("projcetAddress");

                                    Intent intent = new Intent(VollenterCallActivity.this, VolunteerCallInfoActivity.class);
                                    intent.putExtra("projectId", projectId);
                                    intent.putExtra("startTime", startTime);
                                    intent.putExtra("stateId", stateId);
                                    intent.putExtra("endTime", endTime);
                                    intent.putExtra("projectName", projectName);
                                    intent.putExtra("projcetAddress", projcetAddress);
                                    startActivity(intent);
                                }
                            });
                        }

                    }
                }
            });
        } catch (Exception e) {
        }
    }

    //志愿者列表
    private void loadGyzzList(String page, String size) {

        // page and size are sent as strings in the JSON body.
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", size);
        JSONObject jsonObject = new JSONObject(params);
        try {
            PostRequest<String> request = OkGo.<String>post("https://www.charity-platform.example/btgyh/mvproject/volunteerList")
                    .tag(this)
                    .headers("token", token);
            request.upJson(jsonObject.toString()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()) {
                        String data = response.body();
                        HashMap hashMap = JSON.parseObject(data, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        if (responseCode.equals("1000")) {

                            // Reads the array under the key "projectLIst", spelled exactly this
                            // way. A missing key gives null, and setListData then does nothing.
                            JSONArray jsonArray = (JSONArray) hashMap.get("projectLIst");
                            setListData(jsonArray);
                        }

                    }
                }

                // OkGo calls onFinish after both success and error, so a failed page request also
                // re-enables loading on scroll.
                @Override
                public void onFinish() {
                    //请求结束（成功或失败）后允许再次上拉加载
                    isFirstLoad = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //展示所有的志愿者列表
    public void setListData(JSONArray jsonArray) {

        //是否是第一次加载，刷新页面
        if (isFirstLoad) {
            // A response that arrives while isFirstLoad is true, as the one requested from
            // onCreate does, resets page to 1 before the count below.
            page = 1;
        }
        //返回满一页时页码+1
        if (jsonArray != null && jsonArray.size() >= 10) {
            page++;
        }

        if (jsonArray != null) {
            if (jsonArray.size() >= 0) {

                // The first array becomes jsonList itself and backs a new adapter; each later
                // array is merged into it.
                if (adapter == null) {
                    jsonList = jsonArray;
                    adapter = new VolunteerCallLvAdapter(this, jsonArray);
                } else {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject newItem = (JSONObject) jsonArray.get(i);
                        // A linear scan compares items with JSONObject.equals, which compares
                        // their entries, so a page fetched again adds only items not yet shown. If
                        // the same 7 items return, nothing is appended.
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
                    // Rebuilds the adapter over the merged jsonList on the UI thread and sets
                    // isFirstLoad back to true. This action is queued before the rebinding below,
                    // so setAdapter receives the new adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new VolunteerCallLvAdapter(VollenterCallActivity.this, jsonList);
                        }
                    });
                }

            } else {
                jsonList = jsonArray;
            }
            //填充页面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Binding the adapter again makes the list show the whole of jsonList each
                    // time a page arrives.
                    volunteerCallLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //列表点击事件
                    volunteerCallLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                            // For the first page, the adapter and jsonList share one array, and
                            // later adapters are built over jsonList, so a position indexes the
                            // item shown. projectId and stateId go as int extras and the dates,
                            // name and projcetAddress as strings, the same set the banner tap
                            // sends.
                            int projectId = ((JSONObject) jsonList.get(position)).getIntValue("projectId");
                            int stateId = ((JSONObject) jsonList.get(position)).getIntValue("stateId");
                            String startTime = (String) ((JSONObject) jsonList.get(position)).get("startTime");
                            String endTime = (String) ((JSONObject) jsonList.get(position)).get("endTime");
                            String projectName = (String) ((JSONObject) jsonList.get(position)).get("projectName");
                            String projcetAddress = (String) ((JSONObject) jsonList.get(position)).get("projcetAddress");

                            Intent intent = new Intent(VollenterCallActivity.this, VolunteerCallInfoActivity.class);
                            intent.putExtra("projectId", projectId);
                            intent.putExtra("startTime", startTime);
                            intent.putExtra("stateId", stateId);
                            intent.putExtra("endTime", endTime);
                            intent.putExtra("projectName", projectName);
                            intent.putExtra("projcetAddress", projcetAddress);
                            startActivity(intent);
                        }
                    });
                }
            });

        }
    }
}
