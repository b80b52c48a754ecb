/*
 * Shows one wish's detail page in a WebView. onCreate reads the "wishId" extra and the stored
 * token, then initView binds the views. initEvent loads the detail URL with the token as an extra
 * header and turns on JavaScript.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvavia.batougongyi.R;

import java.util.HashMap;
import java.util.Map;

public class WishNextListInfoActivity extends AppCompatActivity {
    private String userId,token,washId;
    private WebView webView;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_next_list_info);

        SharedPreferences sp = getSharedPreferences("userInfo",MODE_PRIVATE);
        userId = sp.getString("userId", "");

        SharedPreferences sf = getSharedPreferences("token",MODE_PRIVATE);
        token = sf.getString("token", "");

        //通过washId加载条目
        washId = getIntent().getStringExtra("wishId");

        initView();
        initEvent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored for later getIntent calls, but the page is loaded only from the
        // wishId read in onCreate.
        setIntent(intent);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.wish_next_list_info_back);
        webView = (WebView) findViewById(R.id.wish_next_list_info_web_view);
    }

    private void initEvent() {

        // 点击事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 通过 webView 加载 HTML5
        Map<String, String> extraHeaders = new HashMap<>();
        // The token travels only as a header on this first request; links followed inside the page
        // do not carry it.
        extraHeaders.put("token", token);
        String url = "https://www.wishapp.example/api/mvwish/detail?wishId="+washId;
        webView.loadUrl(url, extraHeaders);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Scripts in the page may open new windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
