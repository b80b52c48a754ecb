/*
 * Logs a user in. login encrypts the account and password with RSAUtil, posts them with the stored
 * token and passes the reply body to responseJson. That method either saves the profile fields to
 * the "userInfo" preferences and signals success, or turns error codes into handler messages. The
 * handler shows toasts, hides progress on the LoginView, or opens RegisterNextActivity for an
 * incomplete profile. onDestroy clears the view so that handler messages arriving afterwards are
 * ignored.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;
import com.fenvavia.batougongyi.model.UserModel;
import com.fenvavia.batougongyi.presenters.presenter.LoginActivityPresenter;
import com.fenvavia.batougongyi.utils.RSAUtil;
import com.fenvavia.batougongyi.view.activity.RegisterNextActivity;
import com.fenvavia.batougongyi.view.activity_interface.LoginView;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jetbrick.util.AppException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginActivityPresenterImpl implements LoginActivityPresenter {

    private UserModel userModel;
    private OnLoginFinishedListener listener;
    private LoginView loginView;
    private Context context;

    public LoginActivityPresenterImpl(LoginView loginView, Context context)
    {
        this.loginView = loginView;
        this.userModel = new UserModel();
        this.context = context;
    }

    /**
     * The listener receives network failure and success; server-side error codes go through the
     * handler instead. Both listener calls happen on OkHttp's callback thread.
     */
    @Override
    public void login(String userName, String userPwd, final OnLoginFinishedListener listener) throws AppException {
        SharedPreferences tokenPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = tokenPreferences.getString("token", "");

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        // Replaces the model built in the constructor, so each attempt serializes a fresh object
        // holding only the two encrypted values.
        userModel = new UserModel();
        userModel.setAccount(RSAUtil.encryption(userName));
        userModel.setPassword(RSAUtil.encryption(userPwd));

        String json = JSON.toJSONString(userModel);
        Request request = new Request.Builder()
                .url("https://www.server.example/btgyh/mvuser/login")
                .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                .header("token", token)
                .build();
        // Runs asynchronously, so login returns before any result. A checked AppException cannot
        // escape onResponse, so the declared exception can only come from the steps before this
        // call.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onNetworkError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful())
                {
                    String responseJson = response.body().string();
                    responseJson(responseJson, listener);
                }
                else {
                    // Code 500 is a local marker for a non-2xx HTTP status; its toast leaves the
                    // progress indicator visible.
                    Message message = new Message();
                    message.what = 500;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Bound to the constructing thread's looper, so view updates posted from OkHttp's thread run
     * there. Codes 1 to 5 carry the server's message text, and code 6 carries a user id string.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // After onDestroy every message is dropped, so no toast or navigation happens for a
            // closed screen.
            if (loginView == null) {
                return;
            }
            switch (msg.what)
            {
                case 1:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    loginView.hideProgress();
                    break;
                case 2:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    loginView.hideProgress();
                    break;
                case 3:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    loginView.hideProgress();
                    break;
                case 4:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    loginView.hideProgress();
                    break;
                case 5:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    loginView.hideProgress();
                    break;
                case 6:
                    Toast.makeText(context, "该用户信息未完善！", Toast.LENGTH_SHORT).show();
                    loginView.hideProgress();
                    // If the body had no userId, String.valueOf has already turned null into the
                    // text "null", which passes this length check.
                    if (msg.obj.toString() != null && msg.obj.toString().length() > 0)
                    {
                        Intent intent = new Intent(context, RegisterNextActivity.class);
                        intent.putExtra("userId", msg.obj.toString());
                        context.startActivity(intent);
                    }

                    break;
                case 500:
                    Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        loginView = null;
    }

    @Override
    public void responseJson(String obj, OnLoginFinishedListener listener) {
        HashMap<String, Object> hashModel = JSON.parseObject(obj, HashMap.class);
        String responseCode = (String) hashModel.get("responseCode");
        String message = (String) hashModel.get("message");
        if (responseCode.equals("1000"))
        {
            JSONObject userInfo = (JSONObject) hashModel.get("userInfo");
            String nickname = userInfo.getString("nickname");
            String phonenumber = userInfo.getString("phonenumber");
            String gender = userInfo.getString("gender");
            String userCard = userInfo.getString("userCard");
            String userAvatar = userInfo.getString("userAvatar");
            String userName = userInfo.getString("userName");
            // getIntValue yields 0 when userId is absent, so the stored id then becomes "0".
            int userId = userInfo.getIntValue("userId");
            String defaultAddress = userInfo.getString("defaultAddress");
            String zzMM = userInfo.getString("zzMM");
            String uClass = userInfo.getString("uClass");
            String userLevel = userInfo.getString("userLevel");
            String useLevelImg = userInfo.getString("useLevelImg");
            String userDesignation = userInfo.getString("userDesignation");
            String userAge = userInfo.getString("userAge");
            String userUseableIntegration = userInfo.getString("userUseableIntegration");

            SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("nickname", nickname);
            edit.putString("phonenumber", phonenumber);
            edit.putString("gender", gender);
            edit.putString("userCard", userCard);
            // Stored as a string like every other field, so readers must use getString for the id.
            edit.putString("userId", String.valueOf(userId));
            edit.putString("userAvatar", userAvatar);
            edit.putString("userName", userName);
            edit.putString("defaultAddress", defaultAddress);
            edit.putString("zzMM", zzMM);
            edit.putString("uClass", uClass);
            edit.putString("userLevel", userLevel);
            edit.putString("useLevelImg", useLevelImg);
            edit.putString("userDesignation", userDesignation);
            edit.putString("userAge", userAge);
            edit.putString("userUseableIntegration", userUseableIntegration);
            // commit writes synchronously, so the values are saved before listener.onSuccess runs.
            edit.commit();

            listener.onSuccess();
        }
        else if (responseCode.equals("1001"))
        {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = message;
            handler.sendMessage(msg);
        }
        else if (responseCode.equals("1002"))
        {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = message;
            handler.sendMessage(msg);
        }
        else if (responseCode.equals("1003"))
        {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = message;
            handler.sendMessage(msg);
        }
        else if (responseCode.equals("1004"))
        {
            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.obj = message;
            handler.sendMessage(msg);
        }
        else if (responseCode.equals("1005"))
        {
            Message msg = handler.obtainMessage();
            msg.what = 5;
            msg.obj = message;
            handler.sendMessage(msg);
        }
        else if (responseCode.equals("1006"))
        {
            String userId = String.valueOf(hashModel.get("userId"));
            Message msg = handler.obtainMessage();
            msg.what = 6;
            msg.obj = userId;
            handler.sendMessage(msg);
        }
    }
}
