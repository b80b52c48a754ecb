/*
 * Completes user registration by loading the two pick lists the form needs (usclassName and
 * zzmmName values) and then posting the filled-in details. Each request is an asynchronous OkHttp
 * POST with a token header, and replies arrive on a worker thread and are routed through the
 * handler by what code. The codes are 11 and 12 for the lists, 100 for success, 200 for a
 * server-side rejection with its message, and 500 for a non-2xx reply. loadUserLb reads the token
 * from preferences into the field that loadUserZZmm and commitInfo later send, so it has to run
 * first. onRegisterDestroy clears the view, after which late replies are dropped.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;
import com.fenvavia.batougongyi.model.RegisterModel;
import com.fenvavia.batougongyi.presenters.presenter.RegisterNextPresenter;
import com.fenvavia.batougongyi.view.activity.RegisterNextActivity;
import com.fenvavia.batougongyi.view.activity_interface.RegisterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegisterNextPresenterImpl implements RegisterNextPresenter {

    private RegisterView registerView;
    private Context context;
    private RegisterModel registerModel;
    /**
     * This field is checked by the pick-list failure callbacks, while commitInfo uses its own
     * listener parameter instead.
     */
    private OnLoginFinishedListener listener;
    private String token;
    private static final int ERROR_RESULT = 1;
    /**
     * Runs on the looper of the thread that constructs the presenter. The null check drops replies
     * that arrive after onRegisterDestroy, before any toast or view call.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (registerView == null) {
                return;
            }
            switch (msg.what) {
                case ERROR_RESULT:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // Code 100 means registration was accepted. Only the progress indicator is hidden
                // here, because listener.onSuccess has already run on the worker thread.
                case 100:
                    registerView.hideProgress();
                    break;
                // Code 200 means the server returned a code other than "1000", and its message is
                // shown as it is.
                case 200:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    registerView.hideProgress();
                    break;
                case 500:
                    Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    registerView.hideProgress();
                    break;
                // Codes 11 and 12 carry ArrayList<String> names for the category and zzmm pickers,
                // built by loadUserLb and loadUserZZmm.
                case 11:
                    ((RegisterNextActivity)registerView).loadLb((ArrayList) msg.obj);
                    registerView.hideProgress();
                    break;
                case 12:
                    ((RegisterNextActivity)registerView).loadZzmm((ArrayList) msg.obj);
                    registerView.hideProgress();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public RegisterNextPresenterImpl(Context context, RegisterView registerView) {
        this.context = context;
        this.registerView = registerView;
        registerModel = new RegisterModel();
    }

    @Override
    public void commitInfo(String name, String userId, String sex, String idCard, String userLb, String userZzmm, String address, final OnLoginFinishedListener listener) {
        final MediaType MEDIA_TYPE_JSON
                = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        // A fresh model on every call keeps values from an earlier submission out of this one.
        registerModel = new RegisterModel();
        registerModel.setUserName(name);
        registerModel.setUserId(userId);
        registerModel.setUserSex(sex);
        registerModel.setType("userInfo");
        registerModel.setFlag("android");
        registerModel.setUserCard(idCard);
        registerModel.setUserAdressStr(address);
        registerModel.setUsclassName(userLb);
        registerModel.setZzmmName(userZzmm);
        String json = JSON.toJSONString(registerModel);

        Request request = new Request.Builder()
                .url("https://www.server.example/btgyh/mvuser/register")
                .post(RequestBody.create(MEDIA_TYPE_JSON,json))
                .header("token", token)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                    // This runs on the OkHttp worker thread, so the listener gets the error off
                    // the main thread.
                    listener.onNetworkError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseJson = response.body().string();
                    HashMap<String, Object> map = JSON.parseObject(responseJson, HashMap.class);
                    String responseCode = (String) map.get("responseCode");
                    String mess = (String) map.get("message");
                    // responseRegisterInfo runs before message 100 is queued, so
                    // listener.onSuccess is called on the worker thread before the progress
                    // indicator is hidden.
                    if (responseCode.equals("1000")) {
                        responseRegisterInfo(responseJson, listener);
                        Message message = new Message();
                        message.what = 100;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 200;
                        message.obj = mess;
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.what = 500;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void onRegisterDestroy() {
        registerView = null;
    }

    @Override
    public void responseRegisterInfo(String obj, OnLoginFinishedListener listener) {
        HashMap<String, Object> map = JSON.parseObject(obj, HashMap.class);
        String message = (String) map.get("message");
        if ("1000".equals("1000")) {
            listener.onSuccess();
        } else {
            Message msg = handler.obtainMessage();
            msg.what = ERROR_RESULT;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void loadUserLb() {
        token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token",  "");
        final MediaType MEDIA_TYPE_JSON
                = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url("https://www.server.example/btgyh/mvuser/getUsclassList")
                .post(RequestBody.create(MEDIA_TYPE_JSON, "{}"))
                .header("token", token).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onNetworkError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read even for non-2xx replies; such replies give a null map and send
                // no message.
                String responseJson = response.body().string();
                HashMap<String, Object> dataMap = response.isSuccessful() ? JSON.parseObject(responseJson, HashMap.class) : null;
                // Calling "1000".equals(...) copes with a missing or non-string responseCode
                // without throwing.
                if (dataMap != null && "1000".equals(dataMap.get("responseCode"))) {
                    JSONArray usclassList = (JSONArray) dataMap.get("usclassList");
                    ArrayList<String> usClassNameList = new ArrayList<>();
                    for (int i = 0; i < usclassList.size(); i++) {
                        // For example, [{"usclassName":"A"},{"usclassName":"B"}] gives ["A","B"],
                        // and an entry without the key adds null.
                        String usclassName = (String) usclassList.getJSONObject(i).get("usclassName");
                        usClassNameList.add(usclassName);
                    }
                    Message message = new Message();
                    message.what = 11;
                    message.obj = usClassNameList;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void loadUserZZmm() {
        final MediaType MEDIA_TYPE_JSON
                = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().url("https://www.server.example/btgyh/mvuser/getZzmmList")
                .post(RequestBody.create(MEDIA_TYPE_JSON, "{}"))
                .header("token", token).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onNetworkError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson = response.body().string();
                HashMap<String, Object> dataMap = response.isSuccessful() ? JSON.parseObject(responseJson, HashMap.class) : null;
                if (dataMap != null && "1000".equals(dataMap.get("responseCode"))) {
                    JSONArray zzmmList = (JSONArray) dataMap.get("zzmmList");
                    ArrayList<String> zzmmNameList = new ArrayList<>();
                    for (int i = 0; i < zzmmList.size(); i++) {
                        String zzmmName = (String) zzmmList.getJSONObject(i).get("zzmmName");
                        zzmmNameList.add(zzmmName);
                    }
                    Message message = new Message();
                    message.what = 12;
                    message.obj = zzmmNameList;
                    handler.sendMessage(message);
                }
            }
        });
    }
}
