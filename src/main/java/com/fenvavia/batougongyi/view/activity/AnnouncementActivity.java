/*
 * Shows a banner of notices and a paged notice list that loads more as the user scrolls, both
 * filled by AnnouncementPresenterImpl calling back into setListData and loadBanner. The first page
 * is requested in onCreate and again from onStart, which clears the list first; reaching the
 * bottom of the scroll view requests the next page. page and isFirstLoad are shared by the scroll
 * listener and setListData: isFirstLoad blocks a second bottom request until the previous reply is
 * merged. Tapping a row or a banner image opens a detail screen with that notice's id, title, lead
 * and picture list.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.AnnouncementLvAdapter;
import com.fenvavia.batougongyi.presenters.presenter_impl.AnnouncementPresenterImpl;
import com.fenvavia.batougongyi.utils.BannerImageLoad;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

/**
 * 公告内容
 **/
public class AnnouncementActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, OnBannerListener {
    private ListViewForScrollView announcementLv;
    private ImageView back;
    private Banner banner;
    private LoadmoreScrollView refresh;
    private AnnouncementLvAdapter adapter;
    /**
     * Accumulated notices shown by the list and indexed by row position in onItemClick.
     */
    private JSONArray jsonArrayList = new JSONArray();
    private AnnouncementPresenterImpl announcementPresenter = new AnnouncementPresenterImpl(this,this);
    /**
     * Notices behind the banner, kept so a banner position maps back to its notice.
     */
    private JSONArray bannerList = new JSONArray();
    /**
     * Next page for the scroll listener to request; starts at 1 and is advanced by setListData.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Per-item flag used while removing duplicates in setListData, reset after each item.
     */
    private boolean isSame = false;
    /**
     * True when no bottom-of-scroll load is pending; set false when one is sent and true again
     * after its reply is merged.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        initView();
        // 页面加载数据
        announcementPresenter.loadAnnouncementData(26, 1, 10);
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //加载数据
        jsonArrayList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        announcementPresenter.loadAnnouncementData(26, 1, 10);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back = findViewById(R.id.announcement_back);
        banner = findViewById(R.id.announcement_banner);
        announcementLv = findViewById(R.id.announcement_lv);
        refresh = findViewById(R.id.announcement_refresh);
        refresh.smoothScrollTo(0,0);
    }

    /**
     * 初始化视图事件
     */
    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 页面加载banner图数据
        announcementPresenter.loadBannerImages();
        banner.setOnBannerListener(this);
        refresh.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // The isFirstLoad gate lets only one page request out at a time.
                if (isBottom && isFirstLoad) {
                    isFirstLoad = false;
                    announcementPresenter.loadAnnouncementData(26,page,size);
                }
            }
        });
        announcementLv.setOnItemClickListener(this);
    }

    /**
     * 设置加载的列表数值
     * @param jsonArray
     */
    public void setListData(JSONArray jsonArray) {
        // Example: a first-page reply of 10 items with isFirstLoad true sets page to 1, then 2; a
        // scroll load of page 2 returning 10 moves it to 3. A shorter reply leaves page unchanged,
        // so the next bottom scroll asks for the same page again.
        if (isFirstLoad) {
            page = 1;
        }
        if (jsonArray.size() >= 10) {
            page++;
        }
        if (jsonArray != null) {
            if (jsonArray.size() >= 0) {
                // The first reply becomes the list itself; later replies are merged into it.
                if (adapter == null) {
                    jsonArrayList = jsonArray;
                    adapter = new AnnouncementLvAdapter(this, jsonArray);
                } else {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject newItem = (JSONObject) jsonArray.get(i);
                        // Linear search by JSONObject equality; an item equal to an existing one
                        // is dropped, so the two page-1 loads from onCreate and onStart do not
                        // duplicate rows.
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
                    // Queued before the runnable below, so the adapter is rebuilt on the merged
                    // list and the load gate reopened before setAdapter runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new AnnouncementLvAdapter(AnnouncementActivity.this, jsonArrayList);
                        }
                    });

                }

            } else {
                jsonArrayList = jsonArray;
            }
            // Posting keeps the view changes on the UI thread whichever thread calls setListData.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    announcementLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * 设置banner图片加载
     * @param imageArray
     */
    public void loadBanner(JSONArray imageArray) {
        ArrayList<String> images = new ArrayList<>();
        if (imageArray != null) {
            // Kept for OnBannerClick, so banner position i maps to element i here.
            bannerList = imageArray;
            for (int i = 0; i < imageArray.size(); i++) {
                String image = imageArray.getJSONObject(i).getString("noticeImg");
                // noticeImg holds a server path; the host is prefixed to form the image address.
                images.add("https://www.app-host.example" + image);
            }
        }
        // With no images the banner shows a bundled default picture instead of starting.
        if (images != null && images.size() > 0) {
            // 如果banner图中有图片，将banner图设置图片
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Images rotate every 2000 ms with a depth-page transition and centered circle
                    // indicators.
                    BannerImageLoad bil = new BannerImageLoad();
                    banner.setImageLoader(bil);
                    banner.setImages(images);
                    banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                    banner.setDelayTime(2000);
                    banner.isAutoPlay(true);
                    banner.setBannerAnimation(Transformer.DepthPage);
                    banner.setIndicatorGravity(BannerConfig.CENTER);
                    banner.start();
                }
            });

        } else {
            // 如果banner图中没有图片，将banner图设置为默认图
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.setBackgroundResource(R.drawable.main_picture);
                }
            });
        }
    }

    /**
     * 列表条目点击事件
     * @param adapterView
     * @param view
     * @param position
     * @param l
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes jsonArrayList directly, so rows must follow the order of the list given
        // to the adapter.
        String noticeId = ((JSONObject) jsonArrayList.get(position)).getString("noticeId");
        String noticeTitle = ((JSONObject) jsonArrayList.get(position)).getString("noticeTitle");
        String noticeLead = ((JSONObject)jsonArrayList.get(position)).getString("noticeLead");
        String noticePiclist = ((JSONObject)jsonArrayList.get(position)).getString("noticePiclist");
        Intent intent = new Intent(this, AnnouncementInfoActivity.class);
        intent.putExtra("noticeId", noticeId);
        intent.putExtra("noticeTitle", noticeTitle);
        intent.putExtra("noticeLead", noticeLead);
        intent.putExtra("noticePiclist", noticePiclist);
        startActivity(intent);
    }

    /**
     * banner图点击事件
     * @param position
     */
    @Override
    public void OnBannerClick(int position) {
        // Same four fields as a list tap, but read from bannerList and sent to the banner detail
        // screen.
        String noticeId = ((JSONObject) bannerList.get(position)).getString("noticeId");
        String noticeTitle = ((JSONObject) bannerList.get(position)).getString("noticeTitle");
        String noticeLead = ((JSONObject)bannerList.get(position)).getString("noticeLead");
        String noticePiclist = ((JSONObject)bannerList.get(position)).getString("noticePiclist");
        Intent intent = new Intent(this, AnnouncementBannerInfoActivity.class);
        intent.putExtra("noticeId", noticeId);
        intent.putExtra("noticeTitle", noticeTitle);
        intent.putExtra("noticeLead", noticeLead);
        intent.putExtra("noticePiclist", noticePiclist);
        startActivity(intent);
    }
}
