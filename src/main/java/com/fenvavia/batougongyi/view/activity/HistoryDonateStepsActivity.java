/*
 * Shows the signed-in user's step-donation history. The screen has a banner of campaign images,
 * the total number of donated steps and a list of past donation records. Each time the screen
 * starts, onStart rereads the token and userId from SharedPreferences. It then fires two
 * independent POST requests, loadHistoryBanner and loadHistoryList, each carrying the token
 * header. The banner response feeds loadAllSteps, which formats the total for display, and
 * playImages, which configures the banner; tapping a banner image or a list row opens a detail
 * activity built from the same JSON entry.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.HistoryDonateStepsLvAdapter;
import com.fenvavia.batougongyi.utils.BannerImageLoad;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryDonateStepsActivity extends AppCompatActivity {

    private ImageView back;
    private Banner banner;
    private TextView allDonate;
    private ListViewForScrollView listViewForScrollView;
    /**
     * Created while the activity is built on the main thread, so the delayed finish posted from
     * loadHistoryList runs on the main looper.
     */
    private Handler handler = new Handler();

    /**
     * Sent as the token header on both requests and inside the history request body; onStart
     * rereads both values before each load.
     */
    private String token;
    private String userId;
    /**
     * sp is the "token" preference file and sharedPreferences the "userInfo" file; both are kept
     * open so onStart can reread them without looking them up again.
     */
    private SharedPreferences sp;
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_donate_steps);
        sp = getSharedPreferences("token",MODE_PRIVATE);
        token = sp.getString("token", "");
        sharedPreferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rereading here rather than only in onCreate means values changed while another activity
        // was in front are used when this screen returns; both loads rerun on every start.
        token = sp.getString("token", "");
        userId = sharedPreferences.getString("userId", "");
        loadHistoryBanner();
        // Asks for page 1 with up to 100 records in one request; no further page is ever requested
        // from this screen.
        loadHistoryList(1,100);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.history_donate_steps_back);
        allDonate = (TextView) findViewById(R.id.history_donate_steps_all_donate);
        banner = (Banner) findViewById(R.id.history_donate_steps_banner);
        listViewForScrollView = (ListViewForScrollView) findViewById(R.id.history_donate_steps_list);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void loadHistoryBanner() {
        // Filled inside the callback in the same order as imgList, so a banner position in the
        // click listener also indexes the matching imgList entry.
        final ArrayList<String> photos = new ArrayList<>();
        try {
            // The try block surrounds only building and queuing the request; onSuccess runs later,
            // after this method has returned, so exceptions thrown there do not reach the catch
            // below.
            OkGo.<String>post("https://www.charity-app.example/btgyh/mvstep/getStepImgList")
                    .tag(this)
                    .headers("token", token)
                    .upJson("{}")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()) {
                                String result = response.body();
                                // The body is parsed into a plain map; fastjson keeps nested
                                // arrays and objects as JSONArray and JSONObject, which the casts
                                // below depend on.
                                HashMap<String,Object> map = JSON.parseObject(result, HashMap.class);
                                String responseCode = (String) map.get("responseCode");
                                // Only response code "1000" is handled; any other code leaves the
                                // banner and the total unchanged.
                                if(responseCode.equals("1000")){
                                    final JSONArray imgList = (JSONArray) map.get("ImgList");
                                    // allSprecord is the total step count; it is turned into a
                                    // string so loadAllSteps can insert thousands separators
                                    // character by character.
                                    int allSprecord = (int) map.get("allSprecord");
                                    String allSteps = String.valueOf(allSprecord);
                                    loadAllSteps(allSteps);
                                    for(int i=0 ; i < imgList.size() ; i++){
                                        JSONObject o = (JSONObject) imgList.get(i);
                                        String noticeImg = o.getString("noticeImg");
                                        // noticeImg is treated as a path on the site, so the site
                                        // root is prefixed to make a loadable URL.
                                        photos.add("https://www.charity-app.example" + noticeImg);
                                    }
                                    playImages(photos);
                                    // A tap sends noticeId, title, lead and the unprefixed
                                    // noticeImg to ZyzcInfoActivity, with who set to "hisDonate"
                                    // to mark where it came from.
                                    banner.setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            JSONObject o = (JSONObject) imgList.get(position);
                                            int noticeId = o.getIntValue("noticeId");
                                            Intent intent = new Intent(HistoryDonateStepsActivity.this,ZyzcInfoActivity.class);
                                            intent.putExtra("who","hisDonate");
                                            intent.putExtra("noticeId",noticeId);
                                            intent.putExtra("noticeTitle",o.getString("noticeTitle"));
                                            intent.putExtra("noticeLead",o.getString("noticeLead"));
                                            intent.putExtra("noticePiclist",o.getString("noticeImg"));
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inserts a comma before every group of three digits counted from the right. For "1234567" the
     * test (length-1-i)%3==0 holds at i=0, 3 and 6, but i<length-1 rules out i=6, giving
     * "1,234,567". Strings of three or fewer characters get no comma.
     */
    private void loadAllSteps(String allSteps) {
        StringBuilder sb = new StringBuilder();
        char[] chars = allSteps.toCharArray();
        for(int i = 0 ; i < chars.length ; i++){
            sb.append(chars[i]);
            if((chars.length - 1 - i) % 3 == 0 && i < chars.length - 1){
               sb.append(",");
            }else{
                sb.append("");
            }
        }
        String splitString = sb.toString();
        allDonate.setText(splitString);
    }

    /**
     * A null or empty list skips banner setup and shows a fixed placeholder drawable instead.
     * runOnUiThread runs the setup immediately when already on the main thread and otherwise posts
     * it there.
     */
    private void playImages(final ArrayList<String> images) {
        if(images != null && images.size() > 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BannerImageLoad bil = new BannerImageLoad();
                    banner.setImageLoader(bil);
                    banner.setImages(images);
                    banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                    // Auto-play advances every 2000 ms with a depth-page animation and centred
                    // circle indicators.
                    banner.setDelayTime(2000);
                    banner.isAutoPlay(true);
                    banner.setBannerAnimation(Transformer.DepthPage);
                    banner.setIndicatorGravity(BannerConfig.CENTER);
                    banner.start();
                }
            });
        }else{
            banner.setBackgroundResource(R.drawable.main_picture);
        }
    }

    /**
     * Sends page, size and userId as a JSON body. A missing or empty stepList is treated as having
     * no history at all.
     */
    private void loadHistoryList(int page, int size) {
        HashMap<String, Object> requestData =new HashMap<>();
        requestData.put("page",page);
        requestData.put("size",size);
        requestData.put("userId",userId);
        JSONObject jsonObject = new JSONObject(requestData);
        try {
            OkGo.<String>post("https://www.charity-app.example/btgyh/mvstep/stepHistory")
                    .tag(this)
                    .headers("token", token)
                    .upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()) {
                                String result = response.body();
                                HashMap<String,Object> map = JSON.parseObject(result, HashMap.class);
                                String responseCode = (String) map.get("responseCode");
                                // A fresh adapter is set on each successful load, so returning to
                                // the screen rebuilds the list rather than appending to it.
                                if(responseCode.equals("1000")){
                                    final JSONArray stepList = (JSONArray) map.get("stepList");
                                    if(stepList != null && stepList.size() > 0){
                                        HistoryDonateStepsLvAdapter adapter = new HistoryDonateStepsLvAdapter(HistoryDonateStepsActivity.this,stepList);
                                        listViewForScrollView.setAdapter(adapter);
                                        listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // position is used directly as an index into
                                                // stepList, the array the adapter was given; the
                                                // detail screen receives stepId and who set to
                                                // "second".
                                                JSONObject o = (JSONObject) stepList.get(position);
                                                int stepId = o.getIntValue("stepId");
                                                Intent intent = new Intent(HistoryDonateStepsActivity.this, DonateStepsInfoActivity.class);
                                                intent.putExtra("stepId",stepId);
                                                intent.putExtra("who","second");
                                                startActivity(intent);
                                            }
                                        });
                                    }else{
                                        Toast.makeText(HistoryDonateStepsActivity.this, "暂无捐步数据！", Toast.LENGTH_SHORT).show();
                                        // The toast is shown first and the screen closes 2000 ms
                                        // later through the handler, leaving the message visible
                                        // for that time.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        },2000);
                                    }

                                }
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
