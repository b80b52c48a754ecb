/*
 * Lets the user set a new password typed twice. onClick checks that both fields are non-empty and
 * equal, then submitNewPassword posts the confirmed value, the stored userId and the token to the
 * user-update endpoint. The reply's JSON responseCode picks the outcome: 1000 becomes message 1000
 * and any other code becomes message 500, both carrying the server's text. The handler toasts that
 * text. On 1000 it also disables submit and finishes after two seconds, while on 500 the screen
 * stays open for another try; nothing is stored locally.
 */
package com.fenvavia.batougongyi.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvavia.batougongyi.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

public class ModifyPasswordActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView back;
    private TextView submit;
    private EditText newPwd;
    private EditText conPwd;
    /**
     * Both password strings are captured from their fields on every click, including back clicks.
     */
    private String newPassword;
    private String confirmPassword;
    private String userId;
    /**
     * Reloaded in onStart each time the screen becomes visible; it is an empty string if no token
     * is stored.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        SharedPreferences userInFromLogin = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = userInFromLogin.getString("userId", "");
        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.modify_password_back);
        submit = (TextView) findViewById(R.id.modify_password_submit);
        newPwd = (EditText) findViewById(R.id.modify_password_new_pwd);
        conPwd = (EditText) findViewById(R.id.modify_password_confirm_pwd);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences tokenPreferences = getSharedPreferences("token", Context.MODE_PRIVATE);
        token = tokenPreferences.getString("token", "");
    }

    @Override
    public void onClick(View view) {
        newPassword = newPwd.getText().toString();
        confirmPassword = conPwd.getText().toString();
        switch (view.getId()){
            case R.id.modify_password_back:
                finish();
                break;
            case R.id.modify_password_submit:
                // Both fields are checked for emptiness before they are compared, so a blank field
                // shows the empty-password toast rather than the mismatch toast.
                if(TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)){
                    Toast.makeText(ModifyPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    // Exact, case-sensitive comparison, so "abc1" and "abc1 " differ and the
                    // mismatch toast is shown.
                    if(!newPassword.equals(confirmPassword)){
                        Toast.makeText(ModifyPasswordActivity.this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    }else{
                        submitNewPassword();
                    }
                }
                break;
        }

    }

    /**
     * Runs on the UI thread that created the activity. The network callback reaches the views only
     * through messages whose what is 1000 or 500.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 500:
                    Toast.makeText(ModifyPasswordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    Toast.makeText(ModifyPasswordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    // Blocks further submits during the 2000 ms before finish, so the same change
                    // is not posted a second time.
                    submit.setClickable(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },2000);
                    break;
            }
        }
    };

    private void submitNewPassword() {
        try {
            PostRequest<String> request = OkGo.<String>post("https://www.server.example/btgyh/mvuser/updateUser")
                    .tag(this)
                    .params("userId", userId)
                    .headers("token",token)
                    .params("userPassword",confirmPassword);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Message message = Message.obtain();
                    boolean successful = response.isSuccessful();
                    if(successful){
                        String body = response.body();
                        HashMap<String, Object> hashMap = JSON.parseObject(body, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        String responseMsg = (String) hashMap.get("message");
                        if(responseCode.equals("1000")){
                            message.what = 1000;
                            message.obj = responseMsg;
                            handler.sendMessage(message);
                        }else{
                            message.what = 500;
                            message.obj = responseMsg;
                            handler.sendMessage(message);
                        }

                    }
                }
            });
        }catch (Exception e){
        }
    }
}
