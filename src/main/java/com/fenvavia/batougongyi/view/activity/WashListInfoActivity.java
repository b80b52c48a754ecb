/*
 * Shows one wish's detail page in a WebView, lets a logged-in user claim it by choosing a delivery
 * method, and lets the user share the page through the Umeng share panel. onCreate reads the
 * stored user id, default address and login flag from SharedPreferences, then initView binds the
 * views before initEvent reads the wish extras and loads the page with the stored token as a
 * request header. Claiming goes from the submit button to showDeliveryMethod, whose dialog sets
 * the field way, and then to submitWay, which posts the choice asynchronously and reports the
 * outcome to handler as what code 100, 200 or 500. After the permission request returns,
 * onRequestPermissionsResult replaces the share listener with one that rebuilds the shared page
 * from the current intent without a thumbnail.
 */
package com.fenvavia.batougongyi.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WashListInfoActivity extends AppCompatActivity {

    private ImageView share;
    private ImageView back;
    private WebView webView;
    private TextView submit;
    private String infoUrl;
    private String washId;
    private Intent intent;
    private String userId;
    private boolean isPermission = false;
    private SharedPreferences permissionSp;
    /**
     * Delivery options built by the latest showDeliveryMethod call; the dialog's item listener
     * indexes into this array, so it has to be the same array the dialog was built with.
     */
    private String[] strings;
    /**
     * Delivery method picked in the dialog; it stays null until an item is tapped, and the
     * positive button then falls back to the first option.
     */
    String way;
    private String  wishName;
    private String wishDesc;
    private String wishPic;
    private String defaultAddress;
    private SharedPreferences.Editor editor;
    private boolean isLogin;
    /**
     * Created during activity construction on the main thread, so the OkHttp callbacks in
     * submitWay post here to show toasts on the UI thread; 100 and 200 carry the server's message
     * in obj (code 1000 versus any other code), and 500 shows a fixed text for a transport or HTTP
     * failure.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    Toast.makeText(WashListInfoActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    Toast.makeText(WashListInfoActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(WashListInfoActivity.this,"服务器开小差了！",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_list_info);
        // The flag is read into a local; when it is false, which is also the default for a missing
        // key, the share permissions are requested.
        permissionSp = getSharedPreferences("permission", Context.MODE_PRIVATE);
        boolean isPermission = permissionSp.getBoolean("isPermission", false);
        if (!isPermission){
            initSharePermission();
        }
        // Empty strings are the defaults, so a user with no saved address gets the two-option
        // delivery list.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sp.getString("userId", "");
        defaultAddress = sp.getString("defaultAddress", "");
        // The login flag is read once at creation; the submit button acts on this snapshot.
        SharedPreferences loginSp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);
        isLogin = loginSp.getBoolean("isLogin", false);
        // initView must run first, because initEvent attaches listeners to the views it finds.
        initView();
        initEvent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, such as the one in the share listener installed by
        // onRequestPermissionsResult, read the new extras; initEvent does not run again here, so
        // the page already loaded stays as it is.
        this.setIntent(intent);
    }

    private void initView() {
        share = (ImageView) findViewById(R.id.wish_list_info_share);
        back = (ImageView) findViewById(R.id.wash_list_info_back);
        webView = (WebView) findViewById(R.id.wash_list_info_web_view);
        submit = (TextView) findViewById(R.id.wash_list_info_submit);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click callbacks already run on the UI thread, so this block runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Logged-in users pick a delivery method; others are sent to the login
                        // screen instead.
                        if (isLogin){
                            showDeliveryMethod();
                        }else {
                            startActivity(new Intent(WashListInfoActivity.this,LoginActivity.class));
                        }
                    }
                });
            }
        });
        SharedPreferences preferences = WashListInfoActivity.this.getSharedPreferences("token", Context.MODE_PRIVATE);
        // An empty token is used when none is stored; it is sent as a header with the page load.
        String token = preferences.getString("token","");
        intent = getIntent();
        // These four extras are the ones WashSameSortListActivity puts when a list row is tapped;
        // wishPic arrives there already prefixed to a full URL.
        washId = intent.getStringExtra("wishId");
        wishName = intent.getStringExtra("wishName");
         wishDesc = intent.getStringExtra("wishDesc");
        wishPic = intent.getStringExtra("wishPic");
        final String url = "https://www.charity-wish.example/btgyh/mvwish/detail?wishId=" + Uri.encode(washId);
        HashMap<String,String> map = new HashMap<>();
        map.put("token",token);
        // The token map is sent as extra HTTP headers with this initial load.
        webView.loadUrl(url,map);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The thumbnail is built once from the picture extra and reused by each share click.
        final UMImage image = new UMImage(WashListInfoActivity.this, wishPic);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the same detail URL that was loaded, titled and described with the intent
                // extras read above.
                UMWeb web = new UMWeb(url);
                web.setTitle(wishName);//标题
                web.setThumb(image);  //缩略图
                web.setDescription(wishDesc);//描述
                // open() shows the share panel limited to the three WEIXIN targets; the outcome
                // comes back through umShareListener.
                new ShareAction(WashListInfoActivity.this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(umShareListener).open();
            }
        });
    }
    //申请分享所需的权限
    private void initSharePermission() {
        // Runtime permission requests exist only from API 23; below that nothing is requested and
        // no result callback follows.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_LOGS,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,Manifest.permission.SYSTEM_ALERT_WINDOW,Manifest.permission.GET_ACCOUNTS,Manifest.permission.WRITE_APN_SETTINGS};
            // Request code 123 is the one matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,mPermissionList,123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The listener is replaced whatever grantResults holds, overriding the one set in
        // initEvent.
        if(requestCode==123){
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Extras are re-read from the current intent at click time, so values
                    // delivered through onNewIntent are used; this version sets no thumbnail.
                    intent = getIntent();
                    washId = intent.getStringExtra("wishId");
                    String wishName = intent.getStringExtra("wishName");
                    String wishDesc = intent.getStringExtra("wishDesc");
                    String url = "https://www.charity-wish.example/btgyh/mvwish/detail?wishId=" + Uri.encode(washId);
                    UMWeb web = new UMWeb(url);
                    web.setTitle(wishName);//标题
                    web.setDescription(wishDesc);//描述
                    new ShareAction(WashListInfoActivity.this).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(umShareListener).open();
                }
            });
        }
    }

    /**
     * Callbacks of the share panel; a successful share shows a toast and closes the activity two
     * seconds later.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(WashListInfoActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
            // The delay lets the toast show before finish; posting to handler keeps the finish on
            // the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WashListInfoActivity.this.finish();
                }
            }, 2000);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // String.valueOf turns a null message into the text null before logging.
            Log.d("throwable",String.valueOf(throwable.getMessage()));
            Toast.makeText(WashListInfoActivity.this, "分享失败！", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(WashListInfoActivity.this, "分享取消！", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the delivery dialog: four options are offered only when defaultAddress contains the
     * district name checked below, otherwise two, with the first option preselected.
     */
    private void showDeliveryMethod() {
        final String[] four = new String[]{"自送", "志愿者派送", "快递人员取送", "工作人员取送"};
        final String[] two = new String[]{"自送", "志愿者派送"};
        // defaultAddress is never null here because onCreate reads it with an empty default, which
        // gives the two-option list.
        if (defaultAddress.contains("青山区")){
            strings = four;
        }else {
            strings = two;
        }
        AlertDialog dialog = new AlertDialog.Builder(WashListInfoActivity.this)
                .setTitle("配送方式")
                .setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // A which of -1 maps to the first option; otherwise the tapped index
                            // picks from strings, e.g. index 1 gives the second option.
                            if (which==-1){
                                way = "自送";
                            }else {
                                way=strings[which];
                            }
                    }
                })
                .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("立即认领", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a tap, the preselected first option is submitted, matching what
                        // the dialog shows; in both branches finish runs right after the request
                        // is queued, and its outcome still arrives through handler.
                        if (way==null){
                            submitWay("自送",washId,userId);
                            finish();
                        }else {
                            submitWay(way,washId,userId);
                            finish();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Posts wishId, userId and the delivery method as a JSON body to the claim endpoint, with the
     * stored token as a header, building a new OkHttpClient on each call; the call is queued and
     * the method returns at once.
     */
    private void submitWay(final String itemStr,final String wishId,final String userId) {
        SharedPreferences preferences = WashListInfoActivity.this.getSharedPreferences("token", Context.MODE_PRIVATE);
        final String token = preferences.getString("token","");
        try {
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10,TimeUnit.SECONDS)//设置读取超时时间
                        .writeTimeout(10,TimeUnit.SECONDS)//设置写入超时时间
                    .build();
            HashMap<String,Object> map = new HashMap<>();
            map.put("wishId",wishId);
            map.put("userId",userId);
            map.put("way",itemStr);
            // fastjson's JSONObject wraps the map, so toString yields an object such as
            // {"wishId":"7","userId":"3","way":"..."}, with the key order taken from the HashMap.
            JSONObject jsonObject = new JSONObject(map);
            Request build = new Request.Builder()
                    .post(okhttp3.RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token",token)
                    .url("https://www.charity-wish.example/btgyh/mvwish/receiveWish")
                    .build();//创建request对象
            // enqueue runs these callbacks on an OkHttp worker thread, hence the messages to
            // handler instead of direct toasts.
            okHttpClient.newCall(build).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    handler.sendEmptyMessage(500);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    // Only 2xx responses are parsed; any other HTTP status shows the same toast as
                    // a network failure.
                    if (response.isSuccessful()){
                        String responseData = response.body().string();
                        HashMap<String, Object> stringObjectHashMap = JSON.parseObject(responseData, HashMap.class);
                        // responseCode is cast to String, so the server has to send it as a JSON
                        // string; 1000 maps to what 100 and any other code to 200, and both toast
                        // the server's message.
                        String responseCode = (String) stringObjectHashMap.get("responseCode");
                        final String resMsg = (String) stringObjectHashMap.get("message");
                        if (responseCode.equals("1000")){
                            Message message = handler.obtainMessage();
                            message.what=100;
                            message.obj=resMsg;
                            handler.sendMessage(message);
                        }else {
                            Message message = handler.obtainMessage();
                            message.what=200;
                            message.obj=resMsg;
                            handler.sendMessage(message);
                        }
                    }else {
                        Message message = handler.obtainMessage();
                        message.what=500;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
