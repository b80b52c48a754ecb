/*
 * Lets the user replace their stored phone number. A submit click with non-empty text posts the
 * number as userCal, with the stored userId and the token header, to the user-update endpoint. On
 * responseCode 1000 the number is saved under "phonenumber" in the userInfo preferences, and the
 * handler toasts the server's message, disables submit and finishes after two seconds. Code 1037
 * shows the message and leaves the screen open for correction. Any other code, or an unsuccessful
 * response, is ignored.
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

public class ModifyPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private TextView submit;
    private EditText newPhone;
    /**
     * Captured on every click and read again by the request and the success branch, so it holds
     * the number that was actually sent.
     */
    private String newPhoneNum;
    private String userId;
    /**
     * Reloaded in onStart each time the screen becomes visible; it is an empty string if no token
     * is stored.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        SharedPreferences userInFromLogin = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = userInFromLogin.getString("userId", "");
        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.modify_phone_back);
        submit = (TextView) findViewById(R.id.modify_phone_submit);
        newPhone = (EditText) findViewById(R.id.modify_phone);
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
        newPhoneNum = newPhone.getText().toString();
        switch (view.getId()) {
            case R.id.modify_phone_back:
                finish();
                break;
            case R.id.modify_phone_submit:
                // Only emptiness is checked, with no format check, so any text such as "abc" is
                // sent to the server.
                if (TextUtils.isEmpty(newPhoneNum)) {
                    Toast.makeText(ModifyPhoneActivity.this, "号码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    submitNewPhone();
                }
                break;
        }
    }

    /**
     * Bound to the UI thread because it is created with the activity. The network callback posts
     * messages whose what is 1000 or 1037.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    Toast.makeText(ModifyPhoneActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    // Blocks a second submit during the 2000 ms before the screen closes.
                    submit.setClickable(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
                // Leaves the screen open and submit enabled, so the user can edit the number and
                // try again.
                case 1037:
                    Toast.makeText(ModifyPhoneActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void submitNewPhone() {
        try {
            PostRequest<String> request = OkGo.<String>post("https://www.server.example/btgyh/mvuser/updateUser")
                    .tag(this)
                    .params("userId", userId)
                    .headers("token", token)
                    .params("userCal", newPhoneNum);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Message message = Message.obtain();
                    boolean successful = response.isSuccessful();
                    if (successful) {
                        String body = response.body();
                        HashMap<String, Object> hashMap = JSON.parseObject(body, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        String responseMsg = (String) hashMap.get("message");
                        // The cast to String requires responseCode to be a JSON string; the number
                        // is saved locally before the handler is told.
                        if (responseCode.equals("1000")) {
                            SharedPreferences userInFromLogin = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = userInFromLogin.edit();
                            edit.putString("phonenumber", newPhoneNum);
                            edit.commit();
                            message.what = 1000;
                            message.obj = responseMsg;
                            handler.sendMessage(message);
                        }else if (responseCode.equals("1037")) {
                            message.what = 1037;
                            message.obj = responseMsg;
                            handler.sendMessage(message);
                        }

                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
