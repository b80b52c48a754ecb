/*
 * Displays a notice's detail page in a WebView, loading a server page for the noticeId extra and
 * sending the stored token as a request header.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvavia.batougongyi.R;

import java.util.HashMap;

public class YiSaleBannerInfoActivity extends AppCompatActivity {

    private ImageView back;     //返回
    private WebView  webView;   //公告详情页面
    private Intent   intent;
    private int      noticeId; //公告的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_sale_banner_info);
        intent=getIntent();
        // A missing extra yields 0, which is still sent as the noticeId query value.
        noticeId=intent.getIntExtra("noticeId",0);
        initView();
        initEvent();
    }

    private void initView() {
        back =(ImageView) findViewById(R.id.yi_sale_space_banner_info_back);
        webView =(WebView) findViewById(R.id.yi_sale_space_banner_info_web_view);
    }

    private void initEvent() {

        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        String token = sp.getString("token", "");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 请求头中带上token
        HashMap<String, String> map = new HashMap<>();
        // The token saved under "token" is attached as a header; if none is stored, an empty
        // string is sent.
        map.put("token", token);
        noticeId =intent.getIntExtra("noticeId",0);
        // initEvent reads the noticeId extra again and builds the detail address from it.
        final String url= "https://www.project-server.example/btgyh/mvindex/detail?noticeId="+noticeId;
        webView.loadUrl(url,map);
    }
}
