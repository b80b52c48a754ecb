/*
 * Lists a user's finished wishes and finished donations in one ListView and opens a detail screen
 * for the tapped entry. The user id comes from the Intent and the token from preferences. Each
 * onStart sends two independent POSTs, one per list, and each successful reply rebuilds the
 * adapter from its own array plus the other array held by the previous adapter. Item clicks map
 * list positions back to the two arrays and start RankingListItemInfoActivity with the matching
 * id, texts and a "who" marker.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.RankingListInfoAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;

public class RankingInfoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ImageView back;
    private String token;
    private String userId;
    private ListView listView;
    /**
     * Set by loadWishList on a "1000" reply and null before then; onItemClick reads its size to
     * split the positions.
     */
    private JSONArray wishArray;
    private JSONArray donateArray;
    /**
     * Starts as an empty adapter, so the first reply can read the other list's field from it.
     */
    private RankingListInfoAdapter adapter = new RankingListInfoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_info);
        SharedPreferences sharedPre = getSharedPreferences("token", MODE_PRIVATE);
        token = sharedPre.getString("token", "");
        // Passed as is into both request bodies, and null if the caller did not supply the extra.
        userId = getIntent().getStringExtra("userId");
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both lists are fetched again on every onStart, so returning from a detail screen
        // refreshes them. initEvent then re-attaches the same listeners.
        loadWishList(userId);
        loadDonateList(userId);
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.ranking_list_info_back);
        listView = (ListView) findViewById(R.id.ranking_list_info_list_view);

    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(this);
    }

    /**
     * Posts {"userId": ...} with the token header to the finished-wish endpoint; on code "1000"
     * its "wishList" array replaces wishArray.
     */
    private void loadWishList(String userId) {
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("userId", userId);
            final JSONObject jsonObject = new JSONObject(hashMap);
            PostRequest<String> postRequest = OkGo.<String>post("https://www.charity-app.example/btgyh/mvwish/finishList").tag(this)
                    .headers("token", token)
                    .upJson(jsonObject.toString());
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()){
                        String body = response.body();
                        HashMap<String, Object> json = JSON.parseObject(body, HashMap.class);
                        String responseCode = (String) json.get("responseCode");
                        if (responseCode.equals("1000")){
                            JSONArray wishList = (JSONArray) json.get("wishList");
                            wishArray = wishList;
                            // The donation half comes from the previous adapter's donateArray. If
                            // the donation reply arrived first, its data survives this rebuild;
                            // otherwise it is whatever the older adapter held.
                            adapter = new RankingListInfoAdapter(RankingInfoActivity.this,wishArray,adapter.donateArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onError(Response<String> response) {
                    String body = response.body();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Mirrors loadWishList for the finished-donation endpoint, keeping the reply's "donationList"
     * in donateArray.
     */
    private void loadDonateList(String userId) {
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("userId", userId);
            final JSONObject jsonObject = new JSONObject(hashMap);
            PostRequest<String> postRequest = OkGo.<String>post("https://www.charity-app.example/btgyh/mvdonation/finishList")
                    .tag(this)
                    .headers("token", token)
                    .upJson(jsonObject.toString());
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()){
                        String body = response.body();
                        HashMap<String, Object> json = JSON.parseObject(body, HashMap.class);
                        String responseCode = (String) json.get("responseCode");
                        if (responseCode.equals("1000")){
                            JSONArray donationList = (JSONArray) json.get("donationList");
                            donateArray = donationList;
                            // The wish half comes from the previous adapter's washArray, so
                            // whichever reply arrives second shows both lists.
                            adapter = new RankingListInfoAdapter(RankingInfoActivity.this,adapter.washArray,donateArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    String body = response.body();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 1..n (n = wishArray size) map to wishes at position-1, position n+1 and
        // position 0 map to nothing, and positions from n+2 map to donations. With n = 3,
        // positions 1-3 are wishes 0-2, 4 is skipped and 5 is donation 0.
        if (position >= 1 && position <= wishArray.size()){
            JSONObject jsonObject = (JSONObject) wishArray.get(position-1);
            // The id is cast to Integer and sent as a string extra; the receiver reads "wishId",
            // "wishName" and "wishDesc" when "who" is "wish".
            int integer = (Integer) jsonObject.get("wishId");
            String wishId = String.valueOf(integer);
            Intent intent = new Intent(RankingInfoActivity.this,RankingListItemInfoActivity.class);
            intent.putExtra("wishId",wishId);
            intent.putExtra("wishName",jsonObject.getString("wishName"));
            intent.putExtra("wishDesc",jsonObject.getString("wishDesc"));
            intent.putExtra("who","wish");
            startActivity(intent);
        } else if (position >= wishArray.size() + 2){
            // Subtracting n+2 turns the first donation row into index 0.
            JSONObject jsonObject = (JSONObject) donateArray.get(position - (wishArray.size() + 2));
            int integer = (Integer) jsonObject.get("donationId");
            String donationId = String.valueOf(integer);
            Intent intent = new Intent(RankingInfoActivity.this,RankingListItemInfoActivity.class);
            // Donations use the keys "name" and "desc" rather than the wish keys, and the receiver
            // reads those in its non-wish branch.
            intent.putExtra("donationId",donationId);
            intent.putExtra("name",jsonObject.getString("donationName"));
            intent.putExtra("desc",jsonObject.getString("donationDesc"));
            intent.putExtra("who","donate");
            startActivity(intent);
        }

    }
}
