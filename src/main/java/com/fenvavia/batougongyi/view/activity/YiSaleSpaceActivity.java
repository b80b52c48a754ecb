/*
 * Shows a paged grid of sale items under an image banner, and opens a detail screen when an item
 * or a banner slide is tapped. onCreate asks the presenter for the first page, and onStart asks it
 * for the banner. The presenter answers through playImages, getBannerId and getSellsList, which
 * may run off the UI thread, so view updates are posted with runOnUiThread. getJsonArray merges
 * each page into the shared info array, which backs both the adapter and item clicks. The page and
 * isFirstLoad fields decide which page a pull-up asks for and block a second pull-up while one is
 * pending.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.YiSaleGridAdapter;
import com.fenvavia.batougongyi.presenters.presenter_impl.YiSaleSpaceActivityPresenter;
import com.fenvavia.batougongyi.utils.BannerImageLoad;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

public class YiSaleSpaceActivity extends AppCompatActivity implements View.OnClickListener {

    private Banner banner;
    private PullToRefreshGridView gridView;
    private YiSaleGridAdapter adapter;
    private YiSaleSpaceActivityPresenter presenter;
    private ImageView back;
    private SharedPreferences sharedPreferences;
    private String token;
    /**
     * True while no pull-up request is pending; a pull-up clears it before it requests, and a
     * merged or failed response sets it again.
     */
    private boolean isFirstLoad = true;
    /**
     * Scratch flag for the duplicate check in getJsonArray, reset after each incoming item.
     */
    private boolean isSame = false;
    /**
     * Next page a pull-up requests; getJsonArray moves it forward only after a page of at least 10
     * items.
     */
    private int page = 1;
    private int size = 10;
    private int lv_position = 0;
    /**
     * Every item shown so far, in grid order; item clicks read from it by position, so it must
     * stay in step with the adapter.
     */
    private JSONArray info = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_sale_zoon);
        sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        presenter = new YiSaleSpaceActivityPresenter(this, this);
        initView();
        initEvent();
        lv_position = 0;
        presenter.loadListData(token, 1, 10);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again on every start so a token saved while this screen was hidden gets used, and
        // the banner reloads each time the screen becomes visible.
        token = sharedPreferences.getString("token", "");
        presenter.loadBanner(token);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.yi_sale_space_back);
        banner = (Banner) findViewById(R.id.yi_sale_space_banner);
        gridView = (PullToRefreshGridView) findViewById(R.id.yi_sale_space_grid_view);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initEvent() {
        back.setOnClickListener(this);

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                presenter.loadListData(token, 1, 10);
                // Closes the refresh indicator at once; the grid changes later, when the presenter
                // hands the page to getSellsList.
                gridView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Skips the request while an earlier pull-up is still unanswered, so one page is
                // not asked for twice.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    presenter.loadListData(token, page, size);
                }
                gridView.onRefreshComplete();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> arrayList = new ArrayList<>();
                // Position indexes info directly, which matches the grid because the adapter is
                // built over the same array.
                int sellId = ((JSONObject) info.get(position)).getIntValue("sellId");
                JSONArray sellPics = ((JSONObject) info.get(position)).getJSONArray("sellPics");
                for (int i = 0; i < sellPics.size(); i++) {
                    String pic = sellPics.getString(i);
                    arrayList.add("https://www.app-server.example" + pic);
                }
                String sellTitle = ((JSONObject) info.get(position)).getString("sellTitle");
                float sellPrice = ((JSONObject) info.get(position)).getFloatValue("sellPrice");
                String sellClass = ((JSONObject) info.get(position)).getString("class");
                String sellDesc = ((JSONObject) info.get(position)).getString("sellDesc");
                String sellStart = ((JSONObject) info.get(position)).getString("sellStart");
                // Only the text before the first space is passed on, such as the date part of a
                // value that carries a time after a space.
                String[] split = sellStart.split(" ");

                Intent intent = new Intent(YiSaleSpaceActivity.this, YiSaleGoodsInfoActivity.class);
                intent.putExtra("sellPics", arrayList);
                intent.putExtra("sellTitle", sellTitle);
                intent.putExtra("sellPrice", sellPrice);
                intent.putExtra("sellClass", sellClass);
                intent.putExtra("sellDesc", sellDesc);
                intent.putExtra("sellStart", split[0]);
                intent.putExtra("sellId", sellId);
                startActivity(intent);
            }
        });
    }

    public void playImages(final ArrayList<String> images) {
        // A null or empty list leaves the banner unstarted and shows a fixed drawable instead.
        if (images != null && images.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
            banner.setBackgroundResource(R.drawable.yi_sale_banner);
        }
    }

    public void getBannerId(final JSONArray jsonArray) {
        // Click positions index into this array, so it must list slides in the same order as the
        // images given to playImages.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                int noticeId = ((JSONObject) jsonArray.get(position)).getIntValue("noticeId");
                Intent intent = new Intent(YiSaleSpaceActivity.this, YiSaleBannerInfoActivity.class);
                intent.putExtra("noticeId", noticeId);
                startActivity(intent);
            }
        });
    }

    public void getSellsList(JSONArray jsonArray) {
        getJsonArray(jsonArray);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yi_sale_space_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void getJsonArray(JSONArray jsonArray) {
        // A response that arrives with no pull-up pending, such as the first load or a pull-down,
        // restarts counting from page 1.
        if (isFirstLoad) {
            page = 1;
        }
        // A page of 10 or more means more may follow, so the next pull-up asks for the following
        // page; a shorter page leaves page as it is. For example, a first load of 10 gives 2, a
        // pull-up returning 10 gives 3, and a pull-up returning 4 keeps 3.
        if (jsonArray != null && jsonArray.size() >= 10) {
            page++;
        }
        if (jsonArray != null) {
            if (jsonArray.size() >= 0) {
                // The first response becomes info itself and builds the adapter; later responses
                // are merged into info.
                if (adapter == null) {
                    info = jsonArray;
                    adapter = new YiSaleGridAdapter(YiSaleSpaceActivity.this, jsonArray);
                } else {
                    lv_position = 1;
                    // append only items not already present in the list
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject infoData = (JSONObject) jsonArray.get(i);
                        for (int j = 0; j < info.size(); j++) {
                            JSONObject jsonData = (JSONObject) info.get(j);
                            if (infoData.equals(jsonData)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {
                            info.add(infoData);
                        }
                        isSame = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reopens pull-up loading and rebuilds the adapter over the merged
                            // info; this post runs before the one below, so setAdapter receives
                            // the rebuilt adapter.
                            isFirstLoad = true;
                            adapter = new YiSaleGridAdapter(YiSaleSpaceActivity.this, info);
                        }
                    });
                }
            } else {
                info = jsonArray;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // the page load failed: a later pull-up may load again
            isFirstLoad = true;
        }
    }
}
