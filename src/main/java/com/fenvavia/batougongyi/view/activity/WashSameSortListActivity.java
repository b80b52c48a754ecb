/*
 * Lists wishes of one category or one search key in a ListView with pull-to-refresh and load-more,
 * and opens WashListInfoActivity for a tapped row. initEvent reads the type extra: for categray it
 * posts to the class endpoint through loadSameSortLb, for search it calls
 * presnter.loadSearchResult, and setSearchResult is the public entry that feeds rows into the same
 * path. Both paths end in getJsonArray, which keeps wishList as the shown rows, creating the
 * adapter on the first batch and appending unseen rows after that. onLoadMore and getJsonArray
 * share page and isFirstLoad: isFirstLoad blocks a second load-more until a merged batch or a
 * failure resets it, and page advances only after a batch of ten or more.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.WashListViewAdapter;
import com.fenvavia.batougongyi.presenters.presenter_impl.WashActivityPresnterImpl;
import com.fenvavia.batougongyi.view.salf_view.LoadMoreSwipeRefreshView;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WashSameSortListActivity extends AppCompatActivity implements LoadMoreSwipeRefreshView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView back;
    private ListView listView;
    private TextView title;
    private Intent intent;
    private WashListViewAdapter adapter;
    /**
     * Rows currently shown; the adapter is built over this same array, and row clicks index into
     * it by position.
     */
    private JSONArray wishList = new JSONArray();
    private LoadMoreSwipeRefreshView swipeRefreshView;
    private WashActivityPresnterImpl presnter = new WashActivityPresnterImpl(this,this);
    /**
     * Only what 500 is handled: it reopens load-more by setting isFirstLoad and shows a
     * network-error toast.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 500:
                    //请求失败，允许再次加载更多
                    isFirstLoad = true;
                    Toast.makeText(WashSameSortListActivity.this,"网络开小差了！",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private String type;
    private String loveName;
    private String key;
    /**
     * True means no load-more request is pending; it also makes getJsonArray reset page to 1
     * before counting the batch.
     */
    private boolean isFirstLoad = true;
    /**
     * Scratch flag for the duplicate scan in getJsonArray, cleared after each incoming row.
     */
    private boolean isSame = false;
    /**
     * Next page number onLoadMore asks for; a first batch of 10 rows leaves it at 2, and a later
     * batch of 7 leaves it unchanged.
     */
    private int page = 1;
    /**
     * Page size sent by onLoadMore; the initial and refresh loads pass the literal "10" instead.
     */
    private int size = 10;
    /**
     * 0 leaves the list position alone after an adapter is set; any other value scrolls to the
     * last row, and a merge sets it to 1.
     */
    private int lv_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_same_sort_list);
        initView();
        initEvent();
        lv_position = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads type each time the activity becomes visible; initEvent has already read it once
        // by then.
        intent = getIntent();
        type = intent.getStringExtra("type");

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.wash_same_sort_list_back);
        title = (TextView) findViewById(R.id.wash_same_sort_list_title);
        listView = (ListView) findViewById(R.id.wash_same_sort_list);
        swipeRefreshView = (LoadMoreSwipeRefreshView) findViewById(R.id.wash_same_sort_refresh);
    }

    private void initEvent() {
        intent = getIntent();
        type = intent.getStringExtra("type");
        //按分类进来的
        if (type.equals("categray")){
            String loveName = intent.getStringExtra("loveName");
            title.setText(loveName);
            // The first category page is requested as page "1", size "10".
            loadSameSortLb(loveName,"1","10");
        }
        //从搜索页面进来的
        if (type.equals("search")){
            String key = intent.getStringExtra("key");
            String page = "1";
            String size = "10";
            title.setText(key);
            // Search rows are expected back through setSearchResult, which routes them into
            // getJsonArray.
            presnter.loadSearchResult(key,page,size);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshView.setOnLoadMoreListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches wishList because the adapter is always built over the same
                // array that wishList holds.
                final String wishId = ((JSONObject) wishList.get(position)).getString("wishId");
                // The relative picture path is prefixed with the site host, so
                // WashListInfoActivity receives a full URL.
                final String wishPic = "https://www.charity-wish.example" + ((JSONObject) wishList.get(position)).getString("wishPic");
                final String wishName = ((JSONObject) wishList.get(position)).getString("wishName");
                final String wishDesc = ((JSONObject) wishList.get(position)).getString("wishDesc");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent inte = new Intent(WashSameSortListActivity.this, WashListInfoActivity.class);
                        inte.putExtra("wishId",wishId);
                        inte.putExtra("wishName",wishName);
                        inte.putExtra("wishDesc",wishDesc);
                        inte.putExtra("wishPic",wishPic);
                        // CLEAR_TOP with SINGLE_TOP reuses a WashListInfoActivity already on top
                        // of the stack, which then receives these extras through onNewIntent.
                        inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(inte);
                    }
                });
            }
        });
    }
    //接收搜索结果
    public void setSearchResult(final JSONArray jsonArray){
        // Callers may be on any thread; the merge and the view updates in getJsonArray run on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getJsonArray(jsonArray);
            }
        });
    }

        /**
         * Posts loveType, page and size as a JSON body to the class endpoint with the stored token
         * header; the call is queued and its callbacks run on an OkHttp thread.
         */
        public void loadSameSortLb(final String loveType, String page, String size) {
        SharedPreferences sp = getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        HashMap<String,Object> map = new HashMap<>();
        map.put("loveType",loveType);
        map.put("page",page);
        map.put("size",size);
        JSONObject jsonObject = new JSONObject(map);
        try {
            MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                    .build();
            Request build = new Request.Builder()
                    .post(okhttp3.RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token", token)
                    .url("https://www.charity-wish.example/btgyh/mvwish/getWishByClass")
                    .build();//创建request对象
            okHttpClient.newCall(build).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(500);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        HashMap<String, Object> loveDataList = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) loveDataList.get("responseCode");
                        // Only code 1000 passes the rows on; any other code ends here with no
                        // message and no toast.
                        if (responseCode.equals("1000")) {
                            // The cast relies on fastjson parsing nested arrays into JSONArray
                            // when the response is read into a HashMap.
                            final JSONArray wishArray = (JSONArray) loveDataList.get("wishList");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getJsonArray(wishArray);
                                }
                            });
                        }
                    } else {
                        // A non-2xx status goes the same way as a transport failure: a toast, and
                        // load-more reopened.
                        Message message = handler.obtainMessage();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {

        }
    }
    @Override
    public void onLoadMore() {
        // isFirstLoad false means a load-more is still pending, so repeated triggers are ignored
        // until getJsonArray or the what-500 handler sets it back.
        if (isFirstLoad) {
            isFirstLoad = false;
            // Any type other than categray is treated as search here, while onRefresh checks both
            // values explicitly.
            if (type.equals("categray")){
                loveName = intent.getStringExtra("loveName");
                loadSameSortLb(loveName, String.valueOf(page), String.valueOf(size));
            }else{
                key = intent.getStringExtra("key");
                presnter.loadSearchResult(key,String.valueOf(page),String.valueOf(size));
            }
            // The loading indicator is cleared as soon as the request is queued, not when the rows
            // arrive.
            swipeRefreshView.setLoading(false);
        }
    }

    @Override
    public void onRefresh() {
        //下拉刷新
        adapter =null;
        lv_position  = 0;
        if (type.equals("categray")){
            loveName = intent.getStringExtra("loveName");
            title.setText(loveName);
            loadSameSortLb(loveName,"1","10");
        }
        if (type.equals("search")){
            key = intent.getStringExtra("key");
            presnter.loadSearchResult(key,"1","10");
        }
        // The refresh spinner is stopped right away; the rows arrive later through getJsonArray.
        swipeRefreshView.setRefreshing(false);
    }

    /**
     * Both callers shown run this on the UI thread, so its runOnUiThread blocks run at once, in
     * order. Example: a first load of 10 rows with isFirstLoad true sets page to 1 then 2 and
     * creates the adapter; a later batch of 4 rows, two already shown, appends the other two,
     * leaves page at 2 and scrolls to the last row.
     */
    public void getJsonArray(JSONArray jsonArray) {
        if (isFirstLoad){
            page=1;
        }
        // Ten or more rows count as a full page; a shorter batch leaves page as it is, so the next
        // load-more asks for the same page again.
        if (jsonArray != null && jsonArray.size()>=10){
            page++;
        }
        if (jsonArray != null) {
            if (jsonArray.size() >= 0) {
                //第一次进来，adapter对象为空
                if (adapter == null) {
                    // wishList takes the incoming array itself, so later appends go into the array
                    // the adapter was built with.
                    wishList = jsonArray;
                    adapter = new WashListViewAdapter(WashSameSortListActivity.this, jsonArray);
                } else {
                    lv_position = 1;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject infoData = (JSONObject) jsonArray.get(i);
                        // Each incoming row is compared with every shown row by JSONObject
                        // equality; e.g. shown A,B plus batch B,C leaves A,B,C.
                        for (int j = 0; j < wishList.size(); j++) {
                            JSONObject jsonData = (JSONObject) wishList.get(j);
                            if (infoData.equals(jsonData)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {
                            wishList.add(infoData);
                        }
                        isSame = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reopens load-more after a merge and rebuilds the adapter over the
                            // grown wishList, which the block below then sets on the list.
                            isFirstLoad=true;
                            adapter = new WashListViewAdapter(WashSameSortListActivity.this, wishList);
                        }
                    });
                }
            } else {
                wishList = jsonArray;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // After a merge, the list jumps to its last row so the appended items are in
                    // view.
                    if (lv_position!=0){
                        listView.setSelection(adapter.getCount()-1);
                    }
                }
            });
        }
    }
}
