/*
 * Shows one goods item whose fields arrive as extras from JfscActivity, and lets a logged-in user
 * redeem it. User id, default address, token and login flag are read once in onCreate, and onStart
 * copies the item into the views. The user first picks a delivery way in showWays, which writes it
 * into the goosWay label. Submit checks that label and opens a confirmation dialog, which either
 * posts an order with that way (sureChange) or posts it as handed to the platform
 * (changeToDonate). Both post JSON to the same endpoint with the token header, and close the
 * screen 2000 ms after a matching response code.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

public class JfscGoodsInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private ImageView goodImage;
    private TextView goosName;
    private TextView goosKc;
    private TextView goosCost;
    private TextView goosCount;
    private TextView goosWay;
    private TextView goosGg;
    private TextView submit;
    /**
     * Holds the options of the most recent delivery dialog; the positions passed to that dialog's
     * listeners index into this array.
     */
    private String[] strings;
    /**
     * Null until an option in the delivery dialog is tapped.
     */
    private String sendWay;
    private String token, userId;
    private String defaultAddress;
    /**
     * Created with the activity on the main thread, so the delayed finish also runs there.
     */
    private Handler handler = new Handler();
    private String goodspic;
    private String goodsDesc;
    private String goodsChannel;
    private int goodsPrice;
    private int goodsCount;
    private int goodsId;
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfsc_goods_info);
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        defaultAddress = sharedPreferences.getString("defaultAddress", "");
        userId = sharedPreferences.getString("userId", "");
        token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        // The login state is sampled only here, and the click handlers rely on this snapshot.
        isLogin = getSharedPreferences("isLogin", Context.MODE_PRIVATE).getBoolean("isLogin", false);
        Intent intent = getIntent();
        // Integer extras fall back to 0 and string extras to null when the screen is started
        // without them.
        goodsId = intent.getIntExtra("goodsId", 0);
        goodspic = intent.getStringExtra("goodspic");
        goodsPrice = intent.getIntExtra("goodsPrice", 0);
        goodsCount = intent.getIntExtra("goodsCount", 0);
        goodsDesc = intent.getStringExtra("goodsDesc");
        goodsChannel = intent.getStringExtra("goodsChannel");
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // goodspic is appended directly after the server root, so it must be a path that starts
        // right after the host.
        Glide.with(this).load("https://www.charity-mall.example" + goodspic).into(goodImage);
        goosName.setText(goodsDesc);
        goosKc.setText(String.valueOf(goodsCount));
        goosCost.setText(String.valueOf(goodsPrice));
        // A null channel clears the specification label.
        if (goodsChannel == null) {
            goosGg.setText("");
        } else {
            goosGg.setText(goodsChannel);
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.jfsc_goods_info_back);
        goodImage = (ImageView) findViewById(R.id.jfsc_goods_info_iamge);
        goosName = (TextView) findViewById(R.id.jfsc_goods_info_name);
        goosKc = (TextView) findViewById(R.id.jfsc_goods_info_last);
        goosCost = (TextView) findViewById(R.id.jfsc_goods_info_cost);
        goosCount = (TextView) findViewById(R.id.jfsc_goods_info_count);
        goosWay = (TextView) findViewById(R.id.jfsc_goods_info_ways);
        goosGg = (TextView) findViewById(R.id.jfsc_goods_info_specification);
        submit = (TextView) findViewById(R.id.jfsc_goods_info_submit);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        goosWay.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    /**
     * When logged out, taps on the delivery label do nothing, and submit opens the login screen
     * instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jfsc_goods_info_back:
                finish();
                break;
            case R.id.jfsc_goods_info_ways:
                if (isLogin) {
                    showWays();
                }
                break;
            case R.id.jfsc_goods_info_submit:
                if (isLogin) {
                    submitGoodsInfo();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            default:
                ;
        }
    }

    /**
     * The label counts as chosen only when it is non-empty and differs from that exact literal.
     * Any option written by showWays passes, for example the first entry of either list.
     */
    private void submitGoodsInfo() {
        String text = goosWay.getText().toString();
        if (!TextUtils.isEmpty(text) && !text.equals("请选择 >")) {
            confirmGoodsInfo();
        } else {
            Toast.makeText(this, "请选择派送方式！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Count and cost are taken from the labels, not from the fields, so the dialog repeats what
     * the screen shows. Nothing here writes goosCount, so its text comes from the layout.
     */
    private void confirmGoodsInfo() {
        String gCount = goosCount.getText().toString();
        String gCost = goosCost.getText().toString();
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("确认兑换物品信息")
                .setMessage("名称:" + goodsDesc + "\n数量:" + gCount + "\n花费积分:" + gCost + "\n派送方式:" + goosWay.getText().toString() + "\n温馨提示：交给平台处理，平台会将该物品以您的名义发布在捐赠。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Passes the displayed way text, which is one of the option strings from
                        // showWays.
                        sureChange(goosWay.getText().toString());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setNeutralButton("转交平台处理", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Posts with isToDonation 1 and no donationWay, whichever way was chosen.
                        changeToDonate(1);
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Builds a JSON body of string values (userId, goodsId, isToDonation) and posts it with the
     * token header. The request is tagged with this activity through OkGo's tag.
     */
    private void changeToDonate(int sureTodonate) {
        String url = "https://www.charity-mall.example/btgyh/mvgoods/buy";
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("goodsId", String.valueOf(goodsId));
        map.put("isToDonation", String.valueOf(sureTodonate));
        JSONObject jsonObject = new JSONObject(map);
        try {
            PostRequest<String> stringPostRequest = OkGo.<String>post(url).tag(this).headers("token", token);
            stringPostRequest.upJson(jsonObject.toString()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Only onSuccess is overridden, and within it only successful HTTP responses
                    // are parsed.
                    if (response.isSuccessful()) {
                        String body = response.body();
                        HashMap hashMap = JSON.parseObject(body, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        final String message = (String) hashMap.get("message");
                        // The server's message is shown as a toast in both branches. Only the
                        // matching code schedules finish 2000 ms later.
                        if (responseCode.equals("1000")) {
                            Toast.makeText(JfscGoodsInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        } else {
                            Toast.makeText(JfscGoodsInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as changeToDonate, but with isToDonation fixed to "0" and the chosen
     * way sent as donationWay. The response handling is identical.
     */
    private void sureChange(String way) {
        String url = "https://www.charity-mall.example/btgyh/mvgoods/buy";
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("isToDonation", "0");
        map.put("donationWay", way);
        map.put("goodsId", String.valueOf(goodsId));
        JSONObject jsonObject = new JSONObject(map);
        try {
            PostRequest<String> stringPostRequest = OkGo.<String>post(url).tag(this).headers("token", token);
            stringPostRequest.upJson(jsonObject.toString()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()) {
                        String body = response.body();
                        HashMap hashMap = JSON.parseObject(body, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        final String message = (String) hashMap.get("message");
                        if (responseCode.equals("1000")) {
                            Toast.makeText(JfscGoodsInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        } else {
                            Toast.makeText(JfscGoodsInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty default address also gives the two-option list.
     */
    private void showWays() {
        // volunteer delivery is only offered inside the district
        if (defaultAddress.contains("青山区")) {
            strings = new String[]{"志愿者配送", "平台派送", "自取"};
        } else {
            strings = new String[]{"平台派送", "自取"};
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendWay = strings[i];
                    }
                })
                .setTitle("请选择派送方式")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (TextUtils.isEmpty(sendWay)) {
                            goosWay.setText(strings[0]);
                        } else {
                            goosWay.setText(sendWay);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        alertDialog.show();
    }
}
