/*
 * Lists the user's saved addresses, pages more in as the user scrolls, and has a button that opens
 * AddAddressActivity. onStart clears the list and requests page 1, and the scroll-to-bottom
 * listener requests page pageCount. Each successful reply goes through loadingMoreData, which
 * merges new entries into jsonArray without exact duplicates and rebinds the ListView on the UI
 * thread. isFirstLoad gates scrolling so one page request runs until its merge finishes, and
 * pageCount advances only when a page returns 10 or more entries.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.AddressManagerAdapter;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.fenvavia.batougongyi.view.salf_view.LoadmoreScrollView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class PersonAddressManageActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView back;
    private TextView add;
    private LoadmoreScrollView loadmoreScrollView;
    private ListViewForScrollView addressLv;

    private AddressManagerAdapter adapter;
    private SharedPreferences sp,sharedPreferences;
    private String token,userId;
    /**
     * The adapter's data. After the first reply it is the same array the adapter holds, so the
     * clear in onStart empties the adapter's contents.
     */
    private JSONArray jsonArray = new JSONArray();
    /**
     * Scroll gate: cleared when a scroll load starts and set true again by the merge runnable.
     */
    private boolean isFirstLoad = true;
    private boolean isSame = false;
    /**
     * Next page for scroll loads. It is reset to 1 when a reply arrives with the gate open, and
     * increased when a page is full.
     */
    private int pageCount = 1;
    private int size = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_address_manage);
        sp = getSharedPreferences("token",MODE_PRIVATE);
        token = sp.getString("token","");
        sharedPreferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        userId = sharedPreferences.getString("userId","");
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because token and userId are read again and page 1 reloads on every start, returning
        // from AddAddressActivity shows a newly added address.
        token = sp.getString("token","");
        userId = sharedPreferences.getString("userId","");
        jsonArray.clear();
        loadAddressList(userId,1,10);
    }
    private void initView(){
        back = (ImageView)findViewById(R.id.person_address_back);
        add = (TextView)findViewById(R.id.person_address_add);
        loadmoreScrollView = (LoadmoreScrollView)findViewById(R.id.person_address_load_more);
        addressLv = (ListViewForScrollView)findViewById(R.id.person_address_lv);
    }
    private void initEvent(){
        back.setOnClickListener(this);
        add.setOnClickListener(this);

        loadmoreScrollView.setOnScrollToBottomLintener(new LoadmoreScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // isBottom is not read, so any callback loads pageCount while the gate is open.
                if(isFirstLoad){
                    isFirstLoad = false;
                    loadAddressList(userId,pageCount,size);
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.person_address_back:
                finish();
                break;
            case R.id.person_address_add:
                startActivity(new Intent(PersonAddressManageActivity.this,AddAddressActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Posts userId, page and size as JSON with the token header, and tag(this) labels the request
     * with this activity. Only a successful status with responseCode "1000" reaches
     * loadingMoreData, which gets address.addressList. Other codes and onError drop the reply
     * without any message.
     */
    private void loadAddressList(String userId,int page,int size){
        Map<String,Object> map = new HashMap<>();
        map.put("userId",userId);
        map.put("page",page);
        map.put("size",size);
        final JSONObject jsonObject = new JSONObject(map);
        try {
            OkGo.<String>post("https://api.charity.example/btgyh/mvaddress/list").headers("token",token)
                    .tag(this).upJson(jsonObject.toString()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if(response.isSuccessful()){
                        String body = response.body();
                        Map<String,Object> hashMap = JSON.parseObject(body,HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        if(responseCode.equals("1000")){
                            JSONObject addressJson = (JSONObject) hashMap.get("address");
                            JSONArray addressList = addressJson.getJSONArray("addressList");
                            loadingMoreData(addressList);
                        }
                    }
                }
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        } catch (final Exception e) {

        }
    }

    private void loadingMoreData(final JSONArray addressList){
        // Example: the onStart load arrives with isFirstLoad true, so pageCount resets to 1, and
        // 10 addresses bring it to 2. A scroll then asks for page 2. If 3 addresses come back,
        // pageCount stays 2 and each one is appended unless it equals an entry already held.
        if(isFirstLoad){
            pageCount = 1;
        }
        if(addressList != null){
            if(addressList.size() >= 10){
                pageCount++;
            }
            if(addressList.size() >= 0){
                // The first list received is kept as jsonArray and shared with the new adapter,
                // which also receives userId.
                if(adapter == null){
                    jsonArray = addressList;
                    adapter = new AddressManagerAdapter(PersonAddressManageActivity.this,jsonArray,userId);
                }else{
                    // Each incoming address is compared with equals against every held one, and it
                    // is appended only when nothing matches.
                    for(int i=0;i<addressList.size();i++){
                        JSONObject newAddress = (JSONObject) addressList.get(i);
                        for(int j=0;j<jsonArray.size();j++){
                            JSONObject jsonObject = (JSONObject)jsonArray.get(j);
                            if(jsonObject.equals(newAddress)){
                                isSame = true;
                                break;
                            }
                        }
                        if(!isSame){
                            jsonArray.add(newAddress);
                        }
                        isSame = false;
                    }
                    // On the UI thread this opens the scroll gate and rebuilds the adapter over
                    // the merged list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFirstLoad = true;
                            adapter = new AddressManagerAdapter(PersonAddressManageActivity.this,jsonArray,userId);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }else{
            jsonArray = addressList;
        }

        // This runs after the rebuild runnable, so the ListView binds the adapter that holds the
        // merged list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addressLv.setAdapter(adapter);
            }
        });

    }
}
