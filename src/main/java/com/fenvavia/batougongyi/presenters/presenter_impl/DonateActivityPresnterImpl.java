/*
 * Fetches donation data for the donation screens. Each public method reads the saved token from
 * the "token" preferences and posts a JSON request that carries it in a "token" header. On
 * response code "1000", the method hands the parsed counts or arrays to a method on the activity
 * given to the constructor. Three methods build a fresh OkHttp client per call and one goes
 * through OkGo; none returns a value, so results arrive later through the activity callbacks. The
 * shared handler turns failure messages into a network-error toast.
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
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.utils.MyStringCallBack;
import com.fenvavia.batougongyi.view.activity.DonateActivity;
import com.fenvavia.batougongyi.view.activity.DonateSameSortListActivity;
import com.lzy.okgo.OkGo;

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

public class DonateActivityPresnterImpl {

    private Context context;
    /**
     * Cast to a concrete activity type inside each response callback. It must be a DonateActivity
     * for the count, list and love-list loads and a DonateSameSortListActivity for the search; the
     * wrong type throws ClassCastException on the callback's thread, not at construction.
     */
    private Activity donateActivity;
    private String token;

    /**
     * Message code used for every failure posted to the handler below.
     */
    private static final int FILED = 0;

    public DonateActivityPresnterImpl(Context context, Activity donateActivity)
    {
        this.context = context;
        this.donateActivity = donateActivity;
    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the presenter; posting here moves the toast off OkHttp's callback thread onto
     * that one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what)
            {
                case FILED:
                    Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Posts an empty JSON object to the donation count endpoint and, on code "1000", passes four
     * integers to DonateActivity.setNumber in the order wait, received, finish, count. For
     * example, a body with wait 2, received 5, finish 7 and count 14 yields the list [2, 5, 7,
     * 14].
     */
    public void loadDonationNumber()
    {
        SharedPreferences sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");

        // The try covers only building and enqueuing the call; exceptions thrown later inside the
        // callbacks run on OkHttp's thread and are not caught here.
        try
        {
            MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            // Allows 15 seconds to connect and 10 seconds each for reads and writes.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, "{}"))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/mvdonation/count")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a non-2xx HTTP status reaches the toast; a 2xx reply with a code other
                    // than "1000" is dropped without any message.
                    if (response.isSuccessful())
                    {
                        String responseData = response.body().string();
                        // Fastjson keeps small JSON integers as Integer, which the int casts below
                        // unbox; a missing key gives null, and unboxing it throws.
                        HashMap<String, Object> data = JSON.parseObject(responseData, HashMap.class);
                        // A body without responseCode leaves this null, and the equals call below
                        // then throws.
                        String responseCode = (String) data.get("responseCode");
                        ArrayList<Integer> numList = new ArrayList<>();
                        if (responseCode.equals("1000"))
                        {
                            int waitNumber = (int) data.get("wait");
                            int receivedNumber = (int) data.get("received");
                            int finishNumber = (int) data.get("finish");
                            int countNumber = (int) data.get("count");

                            numList.add(waitNumber);
                            numList.add(receivedNumber);
                            numList.add(finishNumber);
                            // setNumber is invoked directly on OkHttp's callback thread rather
                            // than through the handler.
                            numList.add(countNumber);
                            ((DonateActivity) donateActivity).setNumber(numList);
                        }
                    }
                    else {
                        Message message = handler.obtainMessage();
                        message.what = FILED;
                        handler.sendMessage(message);
                    }

                }
            });
        }
        catch (Exception e)
        {}
    }

    /**
     * Loads one page of the donation list through OkGo. Page and size are sent as strings, so page
     * 2 with size 10 posts "page":"2" and "size":"10". On code "1000", the "donationlist" array
     * nested in the "donation" object goes to DonateActivity.listData.
     */
    public void loadListData(int page, int size)
    {
        SharedPreferences sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("page", String.valueOf(page));
        hashMap.put("size", String.valueOf(size));
        JSONObject jsonObject = new JSONObject(hashMap);

        try
        {
            // Tagged with this presenter so the request can be found or cancelled by that tag
            // through OkGo.
            OkGo.<String>post("https://www.server.example/btgyh/mvdonation/getdonationlist")
                    .headers("token", token)
                    .tag(this)
                    .upJson(jsonObject.toString())
                    .execute(new MyStringCallBack(donateActivity) {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                            if (response.isSuccessful())
                            {
                                String responseData = response.body();
                                HashMap<String, Object> donateDataList = JSON.parseObject(responseData, HashMap.class);
                                String responseCode = (String) donateDataList.get("responseCode");
                                // Unlike the OkHttp-based methods, here a 2xx reply with a code
                                // other than "1000" is what triggers the toast; a non-2xx reply
                                // does nothing in this callback.
                                if (responseCode.equals("1000"))
                                {
                                    JSONObject donation = (JSONObject)donateDataList.get("donation");
                                    JSONArray donateArray = (JSONArray) donation.get("donationlist");
                                    ((DonateActivity) donateActivity).listData(donateArray);
                                }
                                else {
                                    Message message = handler.obtainMessage();
                                    message.what = FILED;
                                    handler.sendMessage(message);
                                }
                            }

                        }
                    });
        }
        catch (Exception e)
        {}
    }

    /**
     * Posts an empty JSON object to the love-list endpoint and passes the "loveList" array to
     * DonateActivity.setLbName on code "1000"; the threading and error handling match
     * loadDonationNumber.
     */
    public void loadLbList()
    {
        SharedPreferences sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");

        try
        {
            MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, "{}"))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/mvwish/getLoveList")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful())
                    {
                        String responseData = response.body().string();
                        HashMap<String, Object> loveDataList = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) loveDataList.get("responseCode");
                        if (responseCode.equals("1000"))
                        {
                            JSONArray donateArray = (JSONArray) loveDataList.get("loveList");
                            ((DonateActivity) donateActivity).setLbName(donateArray);
                        }
                    }
                    else {
                        Message message = handler.obtainMessage();
                        message.what = FILED;
                        handler.sendMessage(message);
                    }
                }
            });
        }
        catch (Exception e)
        {}
    }

    /**
     * Searches donations by key, posting the caller's page and size strings unchanged. On code
     * "1000", the "donationList" array goes to setSearchResult, which requires the constructor's
     * activity to be a DonateSameSortListActivity.
     */
    public void loadSearchResult(String key, String page, String size)
    {
        SharedPreferences sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");

        try
        {
            MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();

            HashMap<String, Object> map = new HashMap<>();
            map.put("key", key);
            map.put("page", page);
            map.put("size", size);
            JSONObject jsonObject = new JSONObject(map);

            Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/mvdonation/searchDonation")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful())
                    {
                        String responseData = response.body().string();
                        HashMap<String, Object> loveDataList = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) loveDataList.get("responseCode");
                        if (responseCode.equals("1000"))
                        {
                            JSONArray donateArray = (JSONArray) loveDataList.get("donationList");
                            ((DonateSameSortListActivity) donateActivity).setSearchResult(donateArray);
                        }
                    }
                    else {
                        Message message = handler.obtainMessage();
                        message.what = FILED;
                        handler.sendMessage(message);
                    }
                }
            });
        }
        catch (Exception e)
        {}
    }
}
