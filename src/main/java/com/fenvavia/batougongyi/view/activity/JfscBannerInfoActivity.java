/*
 * Shows a notice page in a WebView for the noticeId extra, which is 0 when absent, and sends the
 * stored token as a header of that load.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvavia.batougongyi.R;

import java.util.HashMap;
import java.util.Map;

public class JfscBannerInfoActivity extends AppCompatActivity{
    private ImageView back;
    private WebView webView;
    /**
     * Kept as a field so initEvent can read the extra again.
     */
    private Intent intent;
    private int noticeId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfsc_banner_info);
        intent = getIntent();
        noticeId = intent.getIntExtra("noticeId",0);
        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.jfsc_banner_list_info_back);
        webView = (WebView) findViewById(R.id.jfsc_banner_list_info_web_view);
    }

    private void initEvent() {
        // An empty string when no token has been stored; the header is still added with that
        // value.
        String token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // the token goes along as a request header of the page load
        Map<String,String> map=new HashMap<>();
        map.put("token",token);
        // Reads the same extra a second time, giving the value already stored in onCreate.
        noticeId = intent.getIntExtra("noticeId", 0);
        String url ="https://www.charity-mall.example/btgyh/mvindex/detail?"+"noticeId="+noticeId;
        webView.loadUrl(url,map);
    }
}
