/*
 * Shows a text box for a message and submits its text, with the stored user id and login token, to
 * the service endpoint. onCreate reads both values from SharedPreferences, then finds the views
 * and wires the clicks. The back view closes the screen. The submit view checks the text and calls
 * submitMyQuestion, which posts JSON through OkGo. On a "1000" response code it shows the server's
 * message and closes the screen two seconds later through the shared handler.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class MyMessageBoardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once in onCreate from the "token" preferences file and sent as the "token" request
     * header.
     */
    private String token;
    private String userId;
    /**
     * Main-thread handler whose only job is to delay finish() after a successful submit.
     */
    private Handler handler = new Handler();
    private ImageView back;
    private EditText messageEdit;
    private TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_board);
        // Both lookups fall back to "" when nothing is stored, so the screen still opens and a
        // submit sends empty values.
        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        token = sp.getString("token", "");
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        // initView must run first because initEvent dereferences back and submit, which stay null
        // until findViewById assigns them.
        initView();
        initEvent();

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.my_message_board_back);
        messageEdit = (EditText) findViewById(R.id.my_message_board_edit_text);
        submit = (TextView) findViewById(R.id.my_message_board_submit);

    }

    private void initEvent() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_message_board_back:
                finish();
                break;
            case R.id.my_message_board_submit:
                String content = messageEdit.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so text of only spaces
                // is not stopped here and is submitted.
                if (TextUtils.isEmpty(content)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyMessageBoardActivity.this, "提问内容不能为空，请输入要提问的内容！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    submitMyQuestion(userId, content);
                }
                break;
        }
    }

    private void submitMyQuestion(String userId, String message) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        hashMap.put("serviceContent", message);
        // The body becomes a JSON object with two keys, for example
        // {"userId":"42","serviceContent":"hello"}.
        JSONObject jsonObject = new JSONObject(hashMap);
        try {
            OkGo.<String>post("https://www.charity-app.example/app/mvcustom/getservice")
                    .headers("token", token)
                    .tag(this)
                    .upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Only an HTTP success whose responseCode is "1000" gives feedback.
                            // Any other code leaves the screen open with no message.
                            if (response.isSuccessful()) {
                                String s = response.body();
                                HashMap<String, Object> hashMap = JSON.parseObject(s, HashMap.class);
                                String returnCode = (String) hashMap.get("responseCode");
                                if (returnCode.equals("1000")) {
                                    final String msg = (String) hashMap.get("message");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MyMessageBoardActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            // The screen stays up for 2000 ms so the toast with
                                            // the server's message is seen before finish() closes
                                            // it.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            },2000);
                                        }
                                    });

                                }
                            }
                        }
                    });
        } catch (Exception e) {
        }

    }
}
