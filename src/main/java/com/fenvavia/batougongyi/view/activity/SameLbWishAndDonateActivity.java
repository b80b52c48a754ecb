/*
 * Shows the wishes and donations found for a search key that arrives in the launching intent, with
 * two radio buttons to switch between the two lists. On create it reads the saved token and the
 * key, then posts the key as JSON to the search endpoint with the token as a header. When the
 * reply carries response code "1000", both arrays are stored in fields, wishes are shown first,
 * and only then are the radio listeners wired. A tap on an item uses the wish button's checked
 * state to choose the array, then opens the ranking detail screen with that item's id, name,
 * description and a "who" tag.
 */
package com.fenvavia.batougongyi.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.WishAndDonateListAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class SameLbWishAndDonateActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ImageView back;
    private String token;
    private RadioButton donateBt;
    private RadioButton wishBt;
    private ListView listView;
    /**
     * Built with the no-argument constructor so the field is never null before data loads; every
     * list switch replaces it with a fresh adapter.
     */
    private WishAndDonateListAdapter adapter = new WishAndDonateListAdapter();

    private String key;
    /**
     * Both arrays stay null until a successful search reply, so item taps before then have no data
     * to index.
     */
    private JSONArray wishArray;
    private JSONArray donateArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_same_lb_wish_and_donate);
        // Token falls back to an empty string when none is saved, and is sent as the request
        // header either way.
        SharedPreferences sharedPreferences = getSharedPreferences("token", Activity.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        key = getIntent().getStringExtra("key");

        initView();

        initEvent();

    }

    private void initView() {
        back = findViewById(R.id.wish_and_donate_lb_back);
        listView = findViewById(R.id.wish_and_donate_lb_list);
        wishBt = findViewById(R.id.wish_and_donate_lb_wish_bt);
        donateBt = findViewById(R.id.wish_and_donate_lb_donate_bt);

    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request is asynchronous, so the click listener below is in place long before any
        // rows appear.
        loadList(key);

        listView.setOnItemClickListener(this);

    }


    private void loadList(String key) {
        try {
            // Request body is a one-field JSON object, e.g. {"key":"books"} for a key of "books";
            // a null key is put into the map as it is.
            Map<String, Object> map = new HashMap<>();
            map.put("key", key);
            JSONObject jsonObject = new JSONObject(map);
            OkGo.<String>post("https://www.charity-app.example/btgyh/mvindex/search")
                    .tag(this)
                    .headers("token", token)
                    .upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()) {
                                String body = response.body();
                                // The casts below rely on fastjson keeping nested arrays as
                                // JSONArray when it parses into a HashMap.
                                Map<String, Object> map = JSON.parseObject(body, HashMap.class);
                                // Only code "1000" counts as success; any other code leaves the
                                // list empty and the radio buttons without listeners.
                                if (map.get("responseCode").equals("1000")) {
                                    JSONArray donation = (JSONArray) map.get("donation");
                                    JSONArray wish = (JSONArray) map.get("wish");
                                    wishArray = wish;
                                    donateArray = donation;
                                    adapter = new WishAndDonateListAdapter(SameLbWishAndDonateActivity.this,
                                            wish,
                                            "wish");
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    //切换愿望与捐赠
                                    setDataAdapter(wish, donation);

                                }

                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            String body = response.body();
                        }
                    });
        } catch (Exception e) {
            // Only failures while building the request reach this catch; the callbacks run later,
            // outside this try.
            e.printStackTrace();
        }

    }

    /**
     * Each listener forces the other button to the opposite state and rebuilds the adapter for its
     * own array. The chain ends because CompoundButton notifies only on a real state change. Trace
     * for a tap on donate while wish is checked: the donate listener (b=true) unchecks wish, which
     * runs the wish listener (b=false). That listener's setChecked calls change nothing, and it
     * shows wishes. Control then returns to the donate listener, which shows donations last, so
     * the donation list is what stays on screen.
     */
    private void setDataAdapter(JSONArray wish, JSONArray donation) {
        wishBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                donateBt.setChecked(!b);
                wishBt.setChecked(b);
                adapter = new WishAndDonateListAdapter(SameLbWishAndDonateActivity.this,
                        wish,
                        "wish");
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

        donateBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                wishBt.setChecked(!b);
                donateBt.setChecked(b);
                adapter = new WishAndDonateListAdapter(SameLbWishAndDonateActivity.this,
                        donation,
                        "donate");
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The array is chosen from the button state, not from the current adapter, so the two must
        // agree; position indexes straight into the array because each adapter is built from that
        // same array.
        if (wishBt.isChecked()) {
            // The id is read as an Integer, so the JSON value must be a whole number that fits in
            // an int; it is passed on as a string.
            int wishId = (int) ((JSONObject) wishArray.get(position)).get("wishId");
            String wishName = ((JSONObject) wishArray.get(position)).getString("wishName");
            String wishDesc = ((JSONObject) wishArray.get(position)).getString("wishDesc");

            Intent intent = new Intent(SameLbWishAndDonateActivity.this, RankingListItemInfoActivity.class);
            intent.putExtra("wishId", String.valueOf(wishId));
            intent.putExtra("wishName", wishName);
            intent.putExtra("wishDesc", wishDesc);
            // "who" tells the detail screen which set of extra keys (wish* or
            // name/desc/donationId) to read.
            intent.putExtra("who", "wish");
            startActivity(intent);

        } else {
            int donationId = (int) ((JSONObject) donateArray.get(position)).get("donationId");
            String name = ((JSONObject) donateArray.get(position)).getString("name");
            String desc = ((JSONObject) donateArray.get(position)).getString("desc");

            Intent intent = new Intent(SameLbWishAndDonateActivity.this, RankingListItemInfoActivity.class);
            intent.putExtra("donationId", String.valueOf(donationId));
            intent.putExtra("name", name);
            intent.putExtra("desc", desc);
            intent.putExtra("who", "donate");
            startActivity(intent);

        }

    }
}
