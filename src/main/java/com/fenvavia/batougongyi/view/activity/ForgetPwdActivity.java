/*
 * Resets a password through phone verification. The get-code button asks the server to send a code
 * to the entered phone number, and on success it starts a 60-second countdown that keeps the
 * button disabled. The submit button sends phone, new password and code together. Both requests
 * carry the token read from shared preferences in onCreate, parse the response body into a map and
 * branch on its responseCode. Empty fields are rejected with a toast before any request is sent,
 * and a successful reset shows a toast and closes the screen.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.utils.CountDownTimer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private EditText phoneNum;
    private EditText newPwd;
    private EditText yzm;
    private Button bt;
    private TextView submitNewPwd;
    private SharedPreferences sp;
    private String userId;
    /**
     * Read once in onCreate and sent as the token header on both requests; an absent preference
     * gives an empty string.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        SharedPreferences sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sp.getString("userId", "");
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only userId is refreshed on start; the token keeps the value read in onCreate.
        userId = sp.getString("userId", "");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.forget_pwd_back);
        phoneNum = (EditText) findViewById(R.id.forget_pwd_phone);
        newPwd = (EditText) findViewById(R.id.forget_pwd_new_pwd);
        yzm = (EditText) findViewById(R.id.forget_pwd_yzm);
        bt = (Button) findViewById(R.id.forget_pwd_get_yzm_bt);
        submitNewPwd = (TextView) findViewById(R.id.forget_pwd_submit);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        bt.setOnClickListener(this);
        submitNewPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back, get-code and submit views and chooses an action by the
        // clicked view's id.
        switch (v.getId()) {
            case R.id.forget_pwd_back:
                finish();
                break;
            case R.id.forget_pwd_get_yzm_bt:
                sendCalNum();
                break;
            case R.id.forget_pwd_submit:
                submitResetPwd();
                break;
        }
    }

    private void submitResetPwd() {
        String phone = phoneNum.getText().toString();
        String newPassword = newPwd.getText().toString();
        String yzmString = yzm.getText().toString();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userPhone", phone);
        hashMap.put("newPassword", newPassword);
        hashMap.put("code", yzmString);
        // The JSON body is built before validation, but it is only sent once all three fields are
        // non-empty.
        JSONObject jsonObject = new JSONObject(hashMap);
        // The checks run in field order and report only the first empty field. For example, an
        // empty phone and an empty code show only the phone message.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(yzmString)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            try {
                PostRequest request = OkGo.post("https://www.charity-server.example/btgyh/mvuser/resetPassword")
                        .tag(this)
                        .headers("token", token)
                        .upJson(jsonObject.toString())
                        ;
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            String resultJson = response.body();
                            HashMap<String, Object> objectHashMap = JSON.parseObject(resultJson, HashMap.class);
                            String responseCode = (String) objectHashMap.get("responseCode");
                            // Code "1000" shows a success toast and finishes; "1042" toasts the
                            // server's message field; any other code gives no feedback.
                            if (responseCode.equals("1000")) {

                                Toast.makeText(ForgetPwdActivity.this, "重置密码成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (responseCode.equals("1042")) {
                                Toast.makeText(ForgetPwdActivity.this, objectHashMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the phone field is checked here, and the countdown starts only after the server answers
     * with "1000".
     */
    private void sendCalNum() {
        String phone = phoneNum.getText().toString();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userPhone", phone);
        JSONObject jsonObject = new JSONObject(hashMap);
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            try {
                PostRequest request = OkGo.post("https://www.charity-server.example/btgyh/mvuser/identifyingCode")
                        .tag(this)
                        .headers("token", token)
                        .upJson(jsonObject.toString())
                        ;
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            String resultJson = response.body();
                            HashMap<String, Object> objectHashMap = JSON.parseObject(resultJson, HashMap.class);
                            String responseCode = (String) objectHashMap.get("responseCode");
                            if (responseCode.equals("1000")) {
                                startDownTime();
                            } else {
                                Toast.makeText(ForgetPwdActivity.this, objectHashMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Locks the get-code button for the countdown so no new code can be requested until it ends.
     */
    private void startDownTime() {
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // These settings are applied again on every tick, so the button stays unclickable
                // and grey for the whole countdown.
                bt.setClickable(false);
                // Integer division by 1000 gives whole seconds, so 42500 remaining shows as 42
                // followed by the retry text.
                bt.setText(millisUntilFinished / 1000 + "秒后重新获取");
                bt.setBackgroundColor(Color.parseColor("#b5b5b6"));
            }

            @Override
            public void onFinish() {
                // Restores clickability, the retry label and the green drawable background when
                // the countdown ends.
                bt.setClickable(true);
                bt.setText("重新获取验证码");
                bt.setBackgroundResource(R.drawable.green_rectangle);
            }
        };
        timer.start();
    }
}
