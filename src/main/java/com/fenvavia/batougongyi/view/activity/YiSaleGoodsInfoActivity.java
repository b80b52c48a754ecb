/*
 * Shows one sale item from the values passed in the starting intent: a picture carousel, title,
 * category, price, listing time and description. Submitting goes on to the purchase screen when
 * the saved login flag is true, and otherwise to the login screen. The fields are filled in
 * onCreate before initView and initEvent, because initEvent writes them into the views.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.utils.BannerImageLoad;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;

public class YiSaleGoodsInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView          back;
    private Banner             banner;
    private TextView           title;
    private TextView           sort;
    private TextView           price;
    private TextView           upTime;
    private TextView           description;
    private TextView           submit;

    /**
     * Picture addresses for the carousel; the first one is also passed on as "image" when
     * submitting.
     */
    private ArrayList<String> sellPics;
    private String            sellTitle;
    /**
     * Defaults to 0 when the extra is absent.
     */
    private float             sellPrice;
    private String            sellClass;
    private String            sellDesc;
    private String            sellStart;
    private int               sellId;

    private SharedPreferences loginSp;
    private boolean           isLogin; //判断登陆
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_sale_goods_info);

        // The preferences object is kept so onStart can re-read the flag after the user returns
        // from the login screen.
        loginSp = getSharedPreferences("isLogin", MODE_PRIVATE);
        isLogin = loginSp.getBoolean("isLogin", false);

        intent = getIntent();
        sellPics  = intent.getStringArrayListExtra("sellPics");
        sellTitle = intent.getStringExtra("sellTitle");
        sellPrice = intent.getFloatExtra("sellPrice", 0);
        sellClass = intent.getStringExtra("sellClass");
        sellDesc = intent.getStringExtra("sellDesc");
        sellStart=intent.getStringExtra("sellStart");
        sellId = intent.getIntExtra("sellId",0);

        initView();
        initEvent();
    }

    /**
     * Re-reads the login flag and the intent extras each time the screen becomes visible. The
     * views are filled only once in initEvent, so only the refreshed isLogin changes behaviour,
     * through the submit check. sellId is not re-read here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isLogin = loginSp.getBoolean("isLogin", false);
        sellPics  = intent.getStringArrayListExtra("sellPics");
        sellTitle = intent.getStringExtra("sellTitle");
        sellPrice = intent.getFloatExtra("sellPrice", 0);
        sellClass = intent.getStringExtra("sellClass");
        sellDesc  = intent.getStringExtra("sellDesc");
        sellStart=intent.getStringExtra("sellStart");
    }

    private void initView() {
        back        = (ImageView)findViewById(R.id.yi_sale_goods_info_back);
        banner      = (Banner)findViewById(R.id.yi_sale_goods_info_banner);
        title       = (TextView)findViewById(R.id.yi_sale_goods_info_title);
        sort        = (TextView)findViewById(R.id.yi_sale_goods_info_sort);
        price       = (TextView)findViewById(R.id.yi_sale_goods_info_price);
        upTime      = (TextView)findViewById(R.id.yi_sale_goods_info_up_time);
        description = (TextView)findViewById(R.id.yi_sale_goods_info_description);
        submit      = (TextView)findViewById(R.id.yi_sale_goods_info_submit);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Text views receive the extras as stored; null strings leave them blank.
        sort.setText(sellClass);
        title.setText(sellTitle);
        // String.valueOf of a float always shows a decimal part, e.g. 12f becomes "12.0".
        price.setText(String.valueOf(sellPrice));
        description.setText(sellDesc);
        upTime.setText(sellStart);

        //进行轮播
        playImages(sellPics);
    }

    /**
     * With at least one address the carousel is configured and started on the UI thread; with null
     * or none the fallback drawable is set directly, which assumes the caller is already on the UI
     * thread, as it is from onCreate.
     */
    public void playImages(final ArrayList<String> images) {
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
            banner.setBackgroundResource(R.drawable.main_picture);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yi_sale_goods_info_back:
                finish();
                break;
            case R.id.yi_sale_goods_info_submit:
                // isLogin comes from onStart, so logging in and returning here is enough for
                // submit to proceed.
                if(isLogin) {
                    Intent startIntent = new Intent(this, SubmitYiSaleGoodsActivity.class);
                    startIntent.putExtra("sellTitle",sellTitle);
                    startIntent.putExtra("sellPrice",sellPrice);
                    startIntent.putExtra("sellClass",sellClass);
                    startIntent.putExtra("sellDesc",sellDesc);
                    startIntent.putExtra("sellId",sellId);
                    startIntent.putExtra("sellStart",sellStart);
                    // Only the first picture is forwarded, or null when there are none.
                    startIntent.putExtra("image",sellPics != null && sellPics.size() > 0 ? sellPics.get(0) : null);
                    startActivity(startIntent);
                }
                else{
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
        }
    }

}
