/*
 * Fetches one page of notices of a given type and shows it in MoreContentActivity. loadConsultData
 * fills a reused MoreContentModel with typeId, page and size, turns it into JSON with fastjson as
 * the POST body, and sends it with the stored token header. responseData parses the reply on
 * OkHttp's worker thread, and on responseCode "1000" the list reaches the activity through the
 * handler. The handler is bound to the looper of the thread that builds the presenter, so the
 * toast and the showData call run there.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvavia.batougongyi.model.MoreContentModel;
import com.fenvavia.batougongyi.presenters.presenter.MoreContentPresenter;
import com.fenvavia.batougongyi.view.activity.MoreContentActivity;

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

public class MoreContentPresenterImpl implements MoreContentPresenter {

    private Context context;
    /**
     * One model instance is reused and overwritten on each call. It is serialized synchronously
     * before enqueue, so each request body carries the values of its own call.
     */
    private MoreContentModel moreContentModel;
    private String token;
    /**
     * The handler casts this to MoreContentActivity, so it must be one.
     */
    private Activity moreContentView;
    /**
     * The what code for a delivered list; 500 marks a non-2xx HTTP reply.
     */
    private static final int ACCEPET_OK = 1;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 500:
                    Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    break;
                case ACCEPET_OK:
                    ((MoreContentActivity)moreContentView).showData((JSONArray) msg.obj);
                    break;
            }
        }
    };

    public MoreContentPresenterImpl(Context context, Activity moreContentView) {
        this.context = context;
        this.moreContentView = moreContentView;
        moreContentModel =  new MoreContentModel();
    }

    @Override
    public void loadConsultData(int typeId, int page, int size) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        // If no token has been saved yet, an empty token header is sent.
        token = sharedPreferences.getString("token", "");
        try {
            final MediaType MEDIATYPE = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
            moreContentModel.setTypeId(typeId);
            moreContentModel.setPage(page);
            moreContentModel.setSize(size);
            // fastjson builds the body from the model's getters. For example, typeId 27, page 0
            // and size 3 give an object with those three fields.
            String json = JSON.toJSONString(moreContentModel);
            Request request = new Request.Builder().post(RequestBody.create(MEDIATYPE, json))
                    .url("https://www.server.example/btgyh/mvindex/notice")
                    .header("token", token)
                    .build();
            // The callbacks run on an OkHttp worker thread, so the UI work below goes through the
            // handler.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        responseData(response.body().string());
                    } else {
                        Message message = new Message();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Parses the reply on the worker thread. A responseCode other than "1000" sends no message, so
     * the activity keeps what it already shows.
     */
    private void responseData(String responseBody) {
        HashMap<String, Object> responseData = JSON.parseObject(responseBody, HashMap.class);
        if (((String) responseData.get("responseCode")).equals("1000")) {

            // The JSONArray is put in msg.obj unchanged, and showData receives it on the handler's
            // looper.
            JSONArray list = (JSONArray) responseData.get("list");
            Message message = new Message();
            message.what = ACCEPET_OK;
            message.obj = list;
            handler.sendMessage(message);

        }
    }
}
