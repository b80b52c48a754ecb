/*
 * Shows the signed-in user's claimed wishes as a paged list that grows when the scroll view
 * reaches its bottom, and opens a wish's detail screen on tap. loadMyClaimList posts userId, page
 * and size as JSON with the stored token header through OkHttp. Its callback hands the returned
 * wishList to loadingMoreData on the UI thread, which merges it into myClaimArray and rebinds the
 * ListView. isFirstLoad gates scroll-triggered requests: it is cleared when a scroll request
 * starts, and set again when a merge into an existing adapter finishes or a failure message
 * arrives. pageCount holds the next page to ask for.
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
import com.fenvavia.batougongyi.adapter.MyClaimAdapter;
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

public class MyClaimActivity extends AppCompatActivity {

    /**
     * Sent as the categaryType extra together with wishId and stateId when a row is opened.
     */
    private static final String WISH = "myClaim";
    private ImageView back;
    private TextView wishNum;
    private LoadmoreScrollView loadmoreScrollView;
    private ListViewForScrollView lv;
    /**
     * Backing list for the adapter; on the first merge it is replaced by the incoming page's
     * array, and later pages are appended to it.
     */
    private JSONArray myClaimArray = new JSONArray();
    /**
     * While true, a bottom-of-scroll event may start a request, and loadingMoreData restarts
     * paging at page 1.
     */
    private boolean isFirstLoad = true;
    /**
     * Scratch flag for the duplicate check in loadingMoreData; it is put back to false after each
     * incoming item.
     */
    private boolean isSame = false;
    /**
     * Next page requested on scroll; loadingMoreData advances it only after receiving a page of 10
     * or more.
     */
    private int pageCount = 1;
    private int size = 10;
    private String userId;
    private String token;
    private SharedPreferences sp;
    private MyClaimAdapter adapter;
    private SharedPreferences sharedPreferences;
    /**
     * Created as a field while the activity is built on the main thread, so messages sent from
     * OkHttp's background callbacks are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 500 stands for a network failure or a non-2xx reply; reopening the gate lets the
                // next scroll retry the same pageCount.
                case 500:
                    isFirstLoad = true;
                    Toast.makeText(MyClaimActivity.this, "服务器开小差了！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_claim);

        initView();
        initEvent();

        // userId and token live in two separate preference files; the token goes out as a header
        // on every list request.
        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        sp = getSharedPreferences("token", MODE_PRIVATE);
        token = sp.getString("token", "");
        loadMyClaimList(userId, 1, 10);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Credentials are re-read each time the screen becomes visible, so a login made elsewhere
        // applies on return.
        userId = sharedPreferences.getString("userId", "");
        token = sp.getString("token", "");
        // Empties the list and refreshes the view before page 1 is fetched again, so the merge
        // that follows rebuilds the list from nothing.
        myClaimArray.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadMyClaimList(userId, 1, 10);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.my_claim_back);
        loadmoreScrollView = (LoadmoreScrollView) findViewById(R.id.my_claim_load_more);
        lv = (ListViewForScrollView) findViewById(R.id.my_claim_lv);
        wishNum = (TextView) findViewById(R.id.claims);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The isFirstLoad check drops repeated bottom events while a scroll request is pending.
        loadmoreScrollView.setOnScrollToBottomLintener(new LoadmoreScrollView
                .OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    loadMyClaimList(userId, pageCount, size);
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes myClaimArray directly to read the tapped row's wishId and
                // stateId.
                final String wishId = ((JSONObject) myClaimArray.get(position)).getString("wishId");
                final String stateId = ((JSONObject) myClaimArray.get(position)).getString("stateId");
                // Item clicks already arrive on the UI thread, so this runs the launch at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MyClaimActivity.this, WCDRInfoActivity.class);
                        intent.putExtra("wishId", wishId);
                        intent.putExtra("stateId", stateId);
                        intent.putExtra("categaryType", WISH);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    public void loadMyClaimList(String userId, int page, int size) {
        try {
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            // A fresh client with a 15 s connect timeout and 10 s read and write timeouts is built
            // on every call.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
            // Produces a body such as {"userId":"...","page":2,"size":10}.
            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("page", page);
            map.put("size", size);
            JSONObject jsonObject = new JSONObject(map);

            Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token", token)
                    .url("https://www.charity-server.example/app/mvwish/getReceiveWishList")
                    .build();
            // enqueue returns immediately; both callbacks run on an OkHttp worker thread, hence
            // the handler and runOnUiThread hops.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Timeouts and connection errors both end here and reach the handler as code
                    // 500.
                    Message message = new Message();
                    message.what = 500;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String data = response.body().string();
                        // allCount is cast to Integer and responseCode to String, so the reply
                        // must carry them as a JSON number and a JSON string.
                        HashMap<String, Object> result = JSON.parseObject(data, HashMap.class);
                        String responseCode = (String) result.get("responseCode");
                        final Integer counts = (Integer) result.get("allCount");
                        // The total count is shown whatever responseCode says, before the list
                        // itself is checked.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wishNum.setText(String.valueOf(counts));
                            }
                        });
                        // Only code "1000" leads to a merge; any other code updates the count but
                        // leaves the list and isFirstLoad unchanged.
                        if (responseCode.equals("1000")) {

                            // fastjson returns nested arrays as JSONArray, so the cast holds; the
                            // value is null when wishList is absent.
                            final JSONArray object = (JSONArray) result.get("wishList");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingMoreData(object);
                                }
                            });
                        }
                    }else {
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
     * Called on the UI thread, so each runOnUiThread inside it runs immediately and in order.
     * Example: a load while isFirstLoad is true resets pageCount to 1, and 10 items move it to 2;
     * a scroll then asks for page 2. If that returns 4 items, pageCount stays 2, so the next
     * scroll requests page 2 again and the duplicate check skips the 4 entries already shown.
     */
    private void loadingMoreData(JSONArray mDataArray) {
        if (isFirstLoad) {
            pageCount = 1;
        }
        // A page of 10 or more means more may follow, so the next scroll asks for the following
        // page.
        if (mDataArray != null && mDataArray.size() >= 10) {
            ++pageCount;
        }

        if (mDataArray != null) {
            if (mDataArray.size() >= 0) {
                // First merge: the incoming array itself becomes the backing list.
                if (adapter == null) {
                    myClaimArray = mDataArray;
                    adapter = new MyClaimAdapter(MyClaimActivity.this, myClaimArray);
                } else {
                    // append only the entries that are not already in the list
                    for (int i = 0; i < mDataArray.size(); i++) {
                        JSONObject newItem = (JSONObject) mDataArray.get(i);
                        // Each new item is compared with every current entry through equals, so a
                        // merge costs incoming times existing comparisons.
                        for (int j = 0; j < myClaimArray.size(); j++) {
                            JSONObject jsonObject = (JSONObject) myClaimArray.get(j);
                            if (jsonObject.equals(newItem)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {
                            myClaimArray.add(newItem);
                        }
                        isSame = false;
                    }
                    // Rebuilds the adapter over the merged list and reopens the scroll gate.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new MyClaimAdapter(MyClaimActivity.this, myClaimArray);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyClaimActivity.this, "暂无认领心愿!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        } else {
            // A missing wishList empties the backing array.
            myClaimArray.clear();
        }
        // Attaches the current adapter, which is still null if only null pages have arrived.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lv.setAdapter(adapter);
            }
        });

    }

}
