/*
 * Shows a step project's detail page in a WebView, at an address built from Contant.IP_ADDRESS,
 * the detail path and the stepId extra.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.contants.Contant;

import java.util.HashMap;
import java.util.Map;

/**
 * 捐步项目详情
 */
public class DonateStepsInfoActivity extends AppCompatActivity {
    private ImageView back;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_steps_info);
        back = (ImageView) findViewById(R.id.donate_steps_info_back);
        webView = (WebView) findViewById(R.id.donate_steps_info_web_view);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        // Passed to loadUrl as extra HTTP headers, so the token travels as a "token" header on
        // this page request.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // Only stepId is read from the intent; a missing extra gives 0, making the query stepId=0.
        int stepId = getIntent().getIntExtra("stepId", 0);
        webView.loadUrl(Contant.IP_ADDRESS + Contant.DONATE_STEPS_DETAIL + "?stepId=" + stepId, map);
    }
}
