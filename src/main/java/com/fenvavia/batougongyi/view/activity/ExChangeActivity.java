/*
 * Shows the signed-in user's exchange records as a paged list inside a scroll view that loads more
 * when scrolled. onCreate reads the token and userId from shared preferences and requests page 1
 * with size 10. Each later scroll callback requests the page held in pageCount. loadChangeInfo
 * posts the request and passes the response's "buy" array to loadingMoreData, which advances
 * pageCount, merges new records into jsonArray without duplicates and rebinds the list. The scroll
 * listener and the append step share the isFirstLoad flag, which lets at most one scroll-triggered
 * request wait for its merge.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.ExChangeIvAdapter;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

public class ExChangeActivity extends AppCompatActivity {

    private ImageView back;
    private LoadmoreScrollView loadmoreScrollView;
    private Handler handler = new Handler();
    private ListViewForScrollView lv;
    /**
     * Next page to request on scroll; it starts at 1 and loadingMoreData raises it only when a
     * response carries at least 10 records.
     */
    private int pageCount = 1;
    private int size = 10;
    /**
     * Gate for scroll loads: the listener clears it before sending, and only the append branch of
     * loadingMoreData sets it again, so further scrolls send nothing while that request is
     * pending.
     */
    private boolean isFirstLoad = true;
    private ExChangeIvAdapter adapter;
    private boolean isSame = false;
    /**
     * Records on screen; after the first response it is the same array the adapter was built on,
     * and later pages are appended to it.
     */
    private JSONArray jsonArray = new JSONArray();
    private String token;
    private SharedPreferences sp;
    private String userId;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ex_change);
        sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sp.getString("userId", "");
        initView();
        initEvent();
        // Integer.valueOf throws NumberFormatException on an empty or non-numeric userId, so this
        // screen needs a numeric userId already stored.
        loadChangeInfo(1, 10, Integer.valueOf(userId));
    }

    @Override
    protected void onStart() {
        super.onStart();
        token = sharedPreferences.getString("token", "");
        userId = sp.getString("userId", "");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.person_exchange_back);
        loadmoreScrollView = (LoadmoreScrollView) findViewById(R.id.person_exchange_load_more);
        lv = (ListViewForScrollView) findViewById(R.id.person_exchange_lv);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadmoreScrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    loadChangeInfo(pageCount, size, Integer.valueOf(userId));
                }
            }
        });
    }

    private void loadChangeInfo(int page, int size, int userId) {
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        objectHashMap.put("page", page);
        objectHashMap.put("size", size);
        objectHashMap.put("userId", userId);
        JSONObject jsonObject = new JSONObject(objectHashMap);
        try {
            PostRequest request = OkGo.post("https://www.charity-server.example/btgyh/mvgoods/buyLog")
                    .tag(this)
                    .upJson(jsonObject.toString())
                    .headers("token", token);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()) {
                        String resultJson = response.body();
                        HashMap<String, Object> objectHashMap = JSON.parseObject(resultJson, HashMap.class);
                        String responseCode = (String) objectHashMap.get("responseCode");
                        // Only responseCode "1000" continues; any other code or an unsuccessful
                        // response leaves the list, pageCount and isFirstLoad unchanged, so after
                        // a failed scroll load the gate stays closed.
                        if (responseCode.equals("1000")) {
                            JSONArray buyArray = (JSONArray) objectHashMap.get("buy");
                            loadingMoreData(buyArray);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void loadingMoreData(JSONArray buyList) {
        // Only the onCreate load reaches here with isFirstLoad still true, so the first response
        // resets the counter; scroll-triggered responses keep it advanced.
        if (isFirstLoad) {
            pageCount = 1;
        }
        // Example: page 1 returns 10 records, so pageCount becomes 2. If page 2 then returns 4,
        // pageCount stays 2, so the next scroll asks for page 2 again and the merge below drops
        // the 4 records already held.
        if (buyList != null && buyList.size() >= 10) {
            pageCount += 1;
        }
        if (buyList != null) {
            if (buyList.size() >= 0) {
                if (adapter == null) {
                    jsonArray = buyList;
                    adapter = new ExChangeIvAdapter(this, jsonArray);
                } else {
                    // append only records not already in the list
                    for (int i = 0; i < buyList.size(); i++) {
                        JSONObject newRecord = (JSONObject) buyList.get(i);
                        // Linear search with equals for each new record, so merging n new records
                        // into m held ones costs n times m comparisons.
                        for (int j = 0; j < jsonArray.size(); j++) {
                            JSONObject record = (JSONObject) jsonArray.get(j);
                            if (record.equals(newRecord)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {
                            jsonArray.add(newRecord);
                        }
                        // isSame is a field reused as a per-record flag, so it must be cleared
                        // before the next record is checked.
                        isSame = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new ExChangeIvAdapter(ExChangeActivity.this, jsonArray);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ExChangeActivity.this, "暂无兑换记录!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        } else {
            jsonArray = buyList;
        }
        // runOnUiThread keeps the order in which runnables are issued, so in the append case the
        // replacement adapter already exists when it is bound here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lv.setAdapter(adapter);
            }
        });
    }
}
