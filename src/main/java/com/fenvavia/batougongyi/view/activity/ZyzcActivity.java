/*
 * Shows a scrolling page of policy notices: an image carousel filled from one endpoint and a paged
 * list filled from another. Both requests send the saved token as a header, parse the JSON reply
 * into a map, and act only when responseCode is "1000". List pages go from loadGyzzList into
 * setData, which merges new items into jsonArrayList, moves the page counter forward, and binds
 * the adapter on the UI thread. Scrolling to the bottom asks for the next page, and the
 * isFirstLoad flag controls when that can happen. Tapping a carousel image or a list row opens
 * ZyzcInfoActivity with that notice's id, title, lead and image as extras.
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
import com.fenvavia.batougongyi.adapter.ZyzcZcAdapter;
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

public class ZyzcActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private LoadmoreScrollView scrollView;
    private TextView zc;
    private TextView zyProject;
    private Banner banner;
    private ListViewForScrollView zyzcLv;
    private ArrayList<String> bannerList;
    private String token;

    /**
     * Notices behind the list and the row-click lookups. After the first response it is the same
     * array the adapter was built over, and later pages are merged into it.
     */
    private JSONArray jsonArrayList = new JSONArray();

    /**
     * Next page to request on scroll. A run might go: the onCreate load resets it to 1 and a full
     * reply makes it 2; a scroll load then skips the reset, so another full reply makes it 3.
     */
    private int page = 1;
    private int size = 10;
    private ZyzcZcAdapter adapter;
    /**
     * Scratch flag for the duplicate scan in setData, set back to false after each incoming item.
     */
    private boolean isSame = false;
    /**
     * Lets one scroll-triggered load through. The scroll listener clears it before loading, and
     * setData's merge path sets it back to true on the UI thread. While it is true, setData resets
     * page to 1 before counting.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zyzc);
        // The token defaults to the empty string when none is stored, and that value is still sent
        // as the header on both requests.
        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        initView();
        // onStart also runs right after onCreate, so page 1 is requested twice at launch. The
        // duplicate scan in setData keeps those rows from appearing twice.
        loadGyzzList("1", "10");
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Empties the list before page 1 is fetched again each time the page becomes visible,
        // including on return from the detail page. When jsonArrayList is still the adapter's own
        // array, the bound list is empty until the new reply is merged in.
        jsonArrayList.clear();
        loadGyzzList("1", "10");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.zyzc_back);
        scrollView = (LoadmoreScrollView) findViewById(R.id.zyzc_refresh);
        scrollView.smoothScrollTo(0, 0);
        banner = (Banner) findViewById(R.id.zyzc_banner);
        zyzcLv = (ListViewForScrollView) findViewById(R.id.zyzc_lv);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        loadBanner();

        scrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                if (isBottom) {
                    // Only passes while the flag is true, so repeated bottom events do not send
                    // overlapping requests until setData reopens the gate.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        loadGyzzList(String.valueOf(page), String.valueOf(size));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zyzc_back:
                finish();
                break;
        }
    }

    /**
     * With one or more image URLs, configures and starts the carousel on the UI thread. With a
     * null or empty list, it only sets a fallback background drawable.
     */
    public void playImages(final ArrayList<String> images) {
        if (images != null && images.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BannerImageLoad bil = new BannerImageLoad();
                    //设置自定义的图片加载器
                    banner.setImageLoader(bil);
                    //设置图片集合
                    banner.setImages(images);
                    banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                    //设置轮博间隔时间2s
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


    /**
     * Posts an empty JSON body and turns each "noticeImg" path in "ImgList" into an absolute URL
     * by putting the server host in front of it. The click handler then maps each carousel
     * position back to imgList.
     */
    private void loadBanner() {
        try {
            OkGo.<String>post("https://www.union-service.example/btgyh/mvntice/getPolicyImgList").tag(this).headers("token", token).upJson("{}")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(final Response<String> response) {
                            if (response.isSuccessful()) {
                                String body = response.body();
                                HashMap<String, Object> map = JSON.parseObject(body, HashMap.class);
                                if (((String) map.get("responseCode")).equals("1000")) {
                                    final JSONArray imgList = (JSONArray) map.get("ImgList");
                                    bannerList = new ArrayList<>();
                                    for (int i = 0; i < imgList.size(); i++) {
                                        String noticeImg = ((JSONObject) imgList.get(i)).getString("noticeImg");
                                        bannerList.add("https://www.union-service.example" + noticeImg);
                                    }
                                    // Both steps are posted in this order, so the images are set
                                    // before the click handler is attached.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            playImages(bannerList);
                                        }
                                    });

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            banner.setOnBannerListener(new OnBannerListener() {
                                                @Override
                                                public void OnBannerClick(int position) {
                                                    // Positions line up with imgList because bannerList
                                                    // was built from it in the same order. The image
                                                    // extra is the raw noticeImg path, not the full URL
                                                    // used for display.
                                                    int noticeId = ((JSONObject) imgList.get(position)).getIntValue("noticeId");
                                                    String noticeTitle = ((JSONObject) imgList.get(position)).getString("noticeTitle");
                                                    String noticeLead = ((JSONObject) imgList.get(position)).getString("noticeLead");
                                                    String noticePiclist = ((JSONObject) imgList.get(position)).getString("noticeImg");
                                                    Intent intent = new Intent(ZyzcActivity.this, ZyzcInfoActivity.class);
                                                    intent.putExtra("who", "zc");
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

    /**
     * Sends page and size as JSON strings, for example {"page":"2","size":"10"}, and passes the
     * "list" array from a "1000" reply to setData.
     */
    private void loadGyzzList(String page, String size) {
        final HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("page", page);
        hashMap.put("size", size);
        JSONObject jsonObject = new JSONObject(hashMap);
        try {
            OkGo.<String>post("https://www.union-service.example/btgyh/mvntice/policyNotice").tag(this).headers("token", token).upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()) {
                                String body = response.body();
                                HashMap<String, Object> map = JSON.parseObject(body, HashMap.class);
                                if (((String) map.get("responseCode")).equals("1000")) {
                                    JSONArray jsonArray = (JSONArray) map.get("list");
                                    setData(jsonArray);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the page counter, merges the reply into jsonArrayList, rebinds the adapter, and
     * installs the row-click handler.
     */
    private void setData(JSONArray jsonArray) {
        if (isFirstLoad) {
            page = 1;
        }
        // A reply of 10 or more items counts as a full page, so the next request moves on. A
        // shorter reply leaves page unchanged, so the next scroll asks for the same page again and
        // the duplicate scan drops the repeats.
        if (jsonArray != null && jsonArray.size() >= 10) {
            page += 1;
        }

        if (jsonArray != null) {
            if (jsonArray.size() >= 0) {
                // On the first reply, the array itself becomes the list and the adapter is built
                // over it.
                if (adapter == null) {
                    jsonArrayList = jsonArray;
                    adapter = new ZyzcZcAdapter(ZyzcActivity.this, jsonArray);
                } else {
                    // append only items not already in the list
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject newItem = (JSONObject) jsonArray.get(i);
                        for (int j = 0; j < jsonArrayList.size(); j++) {
                            JSONObject jsonObject = (JSONObject) jsonArrayList.get(j);
                            // Compares the parsed objects with equals, so an item that differs in
                            // any field is appended as new.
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
                    // Builds a fresh adapter over the merged list and reopens the scroll gate. It
                    // is posted before the rebinding step below, so that step binds this new
                    // adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new ZyzcZcAdapter(ZyzcActivity.this, jsonArrayList);
                        }
                    });
                }
            } else {
                jsonArrayList = jsonArray;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // setAdapter resets the ListView onto the current adapter, so rows from the
                    // merged list show even when the adapter object was replaced.
                    zyzcLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // Rows are read from jsonArrayList by position when tapped, so clicks follow the merged
        // list. The image extra here comes from the "noticePiclist" field.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zyzcLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        int noticeId = ((JSONObject) jsonArrayList.get(position)).getIntValue("noticeId");
                        String noticeTitle = ((JSONObject) jsonArrayList.get(position)).getString("noticeTitle");
                        String noticeLead = ((JSONObject) jsonArrayList.get(position)).getString("noticeLead");
                        String noticePiclist = ((JSONObject) jsonArrayList.get(position)).getString("noticePiclist");
                        Intent intent = new Intent(ZyzcActivity.this, ZyzcInfoActivity.class);
                        intent.putExtra("who", "zc");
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
