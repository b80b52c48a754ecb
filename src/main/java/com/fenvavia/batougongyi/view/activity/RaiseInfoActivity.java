/*
 * Shows one crowdfunding item's detail page in a WebView, lets a logged-in user pledge an amount
 * and pay it through WeChat, and shares the page to WeChat targets. onCreate reads the login flag,
 * token and user id from SharedPreferences and the item's name, text, picture, state and id from
 * the launching Intent, and onStart reads the three login values again. Tapping the join button
 * opens LoginActivity or the amount dialog. Confirming posts the amount to the crowdUp endpoint,
 * and a reply with code "1000" supplies the fields for a WeChat PayReq. A successful share shows a
 * toast and closes the screen two seconds later.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;

/**
 * 众筹详情界面
 */

public class RaiseInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;//返回按钮
    private ImageView raiseShare;//分享按钮
    private WebView webView;
    /**
     * Decides whether the join button opens LoginActivity or the donation dialog; false when
     * nothing is stored.
     */
    private boolean isLogin;
    /**
     * Sent as the "token" header on the page load and on the crowdUp POST; an empty string when
     * none is saved.
     */
    private String token;
    private String userId;
    private String crowdName;
    private String crowdText;
    private String crowdPics;
    private TextView submit;//参与按钮
    /**
     * Taken from the Intent, defaulting to 0; only the value 49 changes behaviour, in initEvent.
     */
    private int crowdState;
    /**
     * Defaults to 0 when the extra is missing; used both in the detail URL query and in the
     * donation body.
     */
    private int crowdId;
    private TextView title;
    private TextView content;
    private EditText money;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_info);
        // The three login values live in separate preference files named "isLogin", "token" and
        // "userInfo"; missing keys give false or an empty string.
        SharedPreferences isLoginPreferences = getSharedPreferences("isLogin",MODE_PRIVATE);
        isLogin = isLoginPreferences.getBoolean("isLogin",false);
        SharedPreferences tokenPreferences = getSharedPreferences("token",MODE_PRIVATE);
        token = tokenPreferences.getString("token","");
        SharedPreferences userPreferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        userId = userPreferences.getString("userId","");

        Intent intent = getIntent();
        crowdName = intent.getStringExtra("crowdName");
        crowdText = intent.getStringExtra("crowdText");
        crowdPics = intent.getStringExtra("crowdPics");
        crowdState = intent.getIntExtra("crowdState", 0);
        crowdId = intent.getIntExtra("crowdId", 0);
        // initView must run first, because initEvent attaches listeners to the views it looks up.
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //从登录界面返回后重新读取登录状态
        isLogin = getSharedPreferences("isLogin",MODE_PRIVATE).getBoolean("isLogin",false);
        // onStart also runs right after onCreate, so on first launch these values are read twice.
        // A later donation uses the refreshed token, but the WebView page keeps the header it was
        // loaded with in initEvent.
        token = getSharedPreferences("token",MODE_PRIVATE).getString("token","");
        userId = getSharedPreferences("userInfo",MODE_PRIVATE).getString("userId","");
    }

    private void initView(){
        back = (ImageView) findViewById(R.id.raise_info_back);
        raiseShare = (ImageView) findViewById(R.id.raise_info_share);
        webView = (WebView) findViewById(R.id.raise_info_web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled so the server-rendered detail page's scripts run, and they may
        // open windows without a user gesture.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        submit = (TextView) findViewById(R.id.raise_info_submit);
    }
    private void initEvent(){
        back.setOnClickListener(this);
        // When the button is hidden, no click listener is attached either; INVISIBLE still keeps
        // its space in the layout.
        if (crowdState == 49) {//该状态下不可参与
            submit.setVisibility(View.INVISIBLE);
        } else {
            submit.setVisibility(View.VISIBLE);
            submit.setOnClickListener(this);
        }
        HashMap<String,String> headMap = new HashMap<>();
        headMap.put("token",token);
        // Declared final so the share listener can capture it, so the shared link is exactly the
        // page being shown.
        final String url = "https://www.charity-app.example/btgyh/mvcrowd/detail?crowdId="+crowdId;
        webView.loadUrl(url,headMap);
        // The thumbnail is built once from crowdPics and reused on every share tap.
        final UMImage image = new UMImage(this,crowdPics);
        raiseShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMWeb web = new UMWeb(url);
                web.setTitle(crowdName);//标题
                web.setThumb(image);  //缩略图
                web.setDescription(crowdText);//描述
                // The share panel offers only the three WeChat targets, and each outcome is
                // reported to umShareListener.
                new ShareAction(RaiseInfoActivity.this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(umShareListener)
                        .open();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.raise_info_back:
                finish();
                break;
            case R.id.raise_info_submit:
                // After login, onStart refreshes isLogin, so the next tap on the button opens the
                // dialog instead.
                if (isLogin == false){
                    startActivity(new Intent(RaiseInfoActivity.this, LoginActivity.class));
                } else {
                    showSendDialog();
                }
                break;
        }
    }
    private void showSendDialog(){
        // A fresh view is inflated on each call, so title, content and money always point at the
        // most recently opened dialog.
        View view = View.inflate(RaiseInfoActivity.this, R.layout.donate_raise_dialog, null);
        title = (TextView) view.findViewById(R.id.donate_raise_dialog_title);
        content = (TextView) view.findViewById(R.id.donate_raise_dialog_content);
        money = (EditText) view.findViewById(R.id.donate_raise_dialog_money);
        title.setText("是否帮助这条众筹？");
        content.setText(crowdName);
        // Back and outside taps cannot dismiss it; only the two buttons close it. The negative
        // button does nothing beyond that default dismissal.
        AlertDialog alertDialog = new AlertDialog.Builder(RaiseInfoActivity.this)
                .setView(view).setCancelable(false)
                .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton("立即帮助", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String crowdcordMoney = money.getText().toString();
                        // Only empty text is rejected here; the text is passed on as typed. The
                        // dialog has already closed, so after this toast the user must tap join
                        // again.
                        if (TextUtils.isEmpty(crowdcordMoney)) {
                            Toast.makeText(RaiseInfoActivity.this, "捐赠金额不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            submitRaiseInfo(crowdId,userId,crowdcordMoney);
                        }
                    }
                }).create();
        alertDialog.show();

    }
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Posts a JSON body with crowdId as a number and userId and crowdcordMoney as strings; for
     * example crowdId 12, user "u1" and input "50" give
     * {"crowdId":12,"userId":"u1","crowdcordMoney":"50"}.
     */
    private void submitRaiseInfo(int crowdId, String userId, String crowdcordMoney){
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("crowdId",crowdId);
        hashMap.put("userId",userId);
        hashMap.put("crowdcordMoney",crowdcordMoney);
        final JSONObject jsonObject = new JSONObject(hashMap);
        try {
            OkGo.<String>post("https://www.charity-app.example/btgyh/mvcrowd/crowdUp").tag(this)
                    .headers("token",token)
                    .upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Only HTTP-successful replies are handled; the body is parsed into a
                            // map whose values are cast to String.
                            if (response.isSuccessful()){
                                String body = response.body();
                                HashMap<String,Object> json = JSON.parseObject(body, HashMap.class);
                                String responseCode = (String) json.get("responseCode");
                                // "1000" is the success code carrying the WeChat prepay fields;
                                // any other code shows the server's "message" as a toast.
                                if (responseCode.equals("1000")){
                                    String appid = (String) json.get("appid");
                                    String sign = (String) json.get("sign");
                                    String packageInfo = (String) json.get("package");
                                    String partnerid = (String) json.get("partnerid");
                                    String prepayid = (String) json.get("prepayid");
                                    String paymentAmount = (String) json.get("paymentAmount");//提交的总金额
                                    String noncestr = (String) json.get("noncestr");
                                    String timestamp = (String) json.get("timestamp");
                                    String payOrder = (String) json.get("payOrder");

                                    // The argument order (package, appid, sign, partnerid,
                                    // prepayid, timestamp, noncestr) matches weChatPay's parameter
                                    // list, which differs from the order the fields were read.
                                    weChatPay(packageInfo,appid,sign,partnerid,prepayid,timestamp,noncestr);

                                } else {
                                    Toast.makeText(RaiseInfoActivity.this, json.get("message").toString(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
        }catch (Exception e){

        }

    }
    /**
     * Copies the server-signed prepay values into a PayReq and hands it to the WeChat app through
     * sendReq; the payment outcome does not come back through this method.
     */
    private void weChatPay(String packageValue,String appId,String sign,String partnerid,String prepayid,String timestamp,String nonceStr){
        IWXAPI api;

        // The API object is created and registered with the app id on every call before the
        // request is sent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timestamp;
        req.sign = sign;
        api.sendReq(req);
    }
    /**
     * Shared by the share button. onResult toasts and schedules finish, and onError logs the
     * message and toasts; start and cancel do nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(RaiseInfoActivity.this,"分享成功！",Toast.LENGTH_SHORT).show();
            // The 2000 ms delay keeps the success toast visible before the screen closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },2000);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // String.valueOf keeps the log call working when the throwable has no message.
            Log.d("throwable",String.valueOf(throwable.getMessage()));
            Toast.makeText(RaiseInfoActivity.this,"分享失败！",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
}
