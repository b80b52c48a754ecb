/*
 * Lists donations near the user in pages of ten, loaded by POST through OkGo and appended to one
 * JSONArray that backs the list adapter. The first page loads in onCreate. Later pages load when
 * the refresh view calls onLoadMore, and only while the last page came back full. Tapping a row
 * opens DonationListInfoActivity with the extras it reads: donationId, title, desc and a pic URL.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.DonateAdapter;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.view.salf_view.LoadMoreSwipeRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

//附近的捐赠
public class NearbyDonateActivity extends AppCompatActivity implements LoadMoreSwipeRefreshView.OnLoadMoreListener {
    private ImageView back;
    private ListView listView;
    private LoadMoreSwipeRefreshView refreshView;
    /**
     * Holds every row fetched so far; pages are appended, never replaced, and item clicks index
     * into it by list position.
     */
    private JSONArray donationList = new JSONArray();
    private DonateAdapter adapter;
    /**
     * Next page to request, starting at 1 and advanced only after a successful reply, so a failed
     * or rejected load asks for the same page again on the next onLoadMore.
     */
    private int page = 1;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_donate);
        back = (ImageView) findViewById(R.id.nearby_donate_back);
        listView = (ListView) findViewById(R.id.nearby_donate_lv);
        refreshView = (LoadMoreSwipeRefreshView) findViewById(R.id.nearby_donate_refresh);
        // Disabled, with this activity registered as its load-more listener.
        refreshView.setEnabled(false);
        refreshView.setOnLoadMoreListener(this);
        adapter = new DonateAdapter(this, donationList);
        listView.setAdapter(adapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject donation = (JSONObject) donationList.get(position);
                Intent intent = new Intent(NearbyDonateActivity.this, DonationListInfoActivity.class);
                intent.putExtra("donationId", donation.getString("donationId"));
                intent.putExtra("title", donation.getString("name"));
                intent.putExtra("desc", donation.getString("desc"));
                // The pic value is prefixed with IP_ADDRESS before being passed on as the picture
                // URL for the share thumbnail.
                intent.putExtra("pic", Contant.IP_ADDRESS + donation.getString("pic"));
                startActivity(intent);
            }
        });
        loadNearbyDonate();
    }

    @Override
    public void onLoadMore() {
        // Once a short page has arrived, further load-more calls send nothing.
        if (hasMore) {
            loadNearbyDonate();
        }
    }

    private void loadNearbyDonate() {
        String token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        HashMap<String, Object> map = new HashMap<>();
        // Sends userId, page and size as JSON with the token header; size is fixed at 10, the same
        // threshold the hasMore test uses.
        map.put("userId", getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", ""));
        map.put("page", String.valueOf(page));
        map.put("size", "10");
        OkGo.<String>post(Contant.BASEURL + Contant.GET_NEARBY_DONATE)
                .tag(this)
                .headers("token", token)
                .upJson(new JSONObject(map).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The loading state is cleared first in both callbacks, whatever the
                        // outcome.
                        refreshView.setLoading(false);
                        HashMap<String, Object> data = JSON.parseObject(response.body(), HashMap.class);
                        if (((String) data.get("responseCode")).equals("1000")) {
                            JSONArray list = (JSONArray) data.get("donationList");
                            // A full page means more may follow: 10 rows keep hasMore true and
                            // move page to 2; a second reply of 4 rows sets it false, so
                            // onLoadMore stops asking. A last page of exactly 10 costs one more
                            // request that returns an empty list.
                            hasMore = list.size() >= 10;
                            page++;
                            donationList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // The toast appears only while the accumulated list is still empty,
                            // that is, when the first page came back empty.
                            if (donationList.size() == 0) {
                                Toast.makeText(NearbyDonateActivity.this, "附近暂无捐赠", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A responseCode other than "1000" shows the server's message and
                            // leaves page and hasMore unchanged.
                            Toast.makeText(NearbyDonateActivity.this, (String) data.get("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshView.setLoading(false);
                        Toast.makeText(NearbyDonateActivity.this, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
