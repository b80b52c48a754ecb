/*
 * Shows one donation's detail page in a WebView and lets the user share it or claim it. The
 * donation id, title, description and picture come from the launching intent: the id builds the
 * page URL and the rest fills the share card. Claiming needs the login flag read in onCreate. When
 * the flag is set, a dialog picks a delivery method and submitWay posts the claim with OkHttp. Its
 * background callbacks report back through the handler field as message codes, which become toasts
 * on the main thread.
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
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.contants.Contant;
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

//捐赠详情页面
public class DonationListInfoActivity extends AppCompatActivity {

    private ImageView share;
    private ImageView back;
    private WebView webView;
    private TextView submit;
    private String donationId;
    private String userId;
    /**
     * Delivery options offered by the dialog, rebuilt on each showDeliveryMethod call; way holds
     * the option currently chosen and is what submitWay sends.
     */
    private String[] strings;
    private String way;
    private String defaultAddress;
    private boolean isLogin;
    /**
     * Created during field initialisation on the main thread, so messages posted from OkHttp's
     * background callbacks are handled here on the UI thread. Codes come from submitWay: 100 when
     * the server's responseCode is "1000" and 200 otherwise, both showing the server's message
     * carried in msg.obj; 500 covers a failed call or a non-2xx reply and shows a fixed text.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                case 200:
                    Toast.makeText(DonationListInfoActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(DonationListInfoActivity.this,"服务器开小差了！",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation_list_info);
        SharedPreferences permissionSp = getSharedPreferences("permission", Context.MODE_PRIVATE);
        // Runtime permissions exist only from API 23, and the request is skipped once the saved
        // isPermission flag is true.
        if (!permissionSp.getBoolean("isPermission", false) && Build.VERSION.SDK_INT >= 23){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 123);
        }
        // User id, default address and login flag are read once here; the submit click and the
        // dialog use these copies, so a login completed after this point is seen only when this
        // activity is created again.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sp.getString("userId", "");
        defaultAddress = sp.getString("defaultAddress", "");
        isLogin = getSharedPreferences("isLogin", Context.MODE_PRIVATE).getBoolean("isLogin", false);
        initView();
        initEvent();
    }

    private void initView() {
        share = (ImageView) findViewById(R.id.donation_list_info_share);
        back = (ImageView) findViewById(R.id.donation_list_info_back);
        webView = (WebView) findViewById(R.id.donation_list_info_web_view);
        submit = (TextView) findViewById(R.id.donation_list_info_submit);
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
                // Without the login flag the user is sent to LoginActivity instead of the claim
                // dialog.
                if (isLogin){
                    showDeliveryMethod();
                }else {
                    startActivity(new Intent(DonationListInfoActivity.this,LoginActivity.class));
                }
            }
        });
        String token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token","");
        Intent intent = getIntent();
        donationId = intent.getStringExtra("donationId");
        final String title = intent.getStringExtra("title");
        final String desc = intent.getStringExtra("desc");
        final UMImage image = new UMImage(this, intent.getStringExtra("pic"));
        // The donation id is URL-encoded as a query value, and the token goes as an extra request
        // header rather than in the URL.
        final String url = Contant.IP_ADDRESS + Contant.DONATION_INFO + "?donationId=" + Uri.encode(donationId);
        HashMap<String,String> map = new HashMap<>();
        map.put("token",token);
        webView.loadUrl(url,map);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The share card reuses the page URL and the intent's title, description and picture; only
        // the three WeChat targets are offered, and umShareListener turns the outcome into a
        // toast.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                web.setThumb(image);
                web.setDescription(desc);
                new ShareAction(DonationListInfoActivity.this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(umShareListener).open();
            }
        });
    }

    /**
     * Reports each share outcome with a toast; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(DonationListInfoActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(DonationListInfoActivity.this, "分享失败！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(DonationListInfoActivity.this, "分享取消！", Toast.LENGTH_SHORT).show();
        }
    };

    private void showDeliveryMethod() {
        // All four options are offered only when the saved default address contains the given
        // district name; otherwise just the first two.
        if (defaultAddress.contains("青山区")){
            strings = new String[]{"自送", "志愿者派送", "快递人员取送", "工作人员取送"};
        }else {
            strings = new String[]{"自送", "志愿者派送"};
        }
        // The dialog preselects index 0 without calling its listener, so way must start as
        // strings[0]; otherwise confirming without touching the list would send an earlier or null
        // choice.
        way = strings[0];
        new AlertDialog.Builder(this)
                .setTitle("配送方式")
                .setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        way = strings[which];
                    }
                })
                .setNegativeButton("我再想想", null)
                .setPositiveButton("立即认领", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The claim is sent asynchronously and the activity finishes at once; the
                        // result toast arrives later through the handler.
                        submitWay(way, donationId, userId);
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Posts a JSON body with donationId, userId and way plus the token header, on a client built
     * per call with a 15 s connect timeout and 10 s read and write timeouts. enqueue returns
     * immediately and its callbacks run off the main thread, so they only hand messages to the
     * handler.
     */
    private void submitWay(String way, String donationId, String userId) {
        String token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token","");
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10,TimeUnit.SECONDS)
                .writeTimeout(10,TimeUnit.SECONDS)
                .build();
        HashMap<String,Object> map = new HashMap<>();
        map.put("donationId",donationId);
        map.put("userId",userId);
        map.put("way",way);
        Request build = new Request.Builder()
                .post(okhttp3.RequestBody.create(MEDIA_TYPE_JSON, new JSONObject(map).toString()))
                .header("token",token)
                .url(Contant.BASEURL + Contant.RECEIVE_DONATION)
                .build();
        okHttpClient.newCall(build).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                Message message = handler.obtainMessage();
                // Only a 2xx reply is parsed: a body whose responseCode is "1000" yields code 100,
                // any other code yields 200, and both carry the body's message field.
                if (response.isSuccessful()){
                    HashMap<String, Object> data = JSON.parseObject(response.body().string(), HashMap.class);
                    message.what = ((String) data.get("responseCode")).equals("1000") ? 100 : 200;
                    message.obj = data.get("message");
                }else {
                    message.what = 500;
                }
                handler.sendMessage(message);
            }
        });
    }
}
