/*
 * Shows one item offered for sale with the buyer's name, phone and default address, and turns a
 * tap on the buy button into a WeChat payment. The item comes in through intent extras, and the
 * buyer details and token come from two SharedPreferences files; all are read in onCreate before
 * the views are filled. The buy button opens a dialog. Its confirm choice calls confirmCost and
 * its neutral choice calls changeToDonate. Each posts the item and user ids with the token header
 * and, on response code "1000", passes the returned signing fields to weChatPay, which builds and
 * sends the PayReq.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class SubmitYiSaleGoodsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private ImageView image;
    private TextView goodsTitle;
    private TextView goodsPrice;
    private TextView buyerName;
    private TextView buyerPhone;
    private TextView buyerAddress;
    private TextView goodsNumber;
    private TextView cost;
    private RelativeLayout butBt;

    /**
     * Holds the "userInfo" preferences; kept as a field so onStart can read the profile again.
     */
    private SharedPreferences sp;
    /**
     * Holds the "token" preferences, whose "token" entry is sent as the request header by both
     * purchase paths.
     */
    private SharedPreferences sharedPreferences;

    private String userId;
    private String userName;
    private String phonenumber;
    private String defaultAddress;
    private String token;
    /**
     * The launching intent, kept so onStart can read the item extras again.
     */
    private Intent intent;

    private String sellImage;
    private String sellTitle;
    /**
     * Price from the "sellPrice" extra, 0 when the extra is absent; the quantity is fixed at one,
     * so this is also the total cost.
     */
    private float sellPrice;
    private String sellClass;
    private String sellDesc;
    private String sellStart;
    /**
     * Item id from the "sellId" extra, 0 when the extra is absent; sent to the server as "sellId"
     * by both confirmCost and changeToDonate.
     */
    private int sellId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_yi_sale_goods);

        // Missing profile entries fall back to empty strings, so the buyer labels show blank text
        // rather than null.
        sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userName = sp.getString("userName","");
        userId = sp.getString("userId", "");
        phonenumber = sp.getString("phonenumber", "");
        defaultAddress = sp.getString("defaultAddress", "");

        sharedPreferences = this.getSharedPreferences("token", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token","");

        intent = getIntent();
        sellImage = intent.getStringExtra("image");
        sellTitle = intent.getStringExtra("sellTitle");
        sellPrice = intent.getFloatExtra("sellPrice",0);
        sellClass = intent.getStringExtra("sellClass");
        sellDesc = intent.getStringExtra("sellDesc");
        sellStart = intent.getStringExtra("sellStart");
        sellId = intent.getIntExtra("sellId",0);

        // initView must run before initEvent, because initEvent sets listeners and text on the
        // views that initView looks up.
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reads the token, profile and extras again each time the screen becomes visible, so the
        // values sent by confirmCost and changeToDonate follow the latest saved preferences; the
        // labels keep the text that initEvent set in onCreate.
        token = sharedPreferences.getString("token","");
        userId = sp.getString("userId", "");
        userName = sp.getString("userName","");
        phonenumber = sp.getString("phonenumber", "");
        defaultAddress = sp.getString("defaultAddress", "");
        sellImage = intent.getStringExtra("image");
        sellTitle = intent.getStringExtra("sellTitle");
        sellPrice = intent.getFloatExtra("sellPrice",0);
        sellClass = intent.getStringExtra("sellClass");
        sellDesc = intent.getStringExtra("sellDesc");
        sellStart = intent.getStringExtra("sellStart");
        sellId = intent.getIntExtra("sellId",0);
    }

    private void initView(){
        back = findViewById(R.id.submit_yi_sale_goods_back);
        image = findViewById(R.id.submit_yi_sale_goods_image);
        goodsTitle = findViewById(R.id.submit_yi_sale_goods_title);
        goodsPrice = findViewById(R.id.submit_yi_sale_goods_price);
        buyerName = findViewById(R.id.submit_yi_sale_goods_name);
        buyerPhone = findViewById(R.id.submit_yi_sale_goods_phone);
        buyerAddress = findViewById(R.id.submit_yi_sale_goods_address);
        goodsNumber = findViewById(R.id.submit_yi_sale_goods_number);
        cost = findViewById(R.id.submit_yi_sale_goods_cost);
        butBt = findViewById(R.id.submit_yi_sale_goods_buy);
    }

    private void initEvent(){

        back.setOnClickListener(this);
        butBt.setOnClickListener(this);

        // Glide loads the image from the "image" extra string asynchronously into the image view.
        Glide.with(this).load(sellImage).into(image);
        goodsTitle.setText(sellTitle);
        // Both labels show the same number because only one unit is bought; for example, a price
        // of 25.5 shows "25.5" as both the price and the cost.
        goodsPrice.setText(String.valueOf(sellPrice));
        cost.setText(String.valueOf(sellPrice));
        buyerName.setText(userName);
        buyerPhone.setText(phonenumber);
        buyerAddress.setText(defaultAddress);
    }

    @Override
    public void onClick(View view) {

        // Only the back arrow and the buy button are registered with this listener, so no other id
        // reaches this switch.
        switch (view.getId()){
            case R.id.submit_yi_sale_goods_back:
                this.finish();
                break;
            case R.id.submit_yi_sale_goods_buy:
                showConfirmDialog();
                break;
        }
    }

    //支付确定
    private void showConfirmDialog() {
        // The message states the amount and a quantity of one. The negative button does nothing
        // beyond closing the dialog, so a request is sent only on the positive or neutral choice.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("是否确定支付?")
                .setMessage("支付金额: " + String.valueOf(sellPrice) + "\n"+"数量: 1")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        confirmCost();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setNeutralButton("商品转为捐赠", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Turns the item into a donation instead of a purchase; this path still
                        // ends in a payment request when the server answers with code "1000".
                        changeToDonate();
                    }
                })
                .create();
        alertDialog.show();
    }

    //商品转为捐赠
    private void changeToDonate() {
        // The JSON body holds only sellId and userId; the token travels in a header rather than in
        // the body.
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("sellId",sellId);
        hashMap.put("userId",userId);
        JSONObject postObject = new JSONObject(hashMap);
        try {
            PostRequest<String> request = OkGo.<String>post("https://www.charity-platform.example/btgyh/mvsell/sellToDonation")
                    .tag(this)
                    .headers("token", token);
            request.upJson(postObject.toString()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // For a successful HTTP response, code "1000" yields the payment fields that
                    // weChatPay needs, and any other code shows the server's "message" entry as a
                    // toast.
                    if (response.isSuccessful()) {
                        String data = response.body();
                        HashMap hashMap = JSON.parseObject(data, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        if (responseCode.equals("1000")) {
                            String packAge = (String) hashMap.get("package");
                            String appid = (String) hashMap.get("appid");
                            String sign = (String) hashMap.get("sign");
                            String partnerid = (String) hashMap.get("partnerid");
                            String prepayid = (String) hashMap.get("prepayid");
                            String paymentAmount = (String) hashMap.get("paymentAmount");
                            String noncestr = (String) hashMap.get("noncestr");
                            String timestamp = (String) hashMap.get("timestamp");
                            String payOrder = (String) hashMap.get("payOrder");

                            // Hands the seven signing fields to weChatPay, which builds the
                            // payment request from them.
                            weChatPay(packAge,appid,sign,partnerid,prepayid,timestamp,noncestr);
                        }else{
                            Toast.makeText(SubmitYiSaleGoodsActivity.this, hashMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }catch (Exception e){
        }
    }

    //确认购买
    private void confirmCost() {
        // Buying posts the same sellId and userId body as the donation path, but to the buySell
        // endpoint.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sellId", sellId);
        params.put("userId", userId);
        JSONObject jsonObject = new JSONObject(params);
        try {
            PostRequest<String> request = OkGo.<String>post("https://www.charity-platform.example/btgyh/mvsell/buySell")
                    .tag(this)
                    .headers("token", token);
            request.upJson(jsonObject.toString()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()) {
                        String data = response.body();
                        HashMap hashMap = JSON.parseObject(data, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        // Handled the same way as the donation path: code "1000" leads to
                        // weChatPay, and any other code shows the server message.
                        if (responseCode.equals("1000")) {
                            String packAge = (String) hashMap.get("package");
                            String appid = (String) hashMap.get("appid");
                            String sign = (String) hashMap.get("sign");
                            String partnerid = (String) hashMap.get("partnerid");
                            String prepayid = (String) hashMap.get("prepayid");
                            String paymentAmount = (String) hashMap.get("paymentAmount");
                            String noncestr = (String) hashMap.get("noncestr");
                            String timestamp = (String) hashMap.get("timestamp");
                            String payOrder = (String) hashMap.get("payOrder");

                            weChatPay(packAge,appid,sign,partnerid,prepayid,timestamp,noncestr);

                        }else{
                            Toast.makeText(SubmitYiSaleGoodsActivity.this, hashMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Copies the server-supplied fields one to one into a PayReq and sends it through the WeChat
     * open SDK. The parameter order differs from the order of the PayReq fields, so callers must
     * pass timestamp before noncestr, as confirmCost and changeToDonate do.
     */
    private void weChatPay(String packAge, String appid, String sign, String partnerid, String prepayid, String timestamp, String noncestr) {
        // 应用在微信平台的appid
        String appid2 = "YOUR_WECHAT_APP_ID";
        final IWXAPI api = WXAPIFactory.createWXAPI(this, appid2);
        // Registers the app id held in appid2 with the SDK before sending; the request itself
        // carries the appId returned by the server.
        api.registerApp(appid2);
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;

        req.prepayId = prepayid;

        // The response's "package" entry goes into packageValue.
        req.packageValue = packAge;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        api.sendReq(req);
    }
}
