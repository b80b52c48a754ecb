/*
 * Shows a notice page opened from a carousel item. onCreate binds the back button and the web
 * view, then initEvent reads the saved token and the "noticeId" extra. It loads the notice detail
 * page with the token sent as a request header.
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
import java.util.Map;

//轮播图跳转的页面
public class AnnouncementBannerInfoActivity extends AppCompatActivity {

    private ImageView back;         //返回功能
    private WebView webView;    //web页面的webview

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_banner_info);
        initView();
        initEvent();
    }

    //初始化页面
    private void initView() {
        back = (ImageView)findViewById(R.id.announcement_banner_info_back);
        webView = (WebView)findViewById(R.id.announcement_banner_info_web_view);
    }

    //初始化点击事件
    private void initEvent() {
        //获取sharedPreferences中存储的token数据，用于获取webview中的数据
        SharedPreferences allData = getSharedPreferences("token",MODE_PRIVATE);
        // Falls back to an empty string when nothing is stored under "token", so the page is still
        // requested, just with an empty token header.
        String token = allData.getString("token","");

        //点击返回事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取传过来的noticeId
        Intent intent = getIntent();
        String noticeId = intent.getStringExtra("noticeId");

        //加载网页数据
        Map<String, String> map = new HashMap<>();
        map.put("token",token);
        // If the "noticeId" extra is missing, getStringExtra gives null and concatenation puts the
        // text "null" into the query.
        String url ="https://www.charity-portal.example/btgyh/mvindex/detail?noticeId="+noticeId;
        // The map entries are sent as extra HTTP headers on this initial load.
        webView.loadUrl(url,map);
    }
}
