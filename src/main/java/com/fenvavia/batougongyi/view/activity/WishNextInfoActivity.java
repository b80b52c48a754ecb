/*
 * Shows a paged list of wishes, either taken or finished depending on the "flag" extra, fetched
 * from the server with the stored token. loadData posts the page and size and hands the returned
 * wishList to getJsonArray. getJsonArray either builds the adapter from the first batch or appends
 * items not already held and rebuilds the adapter on the growing list. Pull-to-refresh drops the
 * adapter so the next result replaces the list. isFirstLoad gates load-more so only one such
 * request runs at a time, and tapping a row opens the wish detail screen.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.fenvavia.batougongyi.adapter.WishNextInfoAdapter;
import com.fenvavia.batougongyi.view.salf_view.LoadMoreSwipeRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class WishNextInfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreSwipeRefreshView.OnLoadMoreListener {

    /**
     * token is read from the "token" preferences and sent as a request header; flag picks the
     * endpoint, where "successTake" means taken wishes and any other non-null value means finished
     * ones.
     */
    private String token,flag;
    /**
     * isFirstLoad also serves as the load-more gate: onLoadMore clears it, and both onFinish and
     * the append path set it back; isSame is a scratch flag reused by the duplicate scan.
     */
    private boolean isFirstLoad = true,isSame = false;
    private int page = 1, // 获取数据的页数，默认为 1
            size = 10,// 每页获取的数据个数
            lv_position = 0;// listview 当前的位置
    private WishNextInfoAdapter adapter;
    private ImageView back;
    private ListView listView;
    private TextView textView;

    private JSONArray info = new JSONArray();             //存放数据
    private LoadMoreSwipeRefreshView swipeRefreshView;          //swipeRefreshView view

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_next_info);

        SharedPreferences sp = getSharedPreferences("token",MODE_PRIVATE);
        token = sp.getString("token", "");

        // The caller must pass a "flag" extra, because initEvent and the refresh and load-more
        // paths call equals on it.
        flag = getIntent().getStringExtra("flag");

        initView();
        initEvent();



        lv_position = 0;
    }

    private void initView(){
        back = (ImageView) findViewById(R.id.wish_next_info_back);
        listView = (ListView) findViewById(R.id.wish_next_info_list);
        textView = (TextView) findViewById(R.id.wish_next_info_title);
        swipeRefreshView = (LoadMoreSwipeRefreshView) findViewById(R.id.wish_refresh_view);
        swipeRefreshView.setOnRefreshListener(this);                        //给swipeRefreshview控件加刷新监听事件
        swipeRefreshView.setOnLoadMoreListener(this);                      //加载监听事件
    }

    private void initEvent(){

        // 点击事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The first request always asks for page "1" with size "10", whatever the page and size
        // fields hold.
        if (flag.equals("successTake")){           //判断显示已领取心愿或者已完成心愿信息
            textView.setText("已领取心愿");
            loadData("mvwish/getWish","1","10");
        }else {
            textView.setText("已完成心愿");
            loadData("mvwish/finishWish","1","10");
        }

        //点击条目事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes info, which holds the same items the adapter was built from;
                // each item must carry wishId as an Integer.
                int idNumber = (Integer) ((JSONObject) info.get(position)).get("wishId");
                String washId = String.valueOf(idNumber);

                Intent intent = new Intent(WishNextInfoActivity.this, WishNextListInfoActivity.class);

                intent.putExtra("wishId",washId);
                startActivity(intent);
            }
        });
    }


    /**
     * 获取心愿列表
     * @param url     接口路径
     * @param p       页数
     * @param s       每页大小
     */
    private void loadData(String url,String p,String s) {
        try{
            Map<String, Object> map = new HashMap<>();
            map.put("page",p);
            map.put("size",s);
            JSONObject jsonObject = new JSONObject(map);
            // Tagging the request with this activity lets OkGo cancel it by tag; the body is the
            // JSON object holding page and size.
            OkGo.<String>post("https://www.wishapp.example/api/"+url)
                    .tag(this)
                    .upJson(jsonObject.toString())
                    .headers("token", token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()){
                                String body = response.body();
                                HashMap<String,Object> result = JSON.parseObject(body,HashMap.class);

                                // The list is only handled when responseCode is the string "1000";
                                // any other code leaves the screen unchanged.
                                if (((String) result.get("responseCode")).equals("1000")){
                                    JSONArray jsonArray = (JSONArray) result.get("wishList");
                                    getJsonArray(jsonArray);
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

    /**
     * 将加载成功后的数据交给 getJsonArray 处理
     *
     * @param jsonArray     加载成功后的数据
     */
    private void loadAdapterJsonArray(JSONArray jsonArray) {
        getJsonArray(jsonArray);
    }

    @Override
    public void onRefresh() {
        // With the adapter cleared, getJsonArray takes its replace branch, so the first page
        // replaces the old rows; lv_position 0 keeps the list from scrolling to the bottom.
        adapter = null;
        lv_position = 0;

        // 如果是刷新清除以前的数据,并清除之前的分页索引，重新获取数据
        if (flag.equals("successTake")){          //判断显示已领取心愿或者已完成心愿信息
            loadData("mvwish/getWish","1","10");
        }else {
            loadData("mvwish/finishWish","1","10");
        }

        // The spinner is stopped as soon as the request is queued, not when the response arrives.
        swipeRefreshView.setRefreshing(false);          //设置刷新状态
    }

    @Override
    public void onLoadMore() {
        // Example: the first load returns 10 items, so page goes from 1 to 2. Load-more then
        // clears the gate and posts page 2 with size 10. The reply does not reset page, and moves
        // it to 3 only if 10 items come back.
        if (isFirstLoad) {
            isFirstLoad = false;
            // 请求网络获取更多的数据
            if (flag.equals("successTake")){          //判断显示已领取心愿或者已完成心愿信息
                loadData("mvwish/getWish",String.valueOf(page),String.valueOf(size));
            }else {
                loadData("mvwish/finishWish",String.valueOf(page),String.valueOf(size));
            }
            // The loading footer is cleared right after the request is sent.
            swipeRefreshView.setLoading(false);
        }
    }


    /**
     * 数据加载成功以后的数据处理方式
     *
     */
    public void getJsonArray(JSONArray jsonA) {

        // 判断是否为第一次加载数据
        if (isFirstLoad) {
            // Only when the gate is open (the first load or a refresh) is the page counter reset.
            page = 1;
        }

        // 当数据不少于 10 条时，则及时调用 page 累加
        if (jsonA != null && jsonA.size() >= 10) {
            // page only advances on a full page of 10, so after a short page the next load-more
            // asks for the same page again and the duplicate scan drops the repeats.
            page++;
        }
        // 开始加载数据

        if (jsonA != null) {
            if (jsonA.size() >= 0) {
                // 判断adapter是否为空
                if (adapter == null) {
                    // The first batch becomes info itself, so later appends grow the same array
                    // the first adapter was built on.
                    info = jsonA;
                    adapter = new WishNextInfoAdapter(this, jsonA);
                } else {
                    // A non-zero lv_position marks an appended result and triggers the scroll to
                    // the last row below.
                    lv_position = 1;
                    //添加不重复的数据
                    for (int i = 0; i < jsonA.size(); i++) {
                        JSONObject newItem = (JSONObject)jsonA.get(i);
                        // Each new item is compared with every stored item by equals, including
                        // items added earlier in the same batch, so a batch with repeats adds each
                        // item once.
                        for (int j = 0; j < info.size(); j++) {
                            JSONObject oldItem = (JSONObject) info.get(j);
                            if (newItem.equals(oldItem)) {
                                isSame = true;
                                break;
                            }
                        }
                        if (!isSame) {
                            info.add(newItem);
                        }
                        // Resetting the flag here makes the next item start its scan clean.
                        isSame = false;
                    }

                    // 用累加后的数据重新创建适配器，并允许再次加载更多
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;

                            // The adapter is rebuilt on the full accumulated list on the UI
                            // thread, and the gate reopens so another load-more can run.
                            adapter = new WishNextInfoAdapter(WishNextInfoActivity.this, info);
                        }
                    });
                }
            } else{
                info = jsonA;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is set on every result, which rebinds the list to whichever
                    // adapter is current.
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });

            // 当不是第一次加载时设置listiview列表滚动置底
            if (lv_position != 0) {
                // After an append the list jumps to its last row so the newly loaded items are in
                // view.
                listView.setSelection(adapter.getCount() - 1);
            }
        }
    }
}
