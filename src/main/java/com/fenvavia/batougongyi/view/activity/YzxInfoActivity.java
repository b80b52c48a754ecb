/*
 * Shows one notice as a web page and lets the user share it. onCreate reads the notice id and
 * image path from the starting intent. initEvent then loads the detail page in a WebView, sending
 * the stored token as a request header. It also sets the share button to open a panel limited to
 * the three WeChat targets, with the notice image as thumbnail. umShareListener reports the
 * outcome with toasts and, after a successful share, closes the screen two seconds later.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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

public class YzxInfoActivity extends AppCompatActivity {

    private ImageView back;
    private ImageView share;
    private WebView webView;
    private SharedPreferences sp;
    private String token;
    private Intent intent;
    private String noticeId;
    private String noticeImg;
    /**
     * Created on the main thread, so delayed tasks posted to it run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzx_info);
        sp = getSharedPreferences("token", MODE_PRIVATE);
        token = sp.getString("token", "");
        intent = getIntent();
        noticeId = intent.getStringExtra("noticeId");
        // The path is joined to the server address to give the absolute URL used for the share
        // thumbnail.
        noticeImg = "https://www.app-server.example"+intent.getStringExtra("noticeImg");
        initView();
        initEvent();
    }
    @Override
    protected void onStart() {
        // Refreshes the token and extras from the intent kept at creation each time the screen
        // starts; the page itself is loaded only once, from onCreate.
        token = sp.getString("token", "");
        noticeId = intent.getStringExtra("noticeId");
        noticeImg = intent.getStringExtra("noticeImg");
        super.onStart();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.yzx_info_back);
        share = (ImageView) findViewById(R.id.yzx_info_share);
        webView = (WebView) findViewById(R.id.yzx_info_web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled and may open windows, so the loaded detail page can run its own
        // scripts.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After this, getIntent() returns the newest intent, while the intent field still holds
        // the one read in onCreate.
        setIntent(intent);
    }
    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        HashMap<String, String> header = new HashMap<>();
        // The token travels in a request header instead of the URL, passed to loadUrl with the
        // page request.
        header.put("token", token);
        // Final so both share listeners can capture it; the shared link opens this same detail
        // page by notice id.
        final String url = "https://www.app-server.example/btgyh/mvindex/detail?noticeId=" + noticeId;
        webView.loadUrl(url,header);

        if (noticeImg != null) {
            // Built once here, so every tap on share reuses the same thumbnail.
            final UMImage image = new UMImage(this, noticeImg);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMWeb web = new UMWeb(url);
                    web.setThumb(image);
                    web.setDescription("点击查看详情");
                    new ShareAction(YzxInfoActivity.this).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(umShareListener).open();
                }
            });
        }else{
            noticeImg = intent.getStringExtra("noticeImg");
            final UMImage image = new UMImage(this, noticeImg);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMWeb web = new UMWeb(url);
                    web.setThumb(image);
                    web.setDescription("点击查看详情");
                    new ShareAction(YzxInfoActivity.this).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(umShareListener).open();
                }
            });
        }
    }
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(YzxInfoActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
            // Gives the success toast time to show before the screen closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },2000);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // String.valueOf turns a missing message into the text null, so the log call still
            // gets a string.
            Log.d("throwable",String.valueOf(t.getMessage()));
            Toast.makeText(YzxInfoActivity.this, "分享失败！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(YzxInfoActivity.this, "分享取消！", Toast.LENGTH_SHORT).show();
        }
    };
}
