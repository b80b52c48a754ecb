/*
 * Shows the user's points: name, avatar and usable balance from the "userInfo" preferences, plus a
 * paged record list that switches between all, earned and spent records. Every tab change, refresh
 * and load-more calls JfcxPresenterImpl.loadJfGetData with a mode string, and results return
 * through getJsonArray with a numeric reqType. getJsonArray drops results whose reqType no longer
 * matches the selected tab and builds a new adapter when none exists. Otherwise it merges new
 * records into info, skipping exact duplicates. Pull-to-refresh nulls the adapter so the next
 * result replaces the list, and load-more requests the page counter that getJsonArray maintains.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.JfcxIvAdapter;
import com.fenvavia.batougongyi.presenters.presenter_impl.JfcxPresenterImpl;
import com.fenvavia.batougongyi.view.salf_view.LoadMoreSwipeRefreshView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 此类的作用：积分查询
 */
public class JfCxActivity extends AppCompatActivity implements View.OnClickListener, LoadMoreSwipeRefreshView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView back;
    private TextView perJf;
    private String userUseableIntegration;
    private RelativeLayout jfAll;
    private RelativeLayout jfGet;
    private RelativeLayout jfUsed;
    private String userAvatar;
    private CircleImageView userIcon;
    private TextView personName;
    private String userName;
    private SharedPreferences sp;
    private String userId;
    /**
     * Created at field initialisation with this activity as both arguments; its results come back
     * through getJsonArray.
     */
    private JfcxPresenterImpl presenter = new JfcxPresenterImpl(this,this);
    /**
     * Records currently shown. The first result after onCreate or a refresh replaces it, a tab
     * switch clears it, and later results are appended to it.
     */
    private JSONArray info = new JSONArray();
    /**
     * Next page for load-more; getJsonArray advances it only after a result of at least 10
     * records.
     */
    private int page = 1;
    private int size = 10;
    private LoadMoreSwipeRefreshView refreshView;
    private ListView jfLv;
    private JfcxIvAdapter adapter;
    /**
     * Selected tab: "list", "get" or "pay", which getJsonArray maps to reqType 0, 1 and 2.
     */
    private String nowState = "list";
    /**
     * Lets only one load-more run at a time. onLoadMore clears it, and getJsonArray sets it again
     * once the merged adapter is built.
     */
    private boolean isFirstLoad = true;
    /**
     * Scratch flag for the duplicate scan, reset after each duplicate so the next record starts
     * clear.
     */
    private boolean isSame = false;
    /**
     * Nonzero after a merge, which makes getJsonArray scroll to the last row; onCreate and
     * onRefresh set it back to 0.
     */
    private int lv_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jf_cx);
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userName = sp.getString("userName", "");
        userId = sp.getString("userId", "");
        userAvatar = sp.getString("userAvatar", "");
        userUseableIntegration = sp.getString("userUseableIntegration", "");
        initView();
        initEvent();
        info.clear();
        // nowState still holds its initial "list" at this point, so the first load is page 1 of
        // all records.
        if(nowState.equals("list")){
            presenter.loadJfGetData(userId, 1, 10, "list");
        }else if(nowState.equals("get")){
            presenter.loadJfGetData(userId, 1, 10, "get");
        }else{
            presenter.loadJfGetData(userId, 1, 10, "pay");
        }
        lv_position = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        userName = sp.getString("userName", "");
        userId = sp.getString("userId", "");
        userAvatar = sp.getString("userAvatar", "");
        userUseableIntegration = sp.getString("userUseableIntegration", "");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.jfcx_back);
        perJf = (TextView) findViewById(R.id.person_jf);
        jfAll = (RelativeLayout) findViewById(R.id.jfcx_all);
        jfGet = (RelativeLayout) findViewById(R.id.jfcx_get);
        jfUsed = (RelativeLayout) findViewById(R.id.jfcx_used);
        userIcon = (CircleImageView) findViewById(R.id.person_user_icon);
        // userAvatar is treated as a path on the site and prefixed with the site root before Glide
        // loads it.
        Glide.with(JfCxActivity.this).load("https://www.charity-app.example" + userAvatar).into(userIcon);
        personName = (TextView) findViewById(R.id.person_user_name);
        personName.setText(userName);
        perJf.setText(userUseableIntegration);
        refreshView = (LoadMoreSwipeRefreshView) findViewById(R.id.jfcx_load_more);
        jfLv = (ListView) findViewById(R.id.jfcx_lv);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        jfAll.setOnClickListener(this);
        jfGet.setOnClickListener(this);
        jfUsed.setOnClickListener(this);
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jfcx_back:
                finish();
                break;
            case R.id.jfcx_all:
                isFirstLoad = true;
                nowState = "list";
                // Switching tabs clears the merged list but keeps the adapter, so the incoming
                // page goes through the merge branch into the emptied list.
                info.clear();
                presenter.loadJfGetData(userId, 1, 10, "list");
                break;
            case R.id.jfcx_get:
                isFirstLoad = true;
                nowState = "get";
                info.clear();
                presenter.loadJfGetData(userId, 1, 10, "get");
                break;
            case R.id.jfcx_used:
                isFirstLoad = true;
                nowState = "pay";
                info.clear();
                presenter.loadJfGetData(userId, 1, 10, "pay");
                break;
        }
    }

    /**
     * Receives each result from the presenter; a null jsonArray changes nothing beyond the page
     * counter reset.
     */
    public void getJsonArray(final int reqType, final JSONArray jsonArray) {
        //切换标签后，之前标签还在途的结果不再并入列表
        if (reqType != (nowState.equals("list") ? 0 : nowState.equals("get") ? 1 : 2)) {
            return;
        }
        // A result arriving while isFirstLoad is set restarts the counter; a tab's first page of
        // 10 records leaves page at 2, ready for load-more.
        if (isFirstLoad) {
            page = 1;
        }
        if(jsonArray != null && jsonArray.size() >= 10){
            page++;
        }
        if (jsonArray != null) {
            if (jsonArray.size() >= 0) {
                if (adapter == null) {
                    info = jsonArray;
                    adapter = new JfcxIvAdapter(this, jsonArray, reqType);
                } else {
                    lv_position = 1;
                    // 只追加尚未存在的记录
                    for(int i = 0 ; i < jsonArray.size() ; i++){
                        JSONObject infoData = (JSONObject) jsonArray.get(i);
                        // Each incoming record is compared with every kept one using equals, so a
                        // page fetched twice adds nothing; the work grows with both list sizes.
                        for(int j = 0 ; j < info.size() ; j++){
                            JSONObject  jsonData = (JSONObject) info.get(j);
                            if(infoData.equals(jsonData)){
                                isSame = true;
                                break;
                            }
                        }
                        if(!isSame){
                            info.add(infoData);
                        }else{
                            isSame = false;
                        }
                    }
                    // The merged list is wrapped in a new adapter tagged with the current reqType,
                    // and isFirstLoad is set so the next load-more is allowed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new JfcxIvAdapter(JfCxActivity.this, info, reqType);
                        }
                    });
                }
            } else {
                info = jsonArray;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jfLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
            if (lv_position != 0) {
                jfLv.setSelection(adapter.getCount() - 1);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Ignored while the previous load-more is pending; the loading indicator is stopped right
        // after the request is queued, not when the data arrives.
        if (isFirstLoad) {
            isFirstLoad = false;
            if(nowState.equals("get")){
                presenter.loadJfGetData(userId, page, size, "get");
            }else if(nowState.equals("pay")){
                presenter.loadJfGetData(userId, page, size, "pay");
            }else{
                presenter.loadJfGetData(userId, page, size, "list");
            }
            refreshView.setLoading(false);
        }
    }

    @Override
    public void onRefresh() {
        // Dropping the adapter sends the next result down the first branch of getJsonArray, which
        // replaces info with page 1 instead of merging.
        lv_position = 0;
        adapter = null;
        if(nowState.equals("get")){
            presenter.loadJfGetData(userId, 1, 10, "get");
        }else if(nowState.equals("pay")){
            presenter.loadJfGetData(userId, 1, 10, "pay");
        }else{
            presenter.loadJfGetData(userId, 1, 10, "list");
        }
        refreshView.setRefreshing(false);
    }
}
