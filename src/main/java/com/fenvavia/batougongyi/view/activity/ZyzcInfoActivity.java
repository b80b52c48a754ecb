/*
 * Shows one notice's detail page in a WebView and lets the user share it. onCreate reads the label
 * and notice fields from the launching Intent, plus the saved token. initView then picks the
 * header title and enables JavaScript, and initEvent loads the page with the token as a request
 * header and wires the back and share buttons. Sharing builds a link card from the notice URL,
 * title, lead and image, and opens a share panel limited to three targets. umShareListener reports
 * the outcome with toasts and closes the page two seconds after a success.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavia.batougongyi.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;

public class ZyzcInfoActivity extends AppCompatActivity {

    private ImageView back;
    private ImageView share;
    private WebView webView;

    /**
     * Created with the activity on the main thread. It is used only to post the delayed finish
     * after a share succeeds.
     */
    private Handler handler = new Handler();
    private Intent intent;

    private String token;

    private int noticeId;
    private String noticeTitle;
    private String noticeLead;
    private String noticePiclist;
    private TextView title;
    private String who;

    /**
     * Reports share outcomes. Failures are also logged with the throwable's message, which
     * String.valueOf turns into "null" text when there is none.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(ZyzcInfoActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
            // Waits 2000 ms so the success toast stays on screen before the page closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Log.d("throwable", String.valueOf(throwable.getMessage()));
            Toast.makeText(ZyzcInfoActivity.this, "分享失败！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(ZyzcInfoActivity.this, "分享取消！", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zyzc_info);
        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        intent = getIntent();

        who = intent.getStringExtra("who");
        // Defaults to 0 when the extra is absent, and that 0 then goes into the detail URL.
        noticeId = intent.getIntExtra("noticeId", 0);
        noticeTitle = intent.getStringExtra("noticeTitle");
        noticeLead = intent.getStringExtra("noticeLead");
        noticePiclist = intent.getStringExtra("noticePiclist");

        initView();
        initEvent();

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.zyzc_info_back);
        share = (ImageView) findViewById(R.id.zyzc_info_share);
        webView = (WebView) findViewById(R.id.zyzc_info_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        title = (TextView) findViewById(R.id.detail_title);
        // "school" and "hisDonate" get their own titles. Every other label, including "zc" sent by
        // ZyzcActivity, gets the policy-detail title.
        if (who.equals("school")) {
            title.setText("学堂详情");
        } else if (who.equals("hisDonate")) {
            title.setText("捐步详情");
        } else {
            title.setText("政策详情");
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only getIntent() changes here. The notice fields and the intent field copied in onCreate
        // keep the values from the first launch.
        setIntent(intent);

    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This map is passed to loadUrl, so the token goes out as a request header on the first
        // page load only, not on later navigations inside the WebView.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", token);
        final String noticeUrl = "https://www.union-service.example/btgyh/mvindex/detail?noticeId=" + noticeId;
        webView.loadUrl(noticeUrl, hashMap);
        // Both branches attach the same share behaviour. The second one first re-reads the three
        // text fields from the intent captured in onCreate, then builds the thumbnail.
        if (TextUtils.isEmpty(noticeTitle) && TextUtils.isEmpty(noticeLead) && TextUtils.isEmpty(noticePiclist)) {
            final UMImage image = new UMImage(ZyzcInfoActivity.this, noticePiclist);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new card is built on each click from the current field values. The
                    // thumbnail is built once, when the listener is set.
                    UMWeb umWeb = new UMWeb(noticeUrl);
                    umWeb.setTitle(noticeTitle);
                    umWeb.setThumb(image);
                    umWeb.setDescription(noticeLead);
                    new ShareAction(ZyzcInfoActivity.this).withMedia(umWeb).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(umShareListener).open();
                }
            });

        } else {
            noticeTitle = intent.getStringExtra("noticeTitle");
            noticeLead = intent.getStringExtra("noticeLead");
            noticePiclist = intent.getStringExtra("noticePiclist");
            final UMImage image = new UMImage(ZyzcInfoActivity.this, noticePiclist);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final UMWeb umWeb = new UMWeb(noticeUrl);
                    umWeb.setTitle(noticeTitle);
                    umWeb.setThumb(image);
                    umWeb.setDescription(noticeLead);
                    new ShareAction(ZyzcInfoActivity.this).withMedia(umWeb).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(umShareListener).open();

                }
            });

        }
    }
}
