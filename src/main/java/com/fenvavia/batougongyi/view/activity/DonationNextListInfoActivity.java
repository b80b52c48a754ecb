/*
 * Shows a donation's detail page in a WebView titled with the intent's donationName, with only a
 * back button and no sharing or claiming. The token and donationId are read in onCreate before
 * initEvent builds the page URL from them.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.contants.Contant;

import java.util.HashMap;
import java.util.Map;

public class DonationNextListInfoActivity extends AppCompatActivity {
    private String token,donationId;
    private WebView webView;
    private ImageView back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_next_list_info);

        token = getSharedPreferences("token",MODE_PRIVATE).getString("token", "");

        //通过donationId加载条目
        donationId = getIntent().getStringExtra("donationId");

        initView();
        initEvent();
    }

    /**
     * Replaces the stored intent so later getIntent calls return the new one; initEvent, which
     * reads the title and builds the URL, runs only from onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.donation_next_list_info_back);
        title = (TextView) findViewById(R.id.donation_next_list_info_title);
        webView = (WebView) findViewById(R.id.donation_next_list_info_web_view);
    }

    private void initEvent() {
        title.setText(getIntent().getStringExtra("donationName"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 通过 webView 加载 HTML5
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("token", token);
        // The id is appended as it is, not URL-encoded, and the token travels as an extra header
        // on the page request.
        String url = Contant.IP_ADDRESS + Contant.DONATION_INFO + "?donationId=" + donationId;
        webView.loadUrl(url, extraHeaders);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
