/*
 * Loads the data for the wish screens and pushes it straight into the hosting activity. Each
 * method reads the current token from SharedPreferences, posts to a fixed endpoint and, when
 * responseCode is "1000", casts washActivity to the expected screen and calls one of its setters.
 * loadWashNumber, loadListData and loadLbList expect a WashActivity, and loadSearchResult expects
 * a WashSameSortListActivity. A non-success HTTP status shows a network Toast through the handler.
 * Transport failures and non-"1000" codes are dropped without any feedback. The OkHttp callbacks
 * call the activity setters from a worker thread.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.utils.MyStringCallBack;
import com.fenvavia.batougongyi.view.activity.WashActivity;
import com.fenvavia.batougongyi.view.activity.WashSameSortListActivity;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WashActivityPresnterImpl {
    private Context context;
    private String token;
    /**
     * Held as a plain Activity but cast to a concrete screen type in each callback, so it must
     * match the method being called.
     */
    private Activity washActivity;
    public JSONArray jsonArray = new JSONArray();
    /**
     * Message code for a non-success HTTP reply. Handling it shows the fixed network-error Toast.
     */
    private static final int FILED = 0x000;
    /**
     * Bound to the Looper of the constructing thread, so the presenter should be created on the UI
     * thread for the Toast to run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILED:
                    Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * The token is not taken here; each load method rereads it from storage.
     */
    public WashActivityPresnterImpl(Context context, Activity washActivity) {
        this.context = context;
        this.washActivity = washActivity;
    }

    public void loadWashNumber() {
        // The token is reread on each call so a newly saved value is used. If nothing is stored it
        // falls back to "", which is then sent as the header.
        token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        try {
            //MEDIA_TYPE_JSON:json数据类型
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client;

            // A fresh client is built on each call, with a 15 s connect limit and 10 s read and
            // write limits.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .build();
            // The count endpoint takes an empty JSON object as its body.
            final Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, "{}"))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/mvwish/count")
                    .build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                // Network errors and timeouts are ignored here, so the counts simply stay
                // unchanged.
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        // The reply is parsed into a map, and responseCode must be a JSON string
                        // for the cast to work.
                        HashMap<String, Object> data = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) data.get("responseCode");
                        ArrayList<Integer> numList = new ArrayList<>();
                        if (responseCode.equals("1000")) {
                            // Each count is cast to int, so the server must send numbers that
                            // fastjson reads as Integer. The list order is wait, received, finish,
                            // count.
                            int waitNumber = (int) data.get("wait");
                            int receivedNumber = (int) data.get("received");
                            int finishNumber = (int) data.get("finish");
                            int countNumber = (int) data.get("count");
                            numList.add(waitNumber);
                            numList.add(receivedNumber);
                            numList.add(finishNumber);
                            numList.add(countNumber);
                            ((WashActivity)washActivity).setNumber(numList);
                        }
                    } else {
                        // A non-2xx status shows the network-error Toast; a non-"1000" code with
                        // HTTP success shows nothing.
                        Message message = handler.obtainMessage();
                        message.what = FILED;
                        handler.sendMessage(message);
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    public void loadListData(String page,String size) {
        // Same token refresh as loadWashNumber, stored into the shared field.
        token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("page", page);
        // Page and size go out as strings, for example {"page":"1","size":"10"}.
        hashMap.put("size", size);
        JSONObject jsonObject = new JSONObject(hashMap);
        try {
            // Sent through OkGo with the JSON body, tagged with this presenter. The callback type
            // is built with the activity.
            OkGo.<String>post("https://www.server.example/btgyh/mvwish/getWishListByPage")
                    .headers("token", token).tag(this).upJson(jsonObject.toString()).execute(new MyStringCallBack(washActivity){
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                    if(response.isSuccessful()){
                        String responseData = response.body();
                        HashMap<String,Object> washDataList = JSON.parseObject(responseData,HashMap.class);
                        // Only code "1000" delivers data; other codes leave the list untouched.
                        if(((String) washDataList.get("responseCode")).equals("1000")){
                            // On this endpoint the array is nested, at wish.wishList in the reply.
                            JSONArray washArray = (JSONArray) ((JSONObject)washDataList.get("wish")).get("wishList");
                            ((WashActivity) washActivity).listData(washArray);
                        }
                    }else{
                        Message message = handler.obtainMessage();
                        message.what = FILED;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    public void loadLbList() {
        // The token is refreshed again before this request.
        token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        try {
            //MEDIA_TYPE_JSON:json数据类型
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client;

            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .build();
            // The endpoint needs no parameters, so an empty JSON object is posted.
            final Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, "{}"))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/mvwish/getLoveList")
                    .build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        HashMap<String, Object> loveDataList = JSON.parseObject(responseData, HashMap.class);
                        if(((String) loveDataList.get("responseCode")).equals("1000")){
                            // Here loveList sits at the top level of the reply.
                            JSONArray loveArray = (JSONArray) loveDataList.get("loveList");
                            ((WashActivity) washActivity).setLbName(loveArray);
                        }
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = FILED;
                        handler.sendMessage(message);
                    }
                }
            });

        } catch (Exception e) {

        }
    }
    public void loadSearchResult(String key,String page,String size) {
        // A local token shadows the field, so this call does not update the stored field value.
        String token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        try {
            //MEDIA_TYPE_JSON:json数据类型
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client;

            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .build();
            // The search body carries key, page and size, for example
            // {"key":"shoe","page":"1","size":"10"}.
            HashMap<String,Object> map = new HashMap<>();
            map.put("key",key);
            map.put("page",page);
            map.put("size",size);
            JSONObject jsonObject = new JSONObject(map);
            final Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/mvwish/searchWish")
                    .build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        HashMap<String, Object> loveDataList = JSON.parseObject(responseData, HashMap.class);
                        // Results are passed only on code "1000". Unlike the paged list, wishList
                        // is read from the top level here.
                        if(((String) loveDataList.get("responseCode")).equals("1000")){
                            JSONArray washArray = (JSONArray) loveDataList.get("wishList");
                            ((WashSameSortListActivity) washActivity).setSearchResult(washArray);
                        }
                    } else {
                        // HTTP failure shows the same network Toast as the other loads.
                        Message message = handler.obtainMessage();
                        message.what = FILED;
                        handler.sendMessage(message);
                    }
                }
            });

        } catch (Exception e) {

        }
    }



}
