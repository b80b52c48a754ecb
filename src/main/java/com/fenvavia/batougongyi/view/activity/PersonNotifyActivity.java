/*
 * Lists the user's notification messages, fetched page by page over HTTP and shown in a list
 * nested in a scroll view that reports reaching the bottom. onStart empties the shared message
 * array and asks for page 1, and reaching the bottom asks for the current pageCount. Each request
 * posts userId, page and size as JSON with the stored token header, and a reply with response code
 * 1000 hands msgList to loadingMoreData. The isFirstLoad flag gates scroll loads, and failure
 * callbacks, unsuccessful responses and other codes set it back to true so a later scroll can
 * retry.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.NotifyLvAdapter;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PersonNotifyActivity extends AppCompatActivity {
    /**
     * True when no scroll load is pending; loadingMoreData also reads it to tell a fresh load,
     * which resets pageCount to 1, from a load-more.
     */
    private boolean isFirstLoad = true;
    /**
     * Next page a scroll load requests; starts at 1 and is advanced by loadingMoreData when a page
     * comes back full.
     */
    private int pageCount = 1;
    private int size = 10;
    private ImageView back;
    private ListViewForScrollView lv;
    private NotifyLvAdapter adapter;
    private LoadmoreScrollView loadmoreScrollView;
    private String userId;
    private JSONArray jsonArray = new JSONArray();
    private boolean isSame = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Falls back to an empty string when no user id has been stored, and that value is still
        // sent.
        userId = sp.getString("userId", "");
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Emptied in place before each reload, so when an adapter already exists the merge starts
        // from an empty list and adds every returned message.
        jsonArray.clear();
        loadMessageList(userId, 1, 10);
    }

    private void initView(){
        back = (ImageView) findViewById(R.id.notify_back);
        lv = (ListViewForScrollView) findViewById(R.id.notify_lv);
        loadmoreScrollView = (LoadmoreScrollView) findViewById(R.id.notify_load_more);
    }

    private void initEvent(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadmoreScrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // Clears the flag before requesting, so further bottom events are ignored until
                // the request is merged or fails.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    loadMessageList(userId, pageCount, size);
                }
            }
        });
    }
    /**
     * Handles message code 100 on the main thread: an empty array shows a notice and closes the
     * screen after 2000 ms, otherwise the array gets a fresh adapter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    if (((JSONArray)msg.obj).size() == 0){
                        Toast.makeText(PersonNotifyActivity.this, "暂无消息！", Toast.LENGTH_SHORT).show();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);
                    }else {
                        NotifyLvAdapter adapter = new NotifyLvAdapter(PersonNotifyActivity.this, (JSONArray) msg.obj);
                        lv.setAdapter(adapter);
                    }
                    break;
            }
        }
    };


    public void loadMessageList(String userId, int page, int size) {
        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        String token = sp.getString("token", "");

        try {
            final MediaType MEDIA_TYPE_JSON
                    = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", userId);
            map.put("page",page);
            map.put("size",size);
            JSONObject jsonData = new JSONObject(map);
            final Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonData.toString()))
                    .header("token", token)
                    .url("https://service.example/btgyh/mvusmsg/getMsg")
                    .build();
            // enqueue runs the call asynchronously and OkHttp invokes these callbacks on a
            // background thread, which is why loadingMoreData switches to the UI thread before
            // touching the list.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    isFirstLoad = true;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()){
                        String responseData = response.body().string();
                        Map<String, Object> map = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) map.get("responseCode");
                        // Only code 1000 carries msgList; any other code reopens the scroll gate
                        // without changing the list.
                        if (responseCode.equals("1000")){
                            JSONArray msgList = (JSONArray) map.get("msgList");
                            loadingMoreData(msgList);
                        } else {
                            isFirstLoad = true;
                        }
                    } else {
                        isFirstLoad = true;
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    private void loadingMoreData(final JSONArray msgList) {
        // A response that did not come from a scroll load finds the flag true and restarts paging
        // at 1.
        if (isFirstLoad){
            pageCount = 1;
        }
        // A full page means more may follow: page 1 returning 10 items moves pageCount from 1 to
        // 2, while 7 items leave it at 1, so the next scroll asks for the same page again.
        if (msgList != null && msgList.size() >= 10){
            pageCount += 1;
        }
        if (msgList != null){
            if (msgList.size() >= 0){
                // The first successful response adopts msgList itself as the backing array and
                // builds the adapter without touching the view.
                if (adapter == null){
                    jsonArray = msgList;
                    adapter = new NotifyLvAdapter(PersonNotifyActivity.this, jsonArray);
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // append only messages not already in the list
                            for (int i = 0; i < msgList.size(); i++){
                                JSONObject newItem = (JSONObject) msgList.get(i);
                                // Linear scan by whole-object equality, so an item differing in
                                // any field counts as new; n incoming items cost up to n times the
                                // list length comparisons.
                                for (int j = 0; j < jsonArray.size(); j++){
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                                    if (jsonObject.equals(newItem)){
                                        isSame = true;
                                        break;
                                    }
                                }
                                if (!isSame){
                                    jsonArray.add(newItem);
                                }
                                isSame = false;
                            }
                            // Reopens the scroll gate only after the merge has finished on the UI
                            // thread.
                            isFirstLoad = true;
                            adapter = new NotifyLvAdapter(PersonNotifyActivity.this, jsonArray);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PersonNotifyActivity.this, "暂无消息!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }else {
            jsonArray = new JSONArray();
        }
        // Posted after the merge runnable, so on the main thread it runs second and attaches
        // whichever adapter the merge just built.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lv.setAdapter(adapter);
            }
        });
    }

}
