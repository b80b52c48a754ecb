/*
 * Shows a paged list of donations, either claimed or completed depending on the "flag" extra, and
 * opens a detail screen for a tapped row. Each request posts page and size to the endpoint for the
 * flag; a reply with responseCode "1000" hands its donationList to getJsonArray, which either
 * replaces the list or merges new rows into adapterJsonArray. Pull-to-refresh clears the adapter
 * so the next reply replaces the list. Load-more reuses the page counter that getJsonArray
 * advances, and isFirstLoad keeps at most one load-more pending until the request finishes.
 */
package com.fenvavia.batougongyi.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.DonateNextInfoAdapter;
import com.fenvavia.batougongyi.view.salf_view.LoadMoreSwipeRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class DonateNextInfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreSwipeRefreshView.OnLoadMoreListener {
    private ImageView back;
    private ListView listView;
    private DonateNextInfoAdapter adapter;
    /**
     * Backing data for both the adapter and item clicks; a row's list position indexes this array
     * directly.
     */
    private JSONArray adapterJsonArray = new JSONArray();
    private Handler handler = new Handler();
    private String flag;
    private TextView textView;
    private String token;
    private LoadMoreSwipeRefreshView moreSwipeRefreshView;
    /**
     * True when no load-more request is pending: onLoadMore sets it false, and each request's
     * onFinish sets it back to true.
     */
    private boolean isFirstLoad = true;
    private boolean isSame = false;
    /**
     * Next page for load-more; getJsonArray resets it to 1 on any reply that is not a load-more
     * reply and advances it after a full page.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Nonzero means the last reply was merged into existing data, so the list scrolls to its last
     * row.
     */
    private int lv_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_next_info);
        SharedPreferences preferences = getSharedPreferences("token", Activity.MODE_PRIVATE);
        token = preferences.getString("token","");
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        initView();
        initEvent();
        lv_position = 0;
    }

    private void initView(){
        back = findViewById(R.id.donate_next_info_back);
        listView = findViewById(R.id.donate_next_info_list);
        moreSwipeRefreshView = findViewById(R.id.donate_next_info_refresh);
        textView = findViewById(R.id.donate_next_info_title);
        moreSwipeRefreshView.setOnLoadMoreListener(this);
        moreSwipeRefreshView.setOnRefreshListener(this);
    }

    private void initEvent(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A flag other than these two sets no title and starts no first request.
        if (flag.equals("successDonate")){
            textView.setText("已认领捐赠");
            loadData("mvdonation/getDonation","1","10");
        }else if(flag.equals("finishDonate")){
            textView.setText("已完成捐赠");
            loadData("mvdonation/finishDonation","1","10");
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                /*获取到其中的数据*/
                int idNumber = (int) ((JSONObject)(adapterJsonArray.get(i))).get("donationId");
                String donationName = (String) ((JSONObject)(adapterJsonArray.get(i))).get("donationName");
                String donationDesc = (String) ((JSONObject)(adapterJsonArray.get(i))).get("donationDesc");
                // The row's fields come from adapterJsonArray at position i, which matches the
                // list because every adapter built here wraps that same array; the numeric id is
                // passed on as a string.
                String donationId = String.valueOf(idNumber);
                Intent intent = new Intent(DonateNextInfoActivity.this,DonationNextListInfoActivity.class);
                intent.putExtra("donationId",donationId);
                intent.putExtra("donationName",donationName);
                intent.putExtra("donationDesc",donationDesc);
                startActivity(intent);
            }
        });
    }

    private void loadData(String type,String page,String size){
        try{
            // Page and size go into the JSON body as strings, e.g. {"page":"2","size":"10"}.
            HashMap<String, Object> map = new HashMap<>();
            map.put("page",page);
            map.put("size",size);
            JSONObject jsonObject = new JSONObject(map);
            OkGo.<String>post("https://www.donation-service.example/btgyh/" + type)
                    .tag(this)
                    .upJson(jsonObject.toString())
                    .headers("token", token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()){
                                String body = response.body();
                                HashMap bodyMap = JSON.parseObject(body, HashMap.class);
                                // Only responseCode "1000" updates the list; any other code or a
                                // failed request leaves it unchanged.
                                String responseCode = (String) bodyMap.get("responseCode");
                                if (responseCode.equals("1000")){
                                    JSONArray donateArray = (JSONArray) bodyMap.get("donationList");
                                    loadAdapterJsonArray(donateArray);
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                        }

                        @Override
                        public void onFinish() {
                            //请求结束后（成功或失败）都允许再次加载更多
                            isFirstLoad = true;
                        }
                    });
        }catch (Exception e){

        }
    }

    private void loadAdapterJsonArray(JSONArray donateArray){
        getJsonArray(donateArray);
    }

    @Override
    public void onRefresh() {
        // Dropping the adapter makes the next reply replace the list instead of merging into it,
        // and clearing lv_position stops the scroll to the end; page 1 is requested directly and
        // not taken from the page field.
        adapter = null;
        lv_position = 0;
        if (flag.equals("successDonate")){
            loadData("mvdonation/getDonation","1","10");
        }else if(flag.equals("finishDonate")){
            loadData("mvdonation/finishDonation","1","10");
        }
        // The refresh spinner stops right away, not when the reply arrives.
        moreSwipeRefreshView.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // Ignored while an earlier request is unfinished; e.g. a second load-more during a pending
        // one does nothing.
        if (isFirstLoad){
            isFirstLoad = false;
            if (flag.equals("successDonate")){
                loadData("mvdonation/getDonation",String.valueOf(page),String.valueOf(size));
            }else {
                loadData("mvdonation/finishDonation",String.valueOf(page),String.valueOf(size));
            }
            moreSwipeRefreshView.setLoading(false);
        }
    }

    public void getJsonArray(JSONArray jsonArray){
        // isFirstLoad is false only while a load-more is pending, so any other reply restarts
        // paging at 1, and a reply of 10 or more rows then advances the page. E.g. a first load of
        // 10 rows sets page to 2; a load-more for page 2 that returns 4 rows leaves page at 2, so
        // the next load-more asks for page 2 again and the merge below drops its repeated rows.
        if (isFirstLoad){
            page = 1;
        }
        if (jsonArray != null && jsonArray.size() >= 10){
            page += 1;
        }
        if (jsonArray != null){
            if (jsonArray.size() >= 0){
                // A null adapter, on the first load or after a refresh, takes the reply array
                // itself as the backing data.
                if (adapter == null){
                    adapterJsonArray = jsonArray;
                    adapter = new DonateNextInfoAdapter(this,jsonArray);
                }else {
                    lv_position = 1;
                    // Each incoming row is appended only if no existing row equals it field by
                    // field; e.g. re-requesting a page whose rows are all shown adds nothing.
                    for (int i = 0; i < jsonArray.size(); i++){
                        JSONObject infoData = (JSONObject) jsonArray.get(i);
                        for (int j = 0; j < adapterJsonArray.size(); j++){
                            JSONObject jsonData = (JSONObject) adapterJsonArray.get(j);
                            if (infoData.equals(jsonData)){
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame){
                            adapterJsonArray.add(infoData);
                        }
                        // isSame is reset for each row so that one match does not suppress later
                        // rows.
                        isSame =  false;
                    }
                    // The rebuilt adapter is queued before the setAdapter task below, and
                    // runOnUiThread keeps that order, so the list gets the merged adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new DonateNextInfoAdapter(DonateNextInfoActivity.this,adapterJsonArray);
                        }
                    });

                }
            }else {
                adapterJsonArray = jsonArray;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // After a merge the list jumps to its last row; after a replacing load no row
                    // is selected.
                    if (lv_position != 0) {
                        listView.setSelection(adapter.getCount() - 1);
                    }
                }
            });

        }
    }
}
