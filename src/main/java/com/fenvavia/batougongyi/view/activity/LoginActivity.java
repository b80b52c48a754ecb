/*
 * Collects an account and password, hands them to LoginActivityPresenterImpl, and reacts to the
 * outcome through onSuccess or onNetworkError, since the activity passes itself to the presenter
 * as both view and listener. A progress bar is shown before each login request and hidden in both
 * result paths. On success it saves the isLogin flag that other screens check and restarts into
 * MainActivity on a fresh task. The remaining links open registration, password recovery or a
 * popup for WeChat login.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.base.MainActivity;
import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;
import com.fenvavia.batougongyi.presenters.presenter_impl.LoginActivityPresenterImpl;
import com.fenvavia.batougongyi.view.activity_interface.LoginView;

/**
 * 登录
 */
public class LoginActivity extends AppCompatActivity implements LoginView, OnLoginFinishedListener, View.OnClickListener {

    /**
     * Created in onCreate and told of destruction in onDestroy.
     */
    private LoginActivityPresenterImpl presenter;

    private EditText account;
    private EditText password;
    private Button login;
    private ImageView back;
    private TextView register;
    private TextView forgetPwd;
    private TextView weChatLogin;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        account = (EditText) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_pwd);
        login = (Button) findViewById(R.id.login_commit);
        back = (ImageView) findViewById(R.id.login_back);
        register = (TextView) findViewById(R.id.login_register);
        forgetPwd = (TextView) findViewById(R.id.login_forget_pwd);
        weChatLogin = (TextView) findViewById(R.id.login_we_chat);
        pb = (ProgressBar) findViewById(R.id.login_progress);
        presenter = new LoginActivityPresenterImpl(this, this);
        login.setOnClickListener(this);
        back.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        weChatLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_commit:
                // An empty account or password stops here with a toast, so no request is made and
                // the progress bar stays hidden.
                if (TextUtils.isEmpty(account.getText().toString()) || TextUtils.isEmpty(password.getText().toString())) {
                    Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                showProgress();
                presenter.login(account.getText().toString(), password.getText().toString(), this);
                break;
            case R.id.login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.login_we_chat:
                new PopupWindowViewImpl(this, this).showPopupWindow();
                break;
            default:
                break;
        }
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
    public void onSuccess() {
        // commit finishes the write before returning, so the flag is stored before MainActivity
        // starts. runOnUiThread runs the block at once on the UI thread and otherwise posts it
        // there, so this callback works from either thread.
        SharedPreferences.Editor editor = getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isLogin", true);
        editor.commit();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the current task, so Back from
                // MainActivity cannot return to this login screen or to the screen that opened it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onNetworkError() {
        // Only hides the progress bar and shows a toast; the typed account and password stay in
        // place for a retry.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.makeText(LoginActivity.this, "网络连接异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the presenter learns this activity is finished.
        presenter.onDestroy();
    }
}
