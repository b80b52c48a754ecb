/*
 * Shows the signed-in user's honor page in a WebView and lets them share a link to it. userId,
 * nickname and token come from preferences, and initEvent loads the page once with the token as an
 * HTTP header. The share button builds a Umeng web share with a title, a description and an avatar
 * thumbnail, limited to three WEIXIN targets. On first entry, while the isPermission preference is
 * false, runtime permissions are requested, and the permission result installs the same share
 * click handler again. A successful share shows a toast and closes the screen two seconds later
 * through the handler.
 */
package com.fenvavia.batougongyi.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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

public class MyHonorActivity extends AppCompatActivity {


    private ImageView back;
    private ImageView share;
    private WebView webView;
    private String userId;
    private String nickname;
    private String token;
    private SharedPreferences sp;
    private SharedPreferences sharedPreferences;
    /**
     * Main-thread handler, used only to delay finish after a successful share.
     */
    private Handler handler = new Handler();
    private SharedPreferences permissionSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_honor);
        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        nickname = sharedPreferences.getString("nickname", "");
        sp = getSharedPreferences("token", MODE_PRIVATE);
        token = sp.getString("token", "");
        permissionSp = getSharedPreferences("permission", MODE_PRIVATE);
        // Defaults to false when the key has never been written, so permissions are requested on
        // that entry.
        boolean isPermission = permissionSp.getBoolean("isPermission", false);
        //第一次进入，获取分享权限
        if (!isPermission) {
            // Runs before initView, so share is still unset here; the permission result that uses
            // share is delivered after onCreate returns.
            initSharePermission();
        }
        initView();
        initEvent();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The refreshed userId is used by later share clicks; the WebView keeps the page loaded in
        // onCreate.
        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        sp = getSharedPreferences("token", MODE_PRIVATE);
        token = sp.getString("token", "");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.honor_back);
        share = (ImageView) findViewById(R.id.my_honor_share);
        webView = (WebView) findViewById(R.id.honor_web);
        // initView runs before initEvent, so these settings are in place when the page is loaded.
        WebSettings settings = webView.getSettings();
        // 允许JavaScript自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 开启JavaScript功能
        settings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so later getIntent calls return it instead of the one that
        // created the screen.
        setIntent(intent);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Extra headers for the page request; the token travels as a "token" header, not in the
        // URL.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Both branches load the same detail URL; the else branch re-reads userId from preferences
        // first.
        if (null != userId) {
            String url = "https://www.charity-server.example/app/mvuser/detail?userId="+userId;
            webView.loadUrl(url, map);
        } else {
            sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
            userId = sharedPreferences.getString("userId", "");
            String url = "https://www.charity-server.example/app/mvuser/detail?userId="+userId;
            webView.loadUrl(url, map);
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built at click time, so it uses the userId current at that moment.
                String url = "https://www.charity-server.example/app/mvuser/detail?userId="+userId;
                // The avatar preference is treated as a path appended to the server root.
                UMImage image = new UMImage(MyHonorActivity.this,
                        "https://www.charity-server.example" + sharedPreferences.getString("userAvatar", ""));
                UMWeb web = new UMWeb(url);
                web.setTitle(nickname + "的荣誉");
                web.setThumb(image);
                web.setDescription("点击查看" + nickname + "的荣誉");
                // Opens the share panel restricted to the three WEIXIN targets; the outcome goes
                // to umShareListener.
                new ShareAction(MyHonorActivity.this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(umShareListener)
                        .open();
            }
        });
    }

    /**
     * Receives the share outcome; the start and cancel callbacks do nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(MyHonorActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
            // finish is delayed by 2000 ms so the toast stays visible before the screen closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // String.valueOf turns a null message into the text "null" for the log.
            Log.d("throwable", String.valueOf(throwable.getMessage()));
            Toast.makeText(MyHonorActivity.this, "分享失败！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    private void initSharePermission() {
        // Runtime prompts exist only from API 23 (M) on; older versions grant permissions at
        // install, so nothing is asked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
            // Request code 123 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, mPermissionList, 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The share handler is set again for request 123 whatever grantResults holds; it builds
        // the same share as the one in initEvent.
        if (requestCode == 123) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https://www.charity-server.example/app/mvuser/detail?userId="+userId;
                    UMImage image = new UMImage(MyHonorActivity.this,
                            "https://www.charity-server.example" + sharedPreferences.getString("userAvatar", ""));
                    UMWeb web = new UMWeb(url);
                    web.setTitle(nickname + "的荣誉");
                    web.setThumb(image);
                    web.setDescription("点击查看" + nickname + "的荣誉");
                    new ShareAction(MyHonorActivity.this)
                            .withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(umShareListener)
                            .open();

                }
            });
        }
    }
}
