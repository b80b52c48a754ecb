/*
 * Shows the detail page of one wish or one donation in a WebView and shares that page to WeChat
 * targets. The "who" Intent extra picks the branch. "wish" uses wishId, wishName and wishDesc, and
 * any other value uses donationId, name and desc, for both the page load and the share link. The
 * stored token is sent as a header when the page loads. A successful share shows a toast and
 * closes the screen two seconds later.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;

public class RankingListItemInfoActivity extends AppCompatActivity {

    private ImageView back;
    private TextView title;
    private ImageView shareBt;
    private WebView webView;
    /**
     * Must be present: initEvent and the share click call equals on it, and only the exact value
     * "wish" selects the wish branch.
     */
    private String who;
    private String wishId;
    private String donationId;
    private String wishName;
    private String wishDesc;
    private String name;
    private String desc;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list_item_info);
        Intent intent = getIntent();
        who = intent.getStringExtra("who");
        // Each caller fills only one set of extras, so the fields for the other branch stay null.
        wishId = intent.getStringExtra("wishId");
        donationId = intent.getStringExtra("donationId");
        wishName = intent.getStringExtra("wishName");
        wishDesc = intent.getStringExtra("wishDesc");
        name = intent.getStringExtra("name");
        desc = intent.getStringExtra("desc");
        SharedPreferences tokenPreferences = getSharedPreferences("token", MODE_PRIVATE);
        // An empty string when no token is saved; sent as the "token" header on the page load.
        token = tokenPreferences.getString("token","");
        initView();
        initEvent();
    }
    private void initView(){
        back = (ImageView) findViewById(R.id.rank_list_item_info_back);
        title = (TextView) findViewById(R.id.rank_list_item_info_title);
        shareBt = (ImageView) findViewById(R.id.rank_list_item_info_share);
        webView = (WebView) findViewById(R.id.rank_list_item_info_web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled so the detail page's scripts run, and they may open windows
        // without a user gesture.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

    }
    private void initEvent(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        HashMap<String,String> headMap = new HashMap<>();
        headMap.put("token",token);
        // The same branch sets the header title, so a missing or mistyped "who" shows the donation
        // page.
        if (who.equals("wish")){
            title.setText("心愿详情");
            String url = "https://www.charity-app.example/btgyh/mvwish/detail?wishId="+wishId;
            webView.loadUrl(url,headMap);
        } else {
            title.setText("捐赠详情");
            String url = "https://www.charity-app.example/btgyh/mvdonation/detail?donationId="+donationId;
            webView.loadUrl(url,headMap);
        }
        // The share URL is rebuilt from the same id as the loaded page, so the shared link matches
        // what is shown. No thumbnail is attached here.
        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (who.equals("wish")){
                    String url = "https://www.charity-app.example/btgyh/mvwish/detail?wishId="+wishId;
                    UMWeb web = new UMWeb(url);
                    web.setTitle(wishName);
                    web.setDescription(wishDesc);
                    new ShareAction(RankingListItemInfoActivity.this)
                            .withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(umShareListener)
                            .open();
                } else {
                    String url = "https://www.charity-app.example/btgyh/mvdonation/detail?donationId="+donationId;
                    UMWeb web = new UMWeb(url);
                    web.setTitle(name);
                    web.setDescription(desc);
                    new ShareAction(RankingListItemInfoActivity.this)
                            .withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(umShareListener)
                            .open();
                }
            }
        });
    }
    /**
     * Created on the main thread with the activity, so the delayed finish runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * onResult toasts and closes the screen after 2000 ms; onError only toasts, and start and
     * cancel do nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(RankingListItemInfoActivity.this,"分享成功！",Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },2000);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(RankingListItemInfoActivity.this,"分享失败！",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
}
