/*
 * Shows a screen with an auto-playing image banner above a grid of goods. The public methods
 * playImages, getBannerId and getGoodsList fill the banner and the grid; nothing in this class
 * calls them. The stored token is read from the "token" preferences and passed to the presenter
 * with each banner and list request. A tap on a banner image or a grid cell looks up its record by
 * position in the JSON array last handed in, so each array must line up with what is displayed.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.GoodsAdapter;
import com.fenvavia.batougongyi.presenters.presenter_impl.JfscActivityPresenter;
import com.fenvavia.batougongyi.utils.BannerImageLoad;
import com.fenvavia.batougongyi.view.salf_view.GridViewForScrollView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

public class JfscActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView back;
    private Banner banner;
    private GridViewForScrollView gridView;
    private JfscActivityPresenter presenter;
    /**
     * Read from preferences in both onCreate and onStart, and an empty string when no token has
     * been stored.
     */
    private String token;
    private ScrollView scrollView;
    /**
     * Views are bound before the first banner request, because the methods that display results
     * use the banner and gridView fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfsc);
        token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        presenter = new JfscActivityPresenter(this, this);
        initView();
        initEvent();
        presenter.loadBanner(token);
    }

    /**
     * Runs after onCreate and on every return to the screen. It re-reads the token and reloads
     * both banner and goods, so a first launch issues the banner request twice: once in onCreate
     * and once here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        presenter.loadBanner(token);
        presenter.loadListData(token,1,10);
    }

    private void initView() {
        gridView = (GridViewForScrollView) findViewById(R.id.jfsc_grid_view);
        back = (ImageView) findViewById(R.id.jfsc_back);
        scrollView = (ScrollView) findViewById(R.id.jfsc_scroll_view);
        banner = (Banner) findViewById(R.id.jfsc_banner);
    }

    private void initEvent() {
        back.setOnClickListener(this);
    }

    /**
     * A null or empty list leaves the carousel unstarted and shows the static banner drawable
     * instead. Otherwise the carousel is configured and started inside runOnUiThread, so callers
     * may invoke this from another thread. Images change every 2000 ms with a depth-page
     * transition and a centred circle indicator.
     */
    public void playImages(final ArrayList<String> images) {
        if (images != null&&images.size()>0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final BannerImageLoad bil = new BannerImageLoad();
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
            banner.setBackgroundResource(R.drawable.banner);
        }
    }

    /**
     * Only installs the click listener, capturing the array. A tap at position n reads noticeId
     * from element n, so the array must be in the same order as the image list given to
     * playImages. A missing noticeId becomes 0 through getIntValue.
     */
    public void getBannerId(final JSONArray jsonArray) {
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                int noticeId = ((JSONObject) jsonArray.get(position)).getIntValue("noticeId");
                Intent intent=new Intent(JfscActivity.this,JfscBannerInfoActivity.class);
                intent.putExtra("noticeId", noticeId);
                startActivity(intent);
            }
        });
    }

    /**
     * Only the back button is registered with this listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.jfsc_back:
                finish();
                break;
            default:;
        }
    }

    /**
     * Replaces the grid adapter with one built on the given array, then scrolls the enclosing
     * ScrollView back to its top.
     */
    public void getGoodsList(final JSONArray jsonArray) {
        final GoodsAdapter adapter =new GoodsAdapter(this,jsonArray);
        gridView.setAdapter(adapter);
        scrollView.smoothScrollTo(0,0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each field is read from the tapped element and sent under the extra names
                // JfscGoodsInfoActivity reads back. Missing integer fields become 0 and missing
                // strings null.
                int goodsId = ((JSONObject) jsonArray.get(position)).getIntValue("goodsId");
                int goodsPrice = ((JSONObject) jsonArray.get(position)).getIntValue("goodsPrice");
                int goodsCount = ((JSONObject) jsonArray.get(position)).getIntValue("goodsCount");
                String goodsDesc = ((JSONObject) jsonArray.get(position)).getString("goodsDesc");
                String goodspic = ((JSONObject) jsonArray.get(position)).getString("goodspic");
                String goodsChannel = ((JSONObject) jsonArray.get(position)).getString("goodsChannel");
                Intent intent=new Intent(JfscActivity.this,JfscGoodsInfoActivity.class);
                intent.putExtra("goodsId", goodsId);
                intent.putExtra("goodspic", goodspic);
                intent.putExtra("goodsPrice",goodsPrice);
                intent.putExtra("goodsCount", goodsCount);
                intent.putExtra("goodsDesc", goodsDesc);
                intent.putExtra("goodsChannel",goodsChannel);
                startActivity(intent);
            }
        });
    }
}
