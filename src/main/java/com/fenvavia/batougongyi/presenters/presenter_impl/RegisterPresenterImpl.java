/*
 * Registers a user. commitInfo posts nickname, phone and password as JSON with the stored token as
 * a header through a one-off OkHttp client, and responseRegisterInfo interprets the body. On code
 * 1000 it gives the returned user id to the RegisterActivity and calls the listener's onSuccess.
 * Other codes and non-success HTTP statuses go through a Handler, so the toast and hiding the
 * progress run on the thread that created the presenter. Transport failures go straight to
 * listener.onNetworkError on OkHttp's callback thread.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;
import com.fenvavia.batougongyi.model.RegisterModel;
import com.fenvavia.batougongyi.presenters.presenter.RegisterPresenter;
import com.fenvavia.batougongyi.view.activity.RegisterActivity;
import com.fenvavia.batougongyi.view.activity_interface.RegisterView;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegisterPresenterImpl implements RegisterPresenter {

    private RegisterView registerView;
    private Context context;
    private static final int ERROR_RESULT = 1;
    /**
     * Bound to the Looper of the constructing thread, since OkHttp callbacks run elsewhere. what 1
     * carries the server message in obj, and what 500 marks a non-success HTTP status.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_RESULT:
                    // toString is called on obj, so the message must be non-null.
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    registerView.hideProgress();
                    break;
                case 500:
                    Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    registerView.hideProgress();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public RegisterPresenterImpl(Context context, RegisterView registerView) {
        this.context = context;
        this.registerView = registerView;
    }

    @Override
    public void commitInfo(String nickName, String phone, String pwd, final OnLoginFinishedListener listener) {
        // An empty string is sent when no token has been saved.
        String token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        final MediaType MEDIA_TYPE_JSON
                = MediaType.parse("application/json; charset=utf-8");

        // A new client is built for every call, with a 15 second connect timeout and 10 second
        // read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        // The constructor takes nickName, pwd, phone, then the fixed strings register and android,
        // in that order.
        RegisterModel registerModel = new RegisterModel(nickName, pwd, phone, "register", "android");
        String json = JSON.toJSONString(registerModel);

        Request request = new Request.Builder()
                .url(Contant.BASEURL + Contant.REGISTER)
                .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                .header("token", token)
                .build();

        // enqueue runs the request asynchronously, and both callbacks run on an OkHttp worker
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called directly on the worker thread, unlike the other failure paths, which go
                // through the Handler.
                listener.onNetworkError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 2xx status passes the body to responseRegisterInfo on this worker thread.
                // body().string() reads the whole body, and it can be read only once.
                if (response.isSuccessful()) {
                    responseRegisterInfo(response.body().string(), listener);
                } else {
                    // Any other status becomes a what 500 message for the Handler.
                    Message message = new Message();
                    message.what = 500;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void responseRegisterInfo(String obj, OnLoginFinishedListener listener) {
        // responseCode is cast to String, so a non-string value would throw ClassCastException.
        HashMap<String, Object> map = JSON.parseObject(obj, HashMap.class);
        String responseCode = (String) map.get("responseCode");
        // On success, registerView is cast to RegisterActivity to store the id, so it must be that
        // class. String.valueOf turns an absent userId into the text null. onSuccess then runs on
        // the worker thread.
        if ("1000".equals(responseCode)) {
            ((RegisterActivity) registerView).setUserId(String.valueOf(map.get("userId")));
            listener.onSuccess();
        } else {
            // obtainMessage takes a pooled Message already targeted at this handler.
            Message msg = handler.obtainMessage();
            msg.what = ERROR_RESULT;
            msg.obj = map.get("message");
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onRegisterDestroy() {
        // Drops the view reference when the register screen is destroyed.
        registerView = null;
    }
}
