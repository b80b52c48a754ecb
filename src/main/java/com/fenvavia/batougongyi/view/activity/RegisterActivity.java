/*
 * Runs the first registration step: it collects a nickname, phone number, password and password
 * confirmation, checks them locally, then passes them to RegisterPresenterImpl.commitInfo. The
 * presenter reports back through the RegisterView and OnLoginFinishedListener callbacks
 * (showProgress, hideProgress, onNetworkError, onSuccess) and hands over an id through setUserId.
 * onSuccess forwards that id to RegisterNextActivity as the "userId" extra. The token that
 * onCreate reads from shared preferences is sent only as a request header when the agreement page
 * opens in a WebView dialog. onCreate must run initView before initEvent, because initEvent
 * attaches listeners to the views that initView assigns.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;
import com.fenvavia.batougongyi.presenters.presenter_impl.RegisterPresenterImpl;
import com.fenvavia.batougongyi.view.activity_interface.RegisterView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivity implements RegisterView, OnLoginFinishedListener,
        View.OnClickListener {

    /**
     * Created in initView with this activity passed for both constructor arguments, and released
     * in onDestroy through onRegisterDestroy.
     */
    private RegisterPresenterImpl presenter;

    private EditText nickName;
    private EditText phonNum;
    private EditText pwd;
    private EditText confirmPwd;
    private CheckBox agree;
    private TextView xieyi;
    private Button commit;
    private ImageView back;
    private ProgressBar pb;

    /**
     * Holds the stored "token" preference, or an empty string when none is saved; it is only used
     * as the "token" header on the agreement page request.
     */
    private String token;
    /**
     * Set by setUserId before onSuccess runs; if it is never called, the next screen receives a
     * null "userId" extra.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        SharedPreferences sp = getSharedPreferences("token", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        // Order matters: initEvent dereferences agree, commit, back and xieyi, which stay null
        // until initView runs.
        initView();
        initEvent();
    }

    private void initView() {
        nickName = (EditText) findViewById(R.id.nick_name);
        phonNum = (EditText) findViewById(R.id.input_number);
        pwd = (EditText) findViewById(R.id.input_pwd);
        confirmPwd = (EditText) findViewById(R.id.confirm_pwd);
        agree = (CheckBox) findViewById(R.id.checkbox_agree);
        xieyi = (TextView) findViewById(R.id.bt_xieyi);
        commit = (Button) findViewById(R.id.register_commit);
        back = (ImageView) findViewById(R.id.register_back);
        pb = (ProgressBar) findViewById(R.id.register_progress);
        presenter = new RegisterPresenterImpl(this, this);
    }

    private void initEvent() {
        // The box starts checked so that commit is clickable from the start; the listener is
        // attached afterwards, so this initial change does not show the toast.
        agree.setChecked(true);
        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    commit.setClickable(true);
                } else {
                    commit.setClickable(false);
                    // The listener already runs on the UI thread, where runOnUiThread executes the
                    // action immediately.
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterActivity.this, "请认真阅读安全条款协议", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // One onClick handles all three views and tells them apart by view id.
        commit.setOnClickListener(this);
        back.setOnClickListener(this);
        xieyi.setOnClickListener(this);
    }

    @Override
    public void showProgress() {
        pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        pb.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkError() {
        // The toast and hideProgress are posted to the UI thread, so the presenter can report a
        // failure from a non-UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RegisterActivity.this, "网络连接异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        });
    }

    public void setUserId(String userId) {
        id = userId;
    }

    @Override
    public void onSuccess() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the hiding and the toast go through the runnable; the navigation below runs
                // on whichever thread called onSuccess.
                hideProgress();
                Toast.makeText(RegisterActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
            }
        });
        // The id passed on is whatever setUserId last stored, so setUserId must run before this
        // callback.
        Intent intent = new Intent(RegisterActivity.this, RegisterNextActivity.class);
        intent.putExtra("userId", id);
        startActivity(intent);
        // finish removes this screen, so going back from the next step does not return to this
        // form.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onRegisterDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                finish();
                break;
            case R.id.bt_xieyi:
                showXieYiWindow();
                break;
            case R.id.register_commit:
                // The checks run in a fixed order: all four fields non-empty, then passwords
                // equal, then phone format. The first failure shows its own toast and nothing is
                // submitted.
                if (!TextUtils.isEmpty(nickName.getText().toString())
                        && !TextUtils.isEmpty(phonNum.getText().toString()) && !TextUtils.isEmpty(pwd.getText().toString())
                        && !TextUtils.isEmpty(confirmPwd.getText().toString())) {
                    // Exact String equality, so spaces or different letter case count as a
                    // mismatch.
                    if (pwd.getText().toString().equals(confirmPwd.getText().toString())) {
                        if (isTelPhoneNumber(phonNum.getText().toString())) {
                            // Progress appears before commitInfo, and hideProgress runs later in
                            // onSuccess or onNetworkError.
                            showProgress();
                            presenter.commitInfo(nickName.getText().toString(), phonNum.getText().toString(),
                                    pwd.getText().toString(), this);
                            RegisterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This "submitting" toast is queued only after commitInfo has
                                    // returned.
                                    Toast.makeText(RegisterActivity.this, "正在提交", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            RegisterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RegisterActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
                                }
                            });
                    }
                } else {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterActivity.this, "两次密码不一致，检查后重新提交", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterActivity.this, "信息不完整,请完善信息", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void showXieYiWindow() {
        // Inflated without a parent because the AlertDialog hosts the view through setView.
        View view = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.xie_yi_web_view_layout, null);
        WebView webView = (WebView) view.findViewById(R.id.xieyi_web_view);
        WebSettings webSettings = webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).setView(view).create();
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The token goes in as an HTTP header on this one request, and an empty value is still
        // sent when nothing was stored.
        extraHeaders.put("token", token);
        webView.loadUrl("https://www.portal.example/btgyh/mvuser/regist", extraHeaders);
        alertDialog.show();
        // After show(), tapping outside the dialog closes it, and the WebView goes with it.
        alertDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int h = display.getHeight();
        int w = display.getWidth();
        // The dialog takes three quarters of the display in each direction, with integer division
        // applied first: on a 1080x1920 display, 1080/4*3 = 810 and 1920/4*3 = 1440; a width of
        // 1079 gives 269*3 = 807.
        alertDialog.getWindow().setLayout(w / 4 * 3, h / 4 * 3); //设置窗口长宽
    }

    /**
     * Accepts exactly 11 digits with a leading 1 and a second digit from 3 to 9. Returns false for null.
     */
    public static boolean isTelPhoneNumber(String phone) {
        boolean isPhone = false;
        //验证手机号
        if (null != phone && phone.length() == 11) {
            // Example: "19912345678" matches; "12912345678" fails because the second digit is 2; a
            // 10-digit string never reaches the regex.
            String regex = "^1[3-9][0-9]\\d{8}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(phone);
            isPhone = m.matches();
        }
        return isPhone;
    }
}
