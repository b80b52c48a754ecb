/*
 * Lets the user change their nickname. onCreate reads the stored userId, onStart reads the token,
 * and a submit click sends the typed nickname to the user-update endpoint. The network callback
 * parses the JSON reply. On responseCode 1000 it saves the nickname under "nickname" in the
 * userInfo preferences before passing the server's message to the handler; on 1036 it passes the
 * message on without saving. The handler shows the message as a toast and closes the screen two
 * seconds later in both cases, while any other code or an unsuccessful response gives no feedback.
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

/**
 * The activity is its own click listener, so the back and submit views both go through onClick and
 * are told apart by view id.
 */
public class ModifyNickNameActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView back;
    private TextView submit;
    private EditText newNickName;
    /**
     * Captured from the edit box on every click, then read by the request and saved on success, so
     * it must still hold the value that was sent.
     */
    private String nickName;
    /**
     * Read once in onCreate; it is an empty string if nothing stored a userId under "userInfo".
     */
    private String userId;
    /**
     * Reloaded in onStart each time the screen becomes visible, so a token saved elsewhere while
     * this screen was stopped is picked up; empty if none is stored.
     */
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        SharedPreferences userInFromLogin = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = userInFromLogin.getString("userId", "");
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences tokenPreferences = getSharedPreferences("token", Context.MODE_PRIVATE);
        token = tokenPreferences.getString("token", "");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.modify_nick_name_back);
        submit = (TextView) findViewById(R.id.modify_nick_name_submit);
        newNickName = (EditText) findViewById(R.id.modify_nick_name_edit_text);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Read before the switch, so a back click also overwrites nickName.
        nickName = newNickName.getText().toString();
        switch (view.getId()){
            case R.id.modify_nick_name_back:
                finish();
                break;
            case R.id.modify_nick_name_submit:
                // TextUtils.isEmpty only rejects zero-length text, so a nickname made of spaces
                // passes and is sent.
                if (TextUtils.isEmpty(nickName)) {
                    Toast.makeText(ModifyNickNameActivity.this, "昵称不能为空，请填写昵称", Toast.LENGTH_SHORT).show();
                } else {
                    upDateNewNickName();
                }
                break;
        }
    }

    /**
     * Created together with the activity, so its messages run on the UI thread. The network
     * callback hands results over as messages, and what carries the server code (1000 or 1036)
     * while obj carries the text to show.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1000:
                    Toast.makeText(ModifyNickNameActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    // The 2000 ms delay keeps the short toast on screen before finish; the
                    // Runnable is queued on this same handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },2000);
                    break;
                case 1036:
                    Toast.makeText(ModifyNickNameActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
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

    private void upDateNewNickName() {
        try {
            // Sends userId and userNickname as form parameters and the token as a header. The
            // request is tagged with this activity.
            PostRequest<String> request = OkGo.<String>post("https://www.server.example/btgyh/mvuser/updateUser")
                    .tag(this)
                    .params("userId", userId)
                    .headers("token",token)
                    .params("userNickname",nickName);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // The pooled message is only sent for codes 1000 and 1036; for any other code
                    // it is never used.
                    Message message = Message.obtain();
                    boolean successful = response.isSuccessful();
                    if(successful){
                        String body = response.body();
                        // The reply is read as a plain map, and responseCode is cast to String, so
                        // the server must send it as a JSON string such as "1000" and not as the
                        // number 1000.
                        HashMap<String, Object> hashMap = JSON.parseObject(body, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        String responseMsg = (String) hashMap.get("message");
                        // The preference is written before the handler is notified, and commit
                        // writes synchronously, so the saved nickname is already stored when the
                        // screen closes.
                        if(responseCode.equals("1000")){
                            SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = userInfo.edit();
                            edit.putString("nickname",nickName);
                            edit.commit();
                            message.what = 1000;
                            message.obj = responseMsg;
                            handler.sendMessage(message);
                        }else if(responseCode.equals("1036")){
                            message.what = 1036;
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
