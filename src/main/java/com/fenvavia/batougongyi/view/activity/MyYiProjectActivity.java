/*
 * Shows the user's projects in one list, split into two tabs: the ones they started and the ones
 * they joined. A tap on a row opens MyYiProjectInfoActivity for that project. flag picks the
 * active tab: onStart and the tab clicks request page 1 for it, and the scroll-to-bottom listener
 * requests page pageCount. initMyInitiatedAdapter and initMySignAdapter take a loaded page, merge
 * its items into the tab's shared JSONArray while skipping items equal to ones already held, and
 * rebind the list on the UI thread. isFirstLoad gates paging so a scroll starts one request, and
 * the gate opens again only when a merge finishes or a tab is clicked.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.MyYiTeamInitiatedAdapter;
import com.fenvavia.batougongyi.adapter.MyYiTeamSignAdapter;
import com.fenvavia.batougongyi.presenters.presenter_impl.MyYiProjectPresenterImpl;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;

public class MyYiProjectActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView back;
    private TextView myInitiated;
    private TextView mySign;
    private LoadmoreScrollView loadmoreScrollView;
    private ListViewForScrollView myYiTeamLv;//发起的活动、参与的活动

    private SharedPreferences sharedPreferences;
    private MyYiProjectPresenterImpl presenter;
    private MyYiTeamInitiatedAdapter adapter;
    private MyYiTeamSignAdapter signAdapter;

    //发起的项目
    private JSONArray myProjectArray = new JSONArray();
    //参与的项目
    private JSONArray myJoinProjectArray = new JSONArray();
    private final static String MY_PROJECT = "myProject";
    private final static String  My_JOIN_PROJECT = "myJoinProject";
    //默认发起的项目
    private String flag = "myPro";
    private String userId;
    /**
     * True when a scroll to the bottom may start a load. The scroll listener clears it before
     * requesting, and the merge runnable or a tab click sets it back. When it is still true as a
     * page arrives, the init methods reset pageCount to 1.
     */
    private boolean isFirstLoad = true;
    /**
     * Scratch flag for the duplicate check in the merge loops; it is set back to false after each
     * incoming item.
     */
    private boolean isSame = false;
    /**
     * Next page number to request on scroll. The init methods reset it to 1 on a fresh load and
     * add one when a response carries 10 or more items.
     */
    private int pageCount = 1;
    /**
     * Page size for scroll loads only; the refreshes in onStart and onClick pass 10 directly.
     */
    private int size = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yi_team);
        // Kept as a field so onStart can read userId again on each start.
        sharedPreferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        userId = sharedPreferences.getString("userId","");
        presenter = new MyYiProjectPresenterImpl(this,MyYiProjectActivity.this);
        initView();
        initEvent();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // userId is read again on every start, so a change to the stored user while this screen
        // was hidden is used by the reload.
        userId = sharedPreferences.getString("userId","");
        // Clearing the array first empties the list the adapter holds after the first load, so
        // every item of the page-1 result is appended again instead of being dropped as a
        // duplicate.
        if(flag.equals("myPro")){
            myProjectArray.clear();
            presenter.loadMyProject(1,10,userId);
        }else{
            myJoinProjectArray.clear();
            presenter.loadJoinProject(1,10,userId);
        }
    }

    private void initView(){
        back = (ImageView)findViewById(R.id.my_yi_team_back);
        myInitiated = (TextView)findViewById(R.id.my_yi_team_initiated);
        // The initiated tab starts highlighted in black to match the default flag value.
        myInitiated.setTextColor(Color.parseColor("#000000"));
        mySign = (TextView)findViewById(R.id.my_yi_team_sign);
        loadmoreScrollView = (LoadmoreScrollView)findViewById(R.id.my_yi_team_load_more);
        myYiTeamLv = (ListViewForScrollView)findViewById(R.id.my_yi_team_lv);
    }
    private void initEvent(){
        back.setOnClickListener(this);
        myInitiated.setOnClickListener(this);
        mySign.setOnClickListener(this);

        // The isBottom argument is not read, so any callback starts a load while isFirstLoad is
        // true; the page number and size come from the fields.
        loadmoreScrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                if(isFirstLoad){
                    isFirstLoad = false;
                    if(flag.equals("myPro")){
                        presenter.loadMyProject(pageCount,size,userId);
                    }else{
                        presenter.loadJoinProject(pageCount,size,userId);
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.my_yi_team_back:
                finish();
                break;
            case R.id.my_yi_team_initiated:
                // Switching tabs reopens the gate, clears that tab's array, swaps the two label
                // colours and requests page 1. flag is set after the request, so later onStart and
                // scroll loads use the chosen tab.
                isFirstLoad = true;
                myProjectArray.clear();
                myInitiated.setTextColor(Color.parseColor("#000000"));
                mySign.setTextColor(Color.parseColor("#828991"));
                presenter.loadMyProject(1,10,userId);
                flag = "myPro";
                break;
            case R.id.my_yi_team_sign:
                isFirstLoad = true;
                myJoinProjectArray.clear();
                mySign.setTextColor(Color.parseColor("#000000"));
                myInitiated.setTextColor(Color.parseColor("#828991"));
                presenter.loadJoinProject(1,10,userId);
                flag = "myJoin";
                break;
            default:
                break;
        }
    }


    public void initMyInitiatedAdapter(final JSONArray myProject){
        // Example: a tab click loads page 1 with isFirstLoad true, and 10 items come back, so
        // pageCount goes from 1 to 2 and the next scroll asks for page 2 of size 10. If that
        // returns 4 items, pageCount stays 2, so a later scroll asks for page 2 again and the
        // equality check drops the repeats.
        if(isFirstLoad){
            pageCount = 1;
        }
        if(myProject.size() >= 10){
            pageCount++;
        }
        if(myProject != null){
            if(myProject.size() >= 0){
                // The first array received becomes the held list and is shared with the new
                // adapter, so later merges and the clear calls act on the adapter's own data.
                if(adapter == null){
                    myProjectArray = myProject;
                    adapter = new MyYiTeamInitiatedAdapter(this,myProjectArray);
                }else{
                    // Each incoming item is compared with equals against every held item, and it
                    // is appended only when none matches. This keeps overlapping pages from
                    // showing the same entry twice.
                    for(int i=0;i<myProject.size();i++){
                        JSONObject newItem = (JSONObject) myProject.get(i);
                        for(int j=0;j<myProjectArray.size();j++){
                            JSONObject jsonObject = (JSONObject)myProjectArray.get(j);
                            if(jsonObject.equals(newItem)){
                                isSame = true;
                                break;
                            }
                        }
                        if(!isSame){
                            myProjectArray.add(newItem);
                        }
                        isSame = false;
                    }
                    // On the UI thread the gate opens for the next scroll, and a new adapter is
                    // built over the merged array.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new MyYiTeamInitiatedAdapter(MyYiProjectActivity.this,myProjectArray);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyYiProjectActivity.this,"暂无发起活动!",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }else{
            myProjectArray = myProject;
        }
        // This runs after the rebuild runnable, either because it was posted later or because both
        // run inline on the UI thread, so the list binds the rebuilt adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myYiTeamLv.setAdapter(adapter);
            }
        });
        // The listener is replaced on every load. It reads the row by position from
        // myProjectArray, which lines up with the rows because the adapter wraps the same array,
        // and passes type "myProject" with the id, state and name to the detail screen.
        myYiTeamLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String projectId = ((JSONObject)myProjectArray.get(position)).getString("projectId");
                String stateId = ((JSONObject)myProjectArray.get(position)).getString("stateId");
                String projectName = ((JSONObject)myProjectArray.get(position)).getString("projectName");
                Intent intent = new Intent(MyYiProjectActivity.this,MyYiProjectInfoActivity.class);
                intent.putExtra("type","myProject");
                intent.putExtra("projectId",projectId);
                intent.putExtra("stateId",stateId);
                intent.putExtra("projectName",projectName);
                startActivity(intent);
            }
        });
    }

    /**
     * Follows the same merge-and-bind flow as initMyInitiatedAdapter for joined projects. The
     * difference is that an empty page shows a "no joined activities" toast and closes the screen.
     */
    public void initMySignAdapter(final JSONArray myJoinProject){
        if(isFirstLoad){
            pageCount = 1;
        }
        if(myJoinProject.size() >= 10){
            pageCount++;
        }
        if(myJoinProject != null){
            if(myJoinProject.size() > 0){
                if(signAdapter == null){
                    myJoinProjectArray = myJoinProject;
                    signAdapter = new MyYiTeamSignAdapter(this,myJoinProjectArray);
                }else{
                    // The same pairwise equals check as the initiated tab, so a repeated page adds
                    // nothing.
                    for(int i=0;i<myJoinProject.size();i++){
                        JSONObject newItem = (JSONObject) myJoinProject.get(i);
                        for(int j=0;j<myJoinProjectArray.size();j++){
                            JSONObject jsonObject = (JSONObject)myJoinProjectArray.get(j);
                            if(jsonObject.equals(newItem)){
                                isSame = true;
                                break;
                            }
                        }
                        if(!isSame){
                            myJoinProjectArray.add(newItem);
                        }
                        isSame = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Opens the scroll gate and rebuilds the adapter over the merged
                            // joined list on the UI thread.
                            isFirstLoad = true;
                            signAdapter = new MyYiTeamSignAdapter(MyYiProjectActivity.this,myJoinProjectArray);
                            signAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyYiProjectActivity.this,"暂无参加的活动!",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }else{
            myJoinProjectArray = myJoinProject;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myYiTeamLv.setAdapter(signAdapter);
            }
        });

        // Rows open the detail screen with type "myJoinProject", and that screen offers the leave
        // action for state "15".
        myYiTeamLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String projectId = ((JSONObject)myJoinProjectArray.get(position)).getString("projectId");
                String stateId = ((JSONObject)myJoinProjectArray.get(position)).getString("stateId");
                String projectName = ((JSONObject)myJoinProjectArray.get(position)).getString("projectName");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MyYiProjectActivity.this,MyYiProjectInfoActivity.class);
                        intent.putExtra("type","myJoinProject");
                        intent.putExtra("projectId",projectId);
                        intent.putExtra("stateId",stateId);
                        intent.putExtra("projectName",projectName);
                        startActivity(intent);
                    }
                });
            }
        });
    }

}
