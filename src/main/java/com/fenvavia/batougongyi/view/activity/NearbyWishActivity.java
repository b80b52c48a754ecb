/*
 * Lists wishes near the user in pages of ten, fetched by POST through OkGo and added to one
 * JSONArray that feeds WashListViewAdapter. The first page is requested from onCreate. Further
 * pages come from onLoadMore, which sends nothing after a page shorter than ten. Tapping a row
 * opens WashListInfoActivity with the wish's id, name, description and full picture URL as extras.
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
import com.fenvavia.batougongyi.adapter.WashListViewAdapter;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.view.salf_view.LoadMoreSwipeRefreshView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

//附近的心愿
public class NearbyWishActivity extends AppCompatActivity implements LoadMoreSwipeRefreshView.OnLoadMoreListener {
    private ImageView back;
    private ListView listView;
    private LoadMoreSwipeRefreshView refreshView;
    /**
     * Every wish fetched so far, in arrival order; new pages are added to the end and a row click
     * reads the entry at its list position.
     */
    private JSONArray wishList = new JSONArray();
    private WashListViewAdapter adapter;
    /**
     * Page number sent with the next request; it starts at 1 and only grows after a "1000" reply,
     * so an error or rejection retries the same page.
     */
    private int page = 1;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_wish);
        back = (ImageView) findViewById(R.id.nearby_wish_back);
        listView = (ListView) findViewById(R.id.nearby_wish_lv);
        refreshView = (LoadMoreSwipeRefreshView) findViewById(R.id.nearby_wish_refresh);
        // Disabled, with this activity set as its load-more listener.
        refreshView.setEnabled(false);
        refreshView.setOnLoadMoreListener(this);
        adapter = new WashListViewAdapter(this, wishList);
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
                JSONObject wish = (JSONObject) wishList.get(position);
                Intent intent = new Intent(NearbyWishActivity.this, WashListInfoActivity.class);
                intent.putExtra("wishId", wish.getString("wishId"));
                intent.putExtra("wishName", wish.getString("wishName"));
                intent.putExtra("wishDesc", wish.getString("wishDesc"));
                // wishPic is prefixed with IP_ADDRESS before it is handed on as a full picture
                // URL.
                intent.putExtra("wishPic", Contant.IP_ADDRESS + wish.getString("wishPic"));
                startActivity(intent);
            }
        });
        loadNearbyWish();
    }

    @Override
    public void onLoadMore() {
        // hasMore becomes false after a short page, and from then on this sends no request.
        if (hasMore) {
            loadNearbyWish();
        }
    }

    private void loadNearbyWish() {
        String token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        HashMap<String, Object> map = new HashMap<>();
        // The JSON body carries userId, the current page and a fixed size of 10, matched by the
        // hasMore check below; the token goes as a header.
        map.put("userId", getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", ""));
        map.put("page", String.valueOf(page));
        map.put("size", "10");
        OkGo.<String>post(Contant.BASEURL + Contant.GET_NEARBY_WISH)
                .tag(this)
                .headers("token", token)
                .upJson(new JSONObject(map).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both callbacks clear the loading state before anything else.
                        refreshView.setLoading(false);
                        HashMap<String, Object> data = JSON.parseObject(response.body(), HashMap.class);
                        if (((String) data.get("responseCode")).equals("1000")) {
                            JSONArray list = (JSONArray) data.get("wishList");
                            // For example, a first reply of 10 wishes keeps hasMore true and sets
                            // page to 2; a later reply of 7 makes hasMore false. When the total is
                            // an exact multiple of 10, one extra request returns an empty list.
                            hasMore = list.size() >= 10;
                            page++;
                            wishList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // Only shown while nothing at all has been loaded, which means the
                            // first page was empty.
                            if (wishList.size() == 0) {
                                Toast.makeText(NearbyWishActivity.this, "附近暂无心愿", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any responseCode but "1000" shows the server's message without
                            // touching page or hasMore.
                            Toast.makeText(NearbyWishActivity.this, (String) data.get("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshView.setLoading(false);
                        Toast.makeText(NearbyWishActivity.this, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
