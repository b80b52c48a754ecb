/*
 * Shows the detail page of an activity notice and lets the user share it. onCreate finds the views
 * and enables JavaScript, then initEvent wires the back button and calls loadWebData. loadWebData
 * reads the saved token and the notice extras, loads the detail page with the token as a header,
 * and installs a share click handler. That handler builds a web share item from the title, lead
 * and picture. umShareListener reports each share result with a toast and closes the page after a
 * successful share.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvavia.batougongyi.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

//活动详情页面
public class AnnouncementInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;     //返回功能
    private ImageView share;    //分享功能
    private WebView wb;         //加载web网页

    private Intent intent;
    private String noticeId;   //接收上个页面传过来的id数据
    private String noticeTitle; //上个页面传过来的title数据
    private String noticeLead;  //上个页面传过来的lead数据
    private String noticePiclist;   //上个页面传过来的picList数据

    /**
     * Created during construction on the main thread, so the delayed finish posted from onResult
     * runs on the UI thread.
     */
    private Handler handler = new Handler();

    //初始化UMShareListener监听，实现分享是否成功的逻辑
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(AnnouncementInfoActivity.this,"分享成功！",Toast.LENGTH_SHORT).show();
            // Closes the page 2000 ms after a successful share, and the success toast stays
            // visible in the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },2000);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // String.valueOf turns a null message into the text "null" for the log.
            Log.d("throwable",String.valueOf(throwable.getMessage()));
            Toast.makeText(AnnouncementInfoActivity.this,"分享失败！",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(AnnouncementInfoActivity.this,"分享取消！",Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_info);
        initView();
        initEvent();
    }

    //初始化页面
    private void initView() {
        back = (ImageView)findViewById(R.id.announcement_info_back);
        share = (ImageView)findViewById(R.id.announcement_info_share);
        wb = (WebView)findViewById(R.id.announcement_info_web);
        //加载WebSettings，实现web页面js的加载
        WebSettings webSettings = wb.getSettings();
        // Page scripts run, and they may open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
    }

    //初始化点击事件
    private void initEvent() {
        back.setOnClickListener(this);
        loadWebData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so a later getIntent returns its extras. Nothing here calls
        // loadWebData again, so the page keeps the content loaded in onCreate.
        setIntent(intent);
    }

    //加载web页面数据
    private void loadWebData() {

        //获取token数据
        SharedPreferences sharedPreferences = getSharedPreferences("token",MODE_PRIVATE);
        String token = sharedPreferences.getString("token","");

        //获取上个页面传过来的活动noticeId，来查询当前页面的内容详细信息
        intent = getIntent();
        noticeId = intent.getStringExtra("noticeId");
        noticeTitle = intent.getStringExtra("noticeTitle");
        noticeLead = intent.getStringExtra("noticeLead");
        // The extra holds a path that is appended to the site root. Concatenation never yields an
        // empty string, even when the extra is missing, so the isEmpty test below always passes.
        noticePiclist = "https://www.charity-portal.example"+intent.getStringExtra("noticePiclist");

        //加载网页数据
        Map<String, String> map = new HashMap<>();
        map.put("token",token);
        // Declared final so the click handlers below can capture it. The same address is loaded
        // here and shared as the link.
        final String url ="https://www.charity-portal.example/btgyh/mvindex/detail?noticeId="+noticeId;
        wb.loadUrl(url,map);

        //绑定分享的内容信息
        if (!TextUtils.isEmpty(noticeLead)&&!TextUtils.isEmpty(noticeTitle)&&!noticePiclist.isEmpty()){
            // Built once when the handler is installed and reused as the thumbnail on every click.
            final UMImage image = new UMImage(AnnouncementInfoActivity.this,noticePiclist);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //开启分享功能
                    UMWeb umWeb = new UMWeb(url);
                    umWeb.setTitle(noticeTitle);
                    umWeb.setThumb(image);
                    umWeb.setDescription(noticeLead);
                    // The share panel lists three WEIXIN targets, and every result comes back
                    // through umShareListener.
                    new ShareAction(AnnouncementInfoActivity.this).withMedia(umWeb)
                            .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(umShareListener).open();
                }
            });
        }else {
            //重新获取上个页面传过来的内容信息
            intent = getIntent();
            noticeTitle = intent.getStringExtra("noticeTitle");
            noticeLead = intent.getStringExtra("noticeLead");
            noticePiclist = "https://www.charity-portal.example"+intent.getStringExtra("noticePiclist");

            //绑定分享的内容信息
            final UMImage image = new UMImage(AnnouncementInfoActivity.this,noticePiclist);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //开启分享功能
                    UMWeb umWeb = new UMWeb(url);
                    umWeb.setTitle(noticeTitle);
                    umWeb.setThumb(image);
                    umWeb.setDescription(noticeLead);
                    new ShareAction(AnnouncementInfoActivity.this).withMedia(umWeb)
                            .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(umShareListener).open();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener; the share button has its own handler.
        switch (v.getId()){
            case R.id.announcement_info_back:
                finish();
                break;
        }
    }
}
