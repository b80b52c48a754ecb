/*
 * Shows a paged list of items loaded through MoreContentPresenter, which hands each page back as a
 * JSONArray through showData. Every request passes 27 as its first argument. Pull-to-refresh
 * clears the list and asks for page 1 again. Load-more asks for page pageCount, but only while
 * isFirstLoad is true: the flag is cleared when a page is requested and set again once a merged
 * page reaches the UI thread. Later pages are merged without duplicates, and tapping an item opens
 * YzxInfoActivity with that item's noticeId and noticePiclist.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.MoreContentListViewAdapter;
import com.fenvavia.batougongyi.presenters.presenter.MoreContentPresenter;
import com.fenvavia.batougongyi.presenters.presenter_impl.MoreContentPresenterImpl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class MoreContentActivity extends AppCompatActivity implements View.OnClickListener, MoreContentListViewAdapter.OnRecycleItemClickListener, OnRefreshListener, OnLoadmoreListener {

    private ImageView back;
    private MoreContentPresenter presenter;
    private MoreContentListViewAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the shared data set. On the first page it becomes the presenter's array itself, and
     * later pages are merged into it in place.
     */
    private JSONArray moreDataList = new JSONArray();
    /**
     * isFirstLoad gates load-more, and isSame is a scratch flag used by the duplicate scan in
     * showData.
     */
    private boolean isFirstLoad = true,isSame = false;
    /**
     * pageCount is the next page load-more will request, and size is the page size it passes.
     */
    private int pageCount =1,size=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_content);
        initView();
        // Must follow initView, which creates the presenter; it asks for page 1 with 10 items.
        presenter.loadConsultData(27,1,10);
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.more_content_back);
        refreshLayout= (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.more_content_rv);
        presenter = new MoreContentPresenterImpl(this,this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void initEvent() {
        back.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
    }

    /**
     * Called by the presenter with one page of results. pageCount advances only on a full page:
     * starting at 1, a first page of 10 items makes it 2, so the next load-more asks for page 2. A
     * page of 7 items leaves pageCount unchanged, so the same page is requested again and its
     * repeated items are filtered out.
     */
    public void showData(JSONArray list) {
        // Load-more clears isFirstLoad before requesting, so this reset to 1 applies only to the
        // initial load and to refreshes.
        if (isFirstLoad){
            pageCount = 1;
        }
        if (list.size()>=10){
            pageCount++;
        }
            if (list != null) {
                if (list.size() >= 0) {
                    // First page: the incoming array becomes the data set directly, and a new
                    // adapter is built over it.
                    if (adapter ==null){
                        moreDataList = list;
                        adapter = new MoreContentListViewAdapter(this, moreDataList);
                    }else{
                        // append only items not already in the list
                        for (int i = 0; i < list.size(); i++) {
                            // Each new item is compared against every existing item, so merging n
                            // items into m costs n*m equals checks. JSONObject equality compares
                            // contents, so a re-sent copy of an item already in the list is
                            // skipped.
                            JSONObject newItem = (JSONObject) list.get(i);
                            for (int j = 0; j < moreDataList.size(); j++) {
                                JSONObject jsonObject = (JSONObject) moreDataList.get(j);
                                if (jsonObject.equals(newItem)) {
                                    isSame = true;
                                    break;
                                }
                            }
                            if (!isSame) {
                                moreDataList.add(newItem);
                            }
                            // Reset for the next item; without it, one duplicate would suppress
                            // every item after it.
                            isSame = false;
                        }
                        // On the UI thread, this reopens the load-more gate and rebuilds the
                        // adapter over the merged list.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isFirstLoad = true;
                                adapter = new MoreContentListViewAdapter(MoreContentActivity.this, moreDataList);
                            }
                        });
                    }

                }
            }else {
                moreDataList = list;
            }
            // Both runOnUiThread calls keep their order, so this one attaches the adapter built
            // just above and re-registers the item click listener on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    adapter.setOnItemClickListener(MoreContentActivity.this);
                    // Beyond the second page, the view jumps to the last item so the new items are
                    // in view; for example, after two full pages pageCount is 3.
                    if (pageCount>2) {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1 );
                    }
                }
            });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.more_content_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes moreDataList, the list the adapter was built from, so the tapped row
        // and the item read here must come from the same list.
        String noticeId = ((JSONObject) moreDataList.get(position)).getString("noticeId");
        String noticePiclist = ((JSONObject) moreDataList.get(position)).getString("noticePiclist");
        Intent intent = new Intent(MoreContentActivity.this, YzxInfoActivity.class);
        intent.putExtra("noticeId", noticeId);
        intent.putExtra("noticeImg",noticePiclist);
        startActivity(intent);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Clears the shared list in place and then asks for page 1 again with the same arguments
        // as onCreate.
        moreDataList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        presenter.loadConsultData(27,1,10);
        // The refresh indicator is stopped right after the request is made, not when showData
        // receives the page.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // While a requested page has not yet been merged, further load-more requests are ignored;
        // the indicator is stopped either way.
        if (isFirstLoad) {
            isFirstLoad = false;
            presenter.loadConsultData(27,pageCount,size);
        }
        refreshLayout.finishLoadmore();
    }
}
