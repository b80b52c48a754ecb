/*
 * Shows a paged leaderboard with a month tab and a year tab, loaded from the server ten rows at a
 * time. loadData posts the period, page and size with the stored token on an OkHttp background
 * thread, updates pageCount there, then switches to the UI thread to create the adapter or append
 * to it. Tab changes and pull-to-refresh clear the rows, set isFirstLoading and ask for page 1;
 * load-more clears the flag and asks for pageCount. The adapter's rankLVType records which period
 * its rows belong to, and tapping a row opens the detail screen for that row's user id.
 */
package com.fenvavia.batougongyi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.RankingLVAdapter;
import com.fenvavia.batougongyi.view.activity.RankingInfoActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jetbrick.util.JSONUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 排行榜
 */

public class RankingFragment extends Fragment {
    /**
     * 当前布局View
     */
    private View view;

    /**
     * 控件界面
     */
    private RecyclerView listView;
    private RadioGroup topButton;

    /**
     * 刷新布局
     */
    private SmartRefreshLayout refreshLoad;
    private LinearLayoutManager layoutManager;

    /**
     * LV相关
     *
     * @params clickTag默认是月榜
     */
    private String clickTag = "month";
    /**
     * Created from the first successful response, so it is null until then and every use outside
     * the response path checks for null.
     */
    private RankingLVAdapter adapter;

    //pageCount是用于标识页码
    int pageCount = 1;

    /**
     * Row count before the latest append, used as the scroll target after load-more.
     */
    private int formerPage;
    private boolean isFirstLoading = true; //是否是第一次加载

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again, while initView and
        // initEvent run each time and so trigger a fresh month load.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_ranking, null);
        }

        //初始化控件
        initView();
        //初始化事件
        initEvent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (clickTag.equals("year")) {
        }
        //列表还没加载时才从第一页开始，从详情返回时已加载的页码不变
        if (adapter == null) {
            // Only resets the counter while no list exists; once the adapter exists, returning
            // from the detail screen keeps the current page.
            pageCount = 1;
        }
    }

    private void initView() {
        topButton = (RadioGroup) view.findViewById(R.id.top_radio_button);
        refreshLoad = (SmartRefreshLayout) view.findViewById(R.id.ranking_refresh_load);
        listView = (RecyclerView) view.findViewById(R.id.ranking_lv);
        // Keeps up to 50 off-screen row views without rebinding them.
        listView.setItemViewCacheSize(50);
        layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        listView.canScrollVertically(1);
    }

    private void initEvent() {
        //设置默认点击月榜
        loadData("month", 1, 10);

        // Each tab switch clears the current rows, marks a first load and requests page 1 of the
        // chosen period; clickTag is set right after the request, which is fine because the
        // response arrives later on another thread.
        topButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.ranking_month_bt:
                        //第一次加载还没结果时adapter为空，回来的数据会新建它
                        if (adapter != null) {
                            adapter.jArray.clear();
                        }
                        isFirstLoading = true;
                        loadData("month", 1, 10);
                        clickTag = "month";
                        if (adapter != null) {
                            // Lets the adapter know the period of the rows it now holds; when
                            // null, the type is given to the constructor in loadData instead.
                            adapter.rankLVType = 0;
                        }
                        break;
                    case R.id.ranking_year_bt:
                        //清空一下LV防止数据重复和控件重复
                        if (adapter != null) {
                            adapter.jArray.clear();
                        }
                        isFirstLoading = true;
                        loadData("year", 1, 10);
                        clickTag = "year";
                        if (adapter != null) {
                            adapter.rankLVType = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        //设置刷新布局事件
        refreshLoad.setDisableContentWhenLoading(true);    //是否在加载的时候禁止使用内容View
        refreshLoad.setDisableContentWhenRefresh(true);    //是否在刷新的时候禁止内容View操作（比如点击和触摸～）
        refreshLoad.setEnableLoadmore(true);    //启用上拉加载更多

        refreshLoad.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts at page 1 of the current tab, and the flag resets pageCount
                // when the response arrives.
                isFirstLoading = true;
                //下载刷新数据
                if (clickTag.equals("year")) {
                    if (adapter != null) {
                        adapter.jArray.clear();
                    }
                    loadData("year", 1, 10);
                } else {
                    if (adapter != null) {
                        adapter.jArray.clear();
                    }
                    loadData("month", 1, 10);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The indicator is closed as soon as the request is queued, not when the data
                // returns; the list updates later on the UI thread.
                refreshLoad.finishRefresh();
            }
        });
        refreshLoad.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Marks this as an append, so the response keeps pageCount and the list scrolls to
                // the first new row.
                isFirstLoading = false;
                //加载更多数据
                if (clickTag.equals("year")) {
                    loadData("year", pageCount, 10);
                } else {
                    loadData("month", pageCount, 10);
                }
                // Closes the load-more indicator right after queuing the request, independent of
                // the response.
                refreshLoad.finishLoadmore();
            }
        });
    }

    /**
     * A new OkHttpClient is built per call with a 30 second connect timeout and 20 second read and
     * write timeouts; a failed connection is ignored without any message.
     */
    private void loadData(final String date, int page, int size) {
        //提前准备
        String token  = getActivity().getSharedPreferences("token", Context.MODE_PRIVATE).getString("token","");
        final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("date", date);
        hashMap.put("page", page);
        hashMap.put("size", size);
        // The body carries period, page and size, for example {"date":"month","page":1,"size":10}.
        String json = JSONUtils.toJSONString(hashMap);
        Request request = new Request.Builder()
                .post(RequestBody.create(MEDIA_TYPE_JSON, json))
                .header("token",token)
                .url("https://www.app-server.example/btgyh/mvtop/topList")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read on the OkHttp worker thread; only the later Runnable
                    // touches views.
                    String responseData = response.body().string();
                    HashMap<String, Object> responseMap = JSON.parseObject(responseData, HashMap.class);
                    String responseCode = (String) responseMap.get("responseCode");
                    // Only responseCode "1000" updates the list; other codes are dropped without a
                    // message.
                    if (responseCode.equals("1000")) {
                        final JSONArray top = (JSONArray) responseMap.get("top");

                        // Updated on the worker thread: a first load resets to 1, then a full page
                        // of ten or more advances the counter. For example, the first month load
                        // returns 10 rows so pageCount becomes 2; load-more asks for page 2, and
                        // if it returns 7 rows pageCount stays 2, so the next load-more asks for
                        // page 2 again.
                        if (isFirstLoading == true) {
                            pageCount = 1;
                        }
                        pageCount = top != null && top.size() >= 10 ? pageCount + 1 : pageCount;
                        //页面已经关闭时不再更新列表
                        if (getActivity() == null) {
                            return;
                        }
                        //回到主线程
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null "top" array leaves the list as it is.
                                if (top != null) {
                                    //判断一下adapter是否为空
                                    if (adapter == null) {
                                        //将第一次加载的新数据添加到数组
                                        if (date.equals("year")) {
                                            // The first adapter takes its type from the requested
                                            // period: 1 for year, 0 for month.
                                            adapter = new RankingLVAdapter(getActivity(), top, 1);
                                        } else {
                                            adapter = new RankingLVAdapter(getActivity(), top, 0);
                                        }
                                    } else {
                                        if (date.equals("year")) {
                                            // If the adapter still holds the other period's rows,
                                            // for example a year reply after the month tab was
                                            // shown, those rows are dropped before appending.
                                            if (adapter.rankLVType != 1) { //是否是当前数据类型 0：月 1：年
                                                adapter.jArray.clear();
                                            }
                                            //上一页面所有数据加载后的总item
                                            formerPage = adapter.jArray.size();
                                            // Appends the new page after the existing rows.
                                            adapter.loadMoreData(top);
                                        } else if (date.equals("month")) {
                                            if (adapter.rankLVType != 0) { //是否是当前数据类型 0：月 1：年
                                                adapter.jArray.clear();
                                            }
                                            //上一页面所有数据加载后的总item
                                            formerPage = adapter.jArray.size();
                                            adapter.loadMoreData(top);
                                        }
                                    }
                                    // Attached again on each response; the new listener replaces
                                    // the previous one.
                                    adapter.setOnItemClickListener(new RankingLVAdapter.OnRecycleItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            //取出该条的用户ID
                                            String userId = String.valueOf(((JSONArray) adapter.jArray.get(position)).get(3));

                                            // Each row is a JSON array whose fourth element is
                                            // passed on as the user id for the detail screen.
                                            Intent intent = new Intent(getActivity(), RankingInfoActivity.class);
                                            intent.putExtra("userId", userId);
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                    adapter.notifyDataSetChanged();
                                    //加载更多时滚动到新加载的位置
                                    if (isFirstLoading == false) {
                                        // After load-more, scrolls to the first appended row; for
                                        // example with 10 rows already shown, formerPage is 10 and
                                        // the list scrolls to row 10.
                                        listView.smoothScrollToPosition(formerPage);
                                    }
                                    // Set again on every response, including when the adapter
                                    // object is unchanged.
                                    listView.setAdapter(adapter);
                                }
                            }

                        });
                    }
                } else {
                    // Shows the network error toast only for non-successful HTTP replies and only
                    // while the fragment is attached.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "网络开小差了！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }
}
