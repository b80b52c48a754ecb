/*
 * Shows a pageable list of donations, either for one category fetched here with OkHttp or for a
 * search key requested through DonateActivityPresnterImpl. Both paths end in getJsonArray. On the
 * UI thread it replaces the list after the first load or a pull-to-refresh, or otherwise appends
 * only rows not already present, and advances page when a full page of ten arrives. isFirstLoad
 * lets only one load-more request run at a time and is set back once results are merged or a
 * failure message arrives. Tapping a row opens DonationListInfoActivity with that donation's
 * fields.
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
import com.fenvavia.batougongyi.adapter.DonateListViewAdapter;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.presenters.presenter_impl.DonateActivityPresnterImpl;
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

//捐赠分类和搜索结果列表
public class DonateSameSortListActivity extends AppCompatActivity implements LoadMoreSwipeRefreshView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView back;
    private ListView listView;
    private TextView title;
    private Intent intent;
    private DonateListViewAdapter adapter;
    private JSONArray donationList = new JSONArray();
    private LoadMoreSwipeRefreshView swipeRefreshView;
    private DonateActivityPresnterImpl presnter = new DonateActivityPresnterImpl(this, this);
    /**
     * Network callbacks run off the main thread, so failures post message 500 here and the toast
     * is shown on the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 500:
                    //请求失败，允许再次加载更多
                    isFirstLoad = true;
                    Toast.makeText(DonateSameSortListActivity.this,"网络开小差了！",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * type picks category mode ("categray") or search mode; page is the next page load-more asks
     * for, and size is its length.
     */
    private String type;
    private boolean isFirstLoad = true;
    private boolean isSame = false;
    private int page = 1;
    private int size = 10;
    /**
     * Set to nonzero after a merge, which makes the list scroll to its last row; onRefresh sets it
     * back to 0.
     */
    private int lv_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_same_sort_list);
        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.donate_same_sort_list_back);
        title = (TextView) findViewById(R.id.donate_same_sort_list_title);
        listView = (ListView) findViewById(R.id.donate_same_sort_list);
        swipeRefreshView = (LoadMoreSwipeRefreshView) findViewById(R.id.donate_same_sort_refresh);
    }

    private void initEvent() {
        intent = getIntent();
        type = intent.getStringExtra("type");
        // type must be read before this call, because loadPage branches on it; the first load
        // always asks for page 1 with ten rows.
        loadPage("1", "10");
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
                // position indexes donationList directly, which matches the adapter because both
                // share the same array.
                JSONObject donation = (JSONObject) donationList.get(position);
                Intent inte = new Intent(DonateSameSortListActivity.this, DonationListInfoActivity.class);
                inte.putExtra("donationId", donation.getString("donationId"));
                inte.putExtra("title", donation.getString("donationName"));
                inte.putExtra("desc", donation.getString("donationDesc"));
                // donationPic holds a path that is appended to Contant.IP_ADDRESS to form the
                // picture address.
                inte.putExtra("pic", Contant.IP_ADDRESS + donation.getString("donationPic"));
                startActivity(inte);
            }
        });
    }

    //按分类或按搜索关键字加载
    private void loadPage(String page, String size) {
        // Any type other than the exact string "categray" is treated as a search for the "key"
        // extra.
        if (type.equals("categray")){
            String loveName = intent.getStringExtra("loveName");
            title.setText(loveName);
            loadSameSortLb(loveName, page, size);
        }else {
            String key = intent.getStringExtra("key");
            title.setText(key);
            presnter.loadSearchResult(key, page, size);
        }
    }

    //接收搜索结果
    public void setSearchResult(JSONArray jsonArray){
        getJsonArray(jsonArray);
    }

    public void loadSameSortLb(String loveType, String page, String size) {
        SharedPreferences sp = getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        HashMap<String,Object> map = new HashMap<>();
        map.put("loveType",loveType);
        map.put("page",page);
        map.put("size",size);
        JSONObject jsonObject = new JSONObject(map);
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        // A fresh client is built for each call, with a 15 second connect timeout and 10 second
        // read and write timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        Request build = new Request.Builder()
                .post(okhttp3.RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                .header("token", token)
                .url(Contant.BASEURL + Contant.GET_DONATION_BY_CLASS)
                .build();
        okHttpClient.newCall(build).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies count as failures; a 2xx reply whose responseCode is not "1000"
                // is ignored.
                if (response.isSuccessful()) {
                    HashMap<String, Object> data = JSON.parseObject(response.body().string(), HashMap.class);
                    if (((String) data.get("responseCode")).equals("1000")) {
                        getJsonArray((JSONArray) data.get("donationList"));
                    }
                } else {
                    handler.sendEmptyMessage(500);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Runs only when no load-more is pending; for example, after a first page of 10 rows page
        // is 2, so this asks for page 2.
        if (isFirstLoad) {
            isFirstLoad = false;
            loadPage(String.valueOf(page), String.valueOf(size));
            // The loading indicator is cleared at once, before the reply arrives.
            swipeRefreshView.setLoading(false);
        }
    }

    @Override
    public void onRefresh() {
        //下拉刷新
        adapter = null;
        lv_position = 0;
        loadPage("1", "10");
        swipeRefreshView.setRefreshing(false);
    }

    public void getJsonArray(final JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a refresh or initial load arrives with isFirstLoad still true, so page
                // restarts at 1 here; a load-more reply keeps the page it asked for.
                if (isFirstLoad){
                    page = 1;
                }
                // A full page of at least ten rows means more may follow. Page 2 returning 10 rows
                // moves page to 3, while 4 rows leave it at 2, so the next load-more asks for page
                // 2 again and the duplicate check below drops rows already shown.
                if (jsonArray.size() >= 10){
                    page++;
                }
                if (adapter == null) {
                    donationList = jsonArray;
                    adapter = new DonateListViewAdapter(DonateSameSortListActivity.this, donationList);
                } else {
                    lv_position = 1;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject infoData = (JSONObject) jsonArray.get(i);
                        for (int j = 0; j < donationList.size(); j++) {
                            // Each incoming row is compared by content, through JSONObject.equals,
                            // against every row already in the list.
                            if (infoData.equals(donationList.get(j))) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {
                            donationList.add(infoData);
                        }
                        isSame = false;
                    }
                }
                // Re-enables load-more now that this reply has been handled.
                isFirstLoad = true;
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (lv_position != 0){
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        });
    }
}
