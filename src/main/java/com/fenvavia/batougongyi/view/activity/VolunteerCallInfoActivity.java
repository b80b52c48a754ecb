/*
 * Shows one volunteer project's detail page in a WebView and lets the user sign up for the project
 * or share it. onCreate reads the token, user id and login flag from SharedPreferences and the
 * project fields from the launching Intent. It then calls initView to bind the views and initEvent
 * to load the page and wire the buttons. onStart re-reads the login values and runs initEvent
 * again, so coming back from LoginActivity reloads the page with the new token. Sign-up goes from
 * a confirmation dialog to an OkGo POST, and success reaches the handler as message 24. Sharing
 * opens a Umeng ShareAction built on the same detail URL.
 */
package com.fenvavia.batougongyi.view.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;

/**
 * 志愿者招募中：详情
 */

public class VolunteerCallInfoActivity extends AppCompatActivity {
    private ImageView back;
    private WebView webView;
    /**
     * Comes from the Intent extra "projectId" and defaults to 0 when the extra is absent. It is
     * appended to the detail URL and sent as a form parameter on sign-up.
     */
    private int projectId;
    /**
     * Only the value 15 makes the sign-up button visible in initEvent.
     */
    private int stateId;
    private String startTime;
    private String endTime;
    private String projectName;
    private String projcetAddress;
    private TextView signIn;
    private ImageView shareBt;
    private String token;
    private String userId;
    private boolean isLogin;
    private Intent intent;
    private SharedPreferences permissionSp;

    /**
     * Turns the sign-up result from the network callback into UI work on the thread that built the
     * activity. Only what == 24 is handled; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 24:
                    Toast.makeText(VolunteerCallInfoActivity.this, "报名成功！", Toast.LENGTH_SHORT).show();
                    // The 2000 ms delay keeps the success toast on screen before finish returns
                    // the user to the previous screen.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_call_info);
        permissionSp = getSharedPreferences("permission", MODE_PRIVATE);
        boolean isPermission = permissionSp.getBoolean("isPermission", false);
        // getBoolean returns false when the key has never been written, so permissions are
        // requested on every creation until "isPermission" is stored as true.
        if (!isPermission) {
            initSharePermission();
        }
        // An empty string is the default when the user has never logged in, and that empty token
        // is still sent as the page header.
        token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        userId = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", "");
        isLogin = getSharedPreferences("isLogin", MODE_PRIVATE).getBoolean("isLogin", false);
        Intent intent = getIntent();
        // If this extra is missing the page loads with projectId=0.
        projectId = intent.getIntExtra("projectId", 0);
        stateId = intent.getIntExtra("stateId", 0);
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        projectName = intent.getStringExtra("projectName");
        projcetAddress = intent.getStringExtra("projcetAddress");
        // initView must run first, because initEvent dereferences back, webView, signIn and
        // shareBt.
        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.volunteer_call_info_back);
        webView = (WebView) findViewById(R.id.volunteer_call_info_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        signIn = (TextView) findViewById(R.id.volunteer_call_info_sign_in);
        shareBt = (ImageView) findViewById(R.id.volunteer_share);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These values are read again here because the user may have logged in through
        // LoginActivity while this activity was stopped. initEvent then reloads the page with the
        // fresh token and rebinds the listeners to the new isLogin.
        token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        userId = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", "");
        isLogin = getSharedPreferences("isLogin", MODE_PRIVATE).getBoolean("isLogin", false);
        initEvent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only later getIntent() calls see the new extras, such as the share listener installed in
        // onRequestPermissionsResult. The fields filled in onCreate keep their old values.
        setIntent(intent);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The token travels as an HTTP request header named "token" rather than in the query
        // string. For projectId 7, the page requested ends in detail?projectId=7.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", token);
        final String noticeUrl = "https://www.charity-portal.example/btgyh/mvproject/detail?projectId=" + projectId;
        webView.loadUrl(noticeUrl, hashMap);
        /**
         * stateId   15 ： 招募中
         */
        if (stateId == 15) {
            signIn.setVisibility(View.VISIBLE);
        } else {
            signIn.setVisibility(View.INVISIBLE);
        }
        // isLogin is captured when the click happens, so a user who logs in and returns sees the
        // dialog on the next tap once onStart has refreshed the flag.
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin) {
                    showSelectDialog();
                } else {
                    startActivity(new Intent(VolunteerCallInfoActivity.this, LoginActivity.class));
                }
            }
        });
        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noticeUrl is the same final URL the WebView loaded. The shared card uses
                // projectName as its title, projcetAddress as its description and the app logo
                // image as its thumbnail.
                UMWeb web = new UMWeb(noticeUrl);
                UMImage image = new UMImage(VolunteerCallInfoActivity.this, "https://www.charity-portal.example/btgyh/templent2/assets/images/appLogo.png");
                web.setTitle(projectName);
                web.setThumb(image);
                web.setDescription(projcetAddress);
                new ShareAction(VolunteerCallInfoActivity.this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(umShareListener)
                        .open();
            }
        });
    }

    //友盟 动态权限
    private void initSharePermission() {
        // Runtime permission requests exist only from API 23 (M). On older releases the manifest
        // grants apply and nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS};
            // Request code 123 is the value onRequestPermissionsResult matches on.
            ActivityCompat.requestPermissions(VolunteerCallInfoActivity.this, mPermissionList, 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is not inspected, so the share listener is replaced whether the permissions
        // were granted or denied.
        if (requestCode == 123) {
            shareBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the listener from initEvent, this one re-reads the title and address
                    // from the current Intent at click time.
                    intent = getIntent();
                    projectName = intent.getStringExtra("projectName");
                    projcetAddress = intent.getStringExtra("projcetAddress");
                    final String noticeUrl = "https://www.charity-portal.example/btgyh/mvproject/detail?projectId=" + projectId;
                    UMImage image = new UMImage(VolunteerCallInfoActivity.this, "https://www.charity-portal.example/btgyh/templent2/assets/images/appLogo.png");
                    UMWeb web = new UMWeb(noticeUrl);
                    web.setTitle(projectName);
                    web.setThumb(image);
                    web.setDescription(projcetAddress);
                    new ShareAction(VolunteerCallInfoActivity.this)
                            .withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                            .setCallback(umShareListener)
                            .open();
                }
            });
        }
    }

    //显示是否报名的 dialog
    private void showSelectDialog() {
        // String concatenation turns a missing extra into the text "null" inside the dialog.
        String message = "开始时间：" + startTime + "\n结束时间：" + endTime + "\n项目名：" + projectName + "\n地址：" + projcetAddress;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("是否报名该项目？")
                .setMessage(message)
                .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定报名", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the request. The negative button just
                        // lets the dialog dismiss itself.
                        signInActivity();
                    }
                })
                .create();
        alertDialog.show();
    }

    //报名的方法
    private void signInActivity() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("projectId", String.valueOf(projectId));
        JSONObject jsonObject = new JSONObject(map);
        try {
            // The server receives userId and projectId as form parameters, with the token as a
            // header.
            OkGo.<String>post("https://www.charity-portal.example/btgyh/mvproject/signup")
                    .tag(this)
                    .headers("token", token)
                    .params("userId", userId)
                    .params("projectId", String.valueOf(projectId))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Only a successful response is parsed; any other response produces no
                            // feedback.
                            if (response.isSuccessful()) {
                                final String body = response.body();
                                // fastjson parses the body into a map. A responseCode of "1000"
                                // means the sign-up was accepted; for any other code the server's
                                // "message" string is toasted instead.
                                final HashMap<String, Object> hashMap = JSON.parseObject(body, HashMap.class);
                                String responseCode = (String) hashMap.get("responseCode");
                                if (responseCode.equals("1000")) {
                                    // Message.obtain takes a message from the platform's pool
                                    // instead of allocating a new one each time.
                                    Message message = Message.obtain();
                                    message.what = 24;
                                    handler.sendMessage(message);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String message = (String) hashMap.get("message");
                                            Toast.makeText(VolunteerCallInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the ShareAction outcome. A completed share toasts and closes the activity after 2
     * s, the same as sign-up. An error is logged and toasted. Start and cancel do nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(VolunteerCallInfoActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // String.valueOf turns a throwable without a message into the text "null" before it is
            // logged.
            Log.d("throwable", String.valueOf(throwable.getMessage()));
            Toast.makeText(VolunteerCallInfoActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
}
