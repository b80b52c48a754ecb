/*
 * Shows a project detail page in a WebView and lets the user share it or sign up for it. onCreate
 * reads the project fields from the launching Intent and the stored token, user id and login flag.
 * onStart reads the stored values again and calls initEvent, which binds the clicks and loads the
 * detail page with the token sent as a request header. Sign-up goes through a confirm dialog: when
 * projectTypeId is 1 it opens ProjectSignInfoActivity for a fuller form, otherwise userSign posts
 * userId and projectId directly. The request result comes back to handler as message code 100, 200
 * or 500 and is shown as a toast.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * Acts as the single click listener for the back, share and submit views; onClick tells them apart
 * by view id.
 */
public class ProjectListInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private ImageView back, shareBt;
    private String projectId, userId, token;
    private String startTime, endTime, projectName, projcetAddress;
    private String time, projectPic, stateId;
    private int projectTypeId;
    private TextView submit;
    private SharedPreferences userSp;
    private boolean isLogin;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity, the main thread. userSign's callback sends it 100 for the success toast, 200
     * to show msg.obj (the server's message text), or 500 for the generic server-error toast; any
     * other code is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(ProjectListInfoActivity.this, "报名成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    Toast.makeText(ProjectListInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(ProjectListInfoActivity.this, "服务器开小差了！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Passed to ShareAction in shareYiProject. Only onResult closes the screen, and it waits two
     * seconds so the success toast stays visible; errors and cancels keep the page open.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(ProjectListInfoActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // throwing.
            Log.d("throwable", String.valueOf(throwable.getMessage()));
            Toast.makeText(ProjectListInfoActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(ProjectListInfoActivity.this, "分享取消！", Toast.LENGTH_SHORT).show();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list_info);
        Intent intent = getIntent();
        projectId = intent.getStringExtra("projectId");
        stateId = intent.getStringExtra("stateId");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        projectName = intent.getStringExtra("projectName");
        // Defaults to 2 when the extra is absent, which sends the confirm dialog down the direct
        // sign-up path rather than to the form.
        projectTypeId = intent.getIntExtra("projectTypeId", 2);
        projectPic = intent.getStringExtra("projectPic");
        projcetAddress = intent.getStringExtra("projcetAddress");
        // Token, user id and login flag live in three separate preference files; the empty string
        // and false are the not-logged-in defaults.
        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        token = sp.getString("token", "");
        userSp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = userSp.getString("userId", "");
        SharedPreferences loginSp = getSharedPreferences("isLogin", MODE_PRIVATE);
        isLogin = loginSp.getBoolean("isLogin", false);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the stored values again on every start, so after returning from LoginActivity
        // (opened by the submit button) the new login flag, token and user id are used without
        // recreating the activity.
        userSp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = userSp.getString("userId", "");
        token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        isLogin = getSharedPreferences("isLogin", MODE_PRIVATE).getBoolean("isLogin", false);
        // Because initEvent runs on every onStart, each return to this screen rebinds the
        // listeners and reloads the detail page with the current token.
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.yi_project_list_info_back);
        shareBt = (ImageView) findViewById(R.id.yi_project_list_info_share);
        webView = (WebView) findViewById(R.id.yi_project_list_info_web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript and script-opened windows are enabled so the remote detail page can run its
        // scripts.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        submit = (TextView) findViewById(R.id.yi_project_list_info_submit);
        // The submit button is shown only when stateId is exactly "15"; any other state hides it
        // and turns off clicking. equals is called on stateId, so the launching Intent must supply
        // it.
        if (stateId.equals("15")) {
            submit.setVisibility(View.VISIBLE);
        } else {
            submit.setVisibility(View.INVISIBLE);
            submit.setClickable(false);
        }
    }

    private void initEvent() {
        back.setOnClickListener(this);
        shareBt.setOnClickListener(this);
        submit.setOnClickListener(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        String url = "https://www.volunteer-service.example/btgyh/mvproject/detail?projectId=" + projectId;
        // The token travels only as an HTTP header on this page load, not in the URL; projectId is
        // appended as is, e.g. projectId 42 gives "...detail?projectId=42".
        webView.loadUrl(url, map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yi_project_list_info_back:
                finish();
                break;
            case R.id.yi_project_list_info_share:
                shareYiProject();
                break;
            case R.id.yi_project_list_info_submit:
                //判断是否登录，已登录则确认报名，未登录跳转到登录页面
                if (isLogin) {
                    showSureDiaLog();
                } else {
                    Intent intent = new Intent(ProjectListInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    //分享义工项目
    private void shareYiProject() {
        // Shares the same detail URL the WebView loads, with the project name as title, the
        // project picture as thumbnail and the address as description.
        String url = "https://www.volunteer-service.example/btgyh/mvproject/detail?projectId=" + projectId;
        UMImage umImage = new UMImage(this, projectPic);
        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(projectName);
        umWeb.setThumb(umImage);
        umWeb.setDescription(projcetAddress);
        // The share panel offers only the three WEIXIN targets; every outcome is reported to
        // umShareListener.
        new ShareAction(this).withMedia(umWeb).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE).setCallback(umShareListener).open();
    }

    private void showSureDiaLog() {
        // Built from the Intent fields; a missing extra appears as the text "null" because string
        // concatenation renders null that way.
        String msg = "开始时间：" + startTime + "\n" + "结束时间：" + endTime + "\n" +
                "项目名：" + projectName + "\n" + "地址：" + projcetAddress;
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("是否报名该项目？")
                .setMessage(msg).setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("确定报名", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 1 projects need the extra form in ProjectSignInfoActivity; every
                        // other type signs up directly with the stored userId.
                        if (projectTypeId == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(ProjectListInfoActivity.this, ProjectSignInfoActivity.class);
                                    intent.putExtra("projectId", projectId);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // userSign only starts the asynchronous request; the thread below
                            // closes the screen about two seconds later whether or not the
                            // response has arrived.
                            userSign(userId, projectId);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                        finish();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Posts userId and projectId with the token header and parses the body as JSON. responseCode
     * "1000" sends code 100, any other responseCode sends 200 with the message field, and a
     * non-successful HTTP response sends 500.
     */
    private void userSign(String userId, String projectId) {
        OkGo.<String>post("https://www.volunteer-service.example/btgyh/mvproject/signup")
                .tag(this)
                .headers("token", token)
                .params("userId", userId)
                .params("projectId", projectId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // 请求成功
                        if (response.isSuccessful()) {
                            String responseData = response.body();
                            HashMap<String, Object> resultMap = JSON.parseObject(responseData, HashMap.class);
                            String responseCode = (String) resultMap.get("responseCode");
                            String content = (String) resultMap.get("message");
                            if (responseCode.equals("1000")) {
                                Message message = handler.obtainMessage();
                                message.what = 100;
                                handler.sendMessage(message);
                            } else {
                                Message message = handler.obtainMessage();
                                message.what = 200;
                                message.obj = content;
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 500;
                            handler.sendMessage(message);
                        }
                    }

                });
    }

}
