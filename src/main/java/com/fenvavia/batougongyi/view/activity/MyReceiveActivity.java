/*
 * Lists the donations the current user has received, one page at a time, and shows the total
 * count. onStart empties the list and requests page 1. Scrolling to the bottom requests the page
 * in pageCount. Each OkHttp response is parsed with fastjson and passed to loadingMoreData on the
 * main thread. That method advances the page number, merges new rows without duplicates, and
 * rebinds the adapter. isFirstLoad works as a guard so only one scroll-triggered request runs at a
 * time. Tapping a row opens WCDRInfoActivity with that row's ids.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.MyReceiveAdapter;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;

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

public class MyReceiveActivity extends AppCompatActivity {

    /**
     * Sent as the "categaryType" extra so the detail screen knows the row came from this list.
     */
    private static final String DONATION = "myReceive";
    private LoadmoreScrollView loadmoreScrollView;
    private ImageView back;
    private ListViewForScrollView lv;
    private TextView donationNum;
    private String userId;
    private SharedPreferences sharedPreferences;
    private SharedPreferences sp;
    private String token;
    private MyReceiveAdapter adapter;
    /**
     * Rows backing the list. The first response's array is adopted as is, while the adapter is
     * still null. Later pages are merged into it.
     */
    private JSONArray myReceiveArray = new JSONArray();
    /**
     * Scroll loads fire only while this is true. It is set false before a request and set true
     * again after a merge or on message 500. When it is true at response time, pageCount is reset
     * to 1.
     */
    private boolean isFirstLoad = true;
    /**
     * Scratch flag for the duplicate check in loadingMoreData, cleared after each incoming row.
     */
    private boolean isSame = false;
    /**
     * Page requested by the next scroll load. It starts at 1 and moves up by one only when a
     * response carries at least 10 rows.
     */
    private int pageCount = 1;
    private int size = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_receive);
        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        sp = getSharedPreferences("token", MODE_PRIVATE);
        token = sp.getString("token", "");
        initView();
        initEvent();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start so a login change made on another screen is picked up before
        // reloading.
        userId = sharedPreferences.getString("userId", "");
        token = sp.getString("token", "");
        // Emptying the array and notifying clears the visible rows first. The adapter is already
        // non-null here, so the page-1 reply is merged into this emptied array rather than
        // replacing it.
        myReceiveArray.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadMyReceiveList(userId, 1, 10);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.my_receive_back);
        loadmoreScrollView = (LoadmoreScrollView) findViewById(R.id.my_receive_load_more);
        lv = (ListViewForScrollView) findViewById(R.id.my_receive_lv);
        donationNum = (TextView) findViewById(R.id.receives);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadmoreScrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean b) {
                // The bottom callback can fire many times, and the guard lets only one request
                // out. For example, after page 1 returned 10 rows pageCount is 2, so this asks for
                // page 2.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    loadMyReceiveList(userId, pageCount, size);
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position i is used directly as an index into myReceiveArray, the
                // array handed to the adapter.
                final String donationId = ((JSONObject) myReceiveArray.get(i)).getString("donationId");
                final String stateId = ((JSONObject) myReceiveArray.get(i)).getString("stateId");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MyReceiveActivity.this, WCDRInfoActivity.class);
                        intent.putExtra("donationId", donationId);
                        intent.putExtra("stateId", stateId);
                        intent.putExtra("categaryType", DONATION);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * 加载我的领取列表
     */
    public void loadMyReceiveList(String userId, int page, int size) {
        try {
            // A new client is built on every call, with a 15 s connect timeout and 10 s read and
            // write timeouts.
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                    .build();
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("userId", userId);
            // The posted body looks like {"userId":"42","page":2,"size":10}.
            hashMap.put("page", page);
            hashMap.put("size", size);
            JSONObject jsonObject = new JSONObject(hashMap);
            Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token", token)
                    .url("https://www.charity-app.example/app/mvdonation/getReceiveDonationList")
                    .build();
            // enqueue delivers both callbacks on an OkHttp worker thread. That is why view work
            // goes through runOnUiThread and errors go through handler.
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // 500 is a local message code. handler answers it by reopening the scroll
                    // guard and showing a toast.
                    Message msg = new Message();
                    msg.what = 500;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String s = response.body().string();
                        HashMap<String, Object> hashMap = JSON.parseObject(s, HashMap.class);
                        String returnCode = (String) hashMap.get("responseCode");
                        // allCount is shown before responseCode is checked, so the count updates
                        // even when no list is returned.
                        final Integer counts = (Integer) hashMap.get("allCount");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                donationNum.setText(String.valueOf(counts));
                            }
                        });
                        String msg = (String) hashMap.get("message");
                        if (returnCode.equals("1000")) {
                            // The list is handed to loadingMoreData on the main thread, so every
                            // change to myReceiveArray, pageCount and adapter happens there.
                            final JSONArray donationArray = (JSONArray) hashMap.get("donationList");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingMoreData(donationArray);
                                }
                            });
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 500;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper and
     * can show a Toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 500:
                    isFirstLoad = true;
                    Toast.makeText(MyReceiveActivity.this, "服务器开小差了！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Takes one page of rows, updates pageCount, then adopts or merges the rows and binds the
     * adapter. It always runs on the main thread.
     */
    private void loadingMoreData(JSONArray mDataArray) {
        // If the guard is still true here (the onStart page-1 load), paging restarts from 1.
        if (isFirstLoad) {
            pageCount = 1;
        }
        // Compared with 10 to match the page size. For example, a full page of 10 rows moves
        // pageCount from 1 to 2, while 7 rows leave it unchanged, so the same page is asked for
        // again on the next scroll.
        if (mDataArray != null && mDataArray.size() >= 10) {
            pageCount += 1;
        }
        if (mDataArray != null) {
            if (mDataArray.size() >= 0) {
                // First reply: the array itself becomes the backing list, with no copy.
                if (adapter == null) {
                    myReceiveArray = mDataArray;
                    adapter = new MyReceiveAdapter(this, myReceiveArray);
                } else {
                    // Each incoming row is checked against every listed row with
                    // JSONObject.equals, so re-fetching a page already shown adds nothing.
                    for (int i = 0; i < mDataArray.size(); i++) {
                        JSONObject mObject = (JSONObject) mDataArray.get(i);
                        for (int j = 0; j < myReceiveArray.size(); j++) {
                            JSONObject listedObject = (JSONObject) myReceiveArray.get(j);
                            if (listedObject.equals(mObject)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {
                            myReceiveArray.add(mObject);
                        }
                        isSame = false;
                    }
                    // This is already on the UI thread, so it runs at once. It reopens the scroll
                    // guard and wraps the merged array in a new adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new MyReceiveAdapter(MyReceiveActivity.this, myReceiveArray);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyReceiveActivity.this, "暂无认领捐赠!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }
        } else {
            // A null list removes all rows but keeps the current adapter.
            myReceiveArray.clear();
        }
        // The list view is rebound to whichever adapter is current, including the one just created
        // by the merge.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lv.setAdapter(adapter);
            }
        });
    }

}
