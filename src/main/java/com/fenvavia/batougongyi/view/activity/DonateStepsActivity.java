/*
 * Lets the user donate today's step count, passed in the "steps" extra, to a step project.
 * onCreate reads the token and userId from preferences, builds the views, then fires requests for
 * the banner and up to four projects without waiting for either. The project list fills four fixed
 * text views. Tapping one opens a dialog to donate or view details, and the random button donates
 * to a random loaded project. Each donation posts userId, stepId and steps and shows the server's
 * message.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.utils.BannerImageLoad;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 爱心捐步：把今日步数捐给某个项目或随机项目
 */
public class DonateStepsActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView back;
    private Banner banner;
    private LinearLayout item;
    private TextView randomDonate;
    private TextView projectItem1;
    private TextView projectItem2;
    private TextView projectItem3;
    private TextView projectItem4;
    private TextView checkDonate;
    /**
     * Fixed slots for up to four projects; slot i shows stepList entry i, so the list request size
     * is tied to this length.
     */
    private TextView[] projectItems;
    /**
     * Starts empty and is replaced by the server's list; its order decides which slot each project
     * takes.
     */
    private JSONArray stepList = new JSONArray();
    private int steps;
    private String token;
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_donate_step);
        // Read before initView, which prints it; a missing extra donates 0 steps.
        steps = getIntent().getIntExtra("steps", 0);
        // Both token and userId default to an empty string when nothing was saved, and are sent as
        // they are.
        token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        userId = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", "");
        initView();
        initEvent();
        // The two requests run independently, so the banner and the list may fill in either order.
        loadBanner();
        loadStepList();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.love_donate_step_back);
        banner = (Banner) findViewById(R.id.love_donate_step_banner);
        item = (LinearLayout) findViewById(R.id.love_donate_step_item);
        randomDonate = (TextView) findViewById(R.id.love_donate_step_random);
        projectItem1 = (TextView) findViewById(R.id.love_donate_step_lv_item_into1);
        projectItem2 = (TextView) findViewById(R.id.love_donate_step_lv_item_into2);
        projectItem3 = (TextView) findViewById(R.id.love_donate_step_lv_item_into3);
        projectItem4 = (TextView) findViewById(R.id.love_donate_step_lv_item_into4);
        checkDonate = (TextView) findViewById(R.id.love_donate_step_check_record);
        // Array order matches the stepList indexes used in onClick and loadStepList.
        projectItems = new TextView[]{projectItem1, projectItem2, projectItem3, projectItem4};
        ((TextView) findViewById(R.id.love_donate_step_count)).setText("今日步数：" + steps + "步");
    }

    private void initEvent() {
        back.setOnClickListener(this);
        item.setOnClickListener(this);
        randomDonate.setOnClickListener(this);
        projectItem1.setOnClickListener(this);
        projectItem2.setOnClickListener(this);
        projectItem3.setOnClickListener(this);
        projectItem4.setOnClickListener(this);
        checkDonate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.love_donate_step_back:
                finish();
                break;
            case R.id.love_donate_step_random:
                if (stepList.size() > 0) {
                    // nextInt(n) picks an index from 0 to n-1, e.g. 0 to 3 when four projects
                    // loaded, each equally likely.
                    JSONObject o = stepList.getJSONObject(new Random().nextInt(stepList.size()));
                    donateSteps(o.getIntValue("stepId"));
                } else {
                    Toast.makeText(this, "暂无捐步项目！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.love_donate_step_check_record:
                startActivity(new Intent(this, HistoryDonateStepsActivity.class));
                break;
            // Project slots land here; the item container also uses this listener but matches no
            // slot, so tapping it does nothing.
            default:
                for (int i = 0; i < projectItems.length; i++) {
                    if (view == projectItems[i]) {
                        showProject(stepList.getJSONObject(i));
                    }
                }
        }
    }

    private void loadBanner() {
        OkGo.<String>post(Contant.BASEURL + Contant.HISTORY_STEPSD_BANNER)
                .tag(this)
                .headers("token", token)
                .upJson("{}")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        HashMap<String, Object> map = JSON.parseObject(response.body(), HashMap.class);
                        // Only responseCode "1000" updates the banner; other replies and failures
                        // leave it unchanged.
                        if ("1000".equals(map.get("responseCode"))) {
                            JSONArray imgList = (JSONArray) map.get("ImgList");
                            ArrayList<String> images = new ArrayList<>();
                            for (int i = 0; i < imgList.size(); i++) {
                                // Each noticeImg is a path joined to Contant.IP_ADDRESS.
                                images.add(Contant.IP_ADDRESS + imgList.getJSONObject(i).getString("noticeImg"));
                            }
                            // With no images the banner is not started and shows a fixed drawable
                            // instead.
                            if (images.size() > 0) {
                                banner.setImageLoader(new BannerImageLoad());
                                banner.setImages(images);
                                banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                                // Autoplay switches slides every 2000 ms, with a depth-page
                                // transition and centered circle indicators.
                                banner.setDelayTime(2000);
                                banner.isAutoPlay(true);
                                banner.setBannerAnimation(Transformer.DepthPage);
                                banner.setIndicatorGravity(BannerConfig.CENTER);
                                banner.start();
                            } else {
                                banner.setBackgroundResource(R.drawable.main_picture);
                            }
                        }
                    }
                });
    }

    //捐步项目，最多显示四个
    private void loadStepList() {
        HashMap<String, Object> params = new HashMap<>();
        // Always page 1, sized to the four slots.
        params.put("page", 1);
        params.put("size", projectItems.length);
        OkGo.<String>post(Contant.BASEURL + Contant.DONATE_STEPS)
                .tag(this)
                .headers("token", token)
                .upJson(new JSONObject(params).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        HashMap<String, Object> map = JSON.parseObject(response.body(), HashMap.class);
                        if ("1000".equals(map.get("responseCode"))) {
                            // Replacing stepList also changes which projects the random button and
                            // the slots refer to.
                            stepList = (JSONArray) map.get("stepList");
                            // Slots beyond the list are hidden: with two projects, slots 0 and 1
                            // show their names and slots 2 and 3 become GONE.
                            for (int i = 0; i < projectItems.length; i++) {
                                if (i < stepList.size()) {
                                    projectItems[i].setText(stepList.getJSONObject(i).getString("stepName"));
                                    projectItems[i].setVisibility(View.VISIBLE);
                                } else {
                                    projectItems[i].setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(DonateStepsActivity.this, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * project is final so the dialog's button listeners can still use it after this method
     * returns.
     */
    private void showProject(final JSONObject project) {
        new AlertDialog.Builder(this)
                .setTitle(project.getString("stepName"))
                .setMessage("今日步数：" + steps + "步")
                .setPositiveButton("捐步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        donateSteps(project.getIntValue("stepId"));
                    }
                })
                .setNeutralButton("项目详情", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The detail screen receives the stepId and a "who" value of "first".
                        Intent intent = new Intent(DonateStepsActivity.this, DonateStepsInfoActivity.class);
                        intent.putExtra("stepId", project.getIntValue("stepId"));
                        intent.putExtra("who", "first");
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void donateSteps(int stepId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("stepId", stepId);
        params.put("steps", steps);
        // The body carries userId as a string and stepId and steps as numbers.
        OkGo.<String>post(Contant.BASEURL + Contant.DONATE_STEPS_SUBMIT)
                .tag(this)
                .headers("token", token)
                .upJson(new JSONObject(params).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        HashMap<String, Object> map = JSON.parseObject(response.body(), HashMap.class);
                        // The server's message is shown whatever the responseCode, so both success
                        // and refusal reach the user.
                        Toast.makeText(DonateStepsActivity.this, (String) map.get("message"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(DonateStepsActivity.this, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
