/*
 * Collects a user's name, ID card number, phone, two spinner choices and an address, checks them
 * in a fixed order, and passes them with the stored token and the userId extra to
 * WeChatCompletePresenterImpl.confirmWeChatInfo. onCreate builds the views, wires the listeners,
 * asks the presenter for the lb and zzmm lists (loadLb and loadZzmm put such lists into their
 * spinners), then parses province.json into three parallel lists for the address picker. initView
 * calls parseStreet, which fills the street and community lists, so initView has to run before
 * initEvent attaches those lists to their spinners. The street and community spinners are only
 * visible, and only checked and appended to the address, when the picker result equals one
 * specific district string.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.model.ProvinceBean;
import com.fenvavia.batougongyi.presenters.presenter_impl.WeChatCompletePresenterImpl;
import com.fenvavia.batougongyi.utils.ACache;
import com.fenvavia.batougongyi.utils.JsonFileReader;
import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.angmarch.views.NiceSpinner;

public class WeChatCompleteActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView registerNextBt;
    private EditText name, idCard, weChatPhone,addressDatail;
    private NiceSpinner userLb, userZzmm , streetSelector, sqSelector;
    private RelativeLayout address;
    private TextView content;
    private int userId;
    private String token;
    private SharedPreferences sharedPreferences;
    private WeChatCompletePresenterImpl presenter;
    /**
     * The three lists run in parallel: index i in each refers to the same province, and
     * cityList.get(i).get(j) lines up with districtList.get(i).get(j).
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    ArrayList<List<String>> cityList = new ArrayList<>();//城市
    ArrayList<List<List<String>>> districtList = new ArrayList<>();//地区
    OptionsPickerView pvOptions;
    /**
     * Scratch lists that parseJson reassigns for each province or city; after parsing they point
     * at the last lists it added.
     */
    ArrayList<String> cities;//第一层 城市
    ArrayList<List<String>> districts;//第二层 地区
    ArrayList<String> district;//第三层 地区
    /**
     * Holds the top-level keys of province_data.json, in the iteration order of the parsed
     * HashMap.
     */
    private ArrayList<String> streetName;
    private String streeKey;
    /**
     * Holds the values of every key flattened into one list, so community choices do not depend on
     * which street is selected.
     */
    private ArrayList<String> conmmuinty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_complete);
        // Defaults to 0 when the extra is missing; the caller puts it as an int.
        userId = getIntent().getIntExtra("userId" , 0);

        // The token is an empty string when nothing is stored under "token".
        sharedPreferences = getSharedPreferences("token", MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        // Both constructor arguments are this activity.
        presenter = new WeChatCompletePresenterImpl(WeChatCompleteActivity.this , this);
        initView();
        initEvent();
        initCityPickerView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-reading here lets a token saved while this screen was in the background be used on
        // submit; the list requests in initEvent used the value read in onCreate.
        token = sharedPreferences.getString("token","");
    }

    private void initView() {
        registerNextBt = (TextView) findViewById(R.id.we_chat_complete_bt_register);
        name = (EditText) findViewById(R.id.we_chat_complete_name);
        idCard = (EditText) findViewById(R.id.we_chat_complete_id_card);
        weChatPhone = (EditText) findViewById(R.id.we_chat_complete_phone);
        userLb = (NiceSpinner) findViewById(R.id.we_chat_complete_user_lb);
        userZzmm = (NiceSpinner) findViewById(R.id.we_chat_complete_user_zzmm);
        address = (RelativeLayout) findViewById(R.id.we_chat_complete_address_selector);
        streetSelector = (NiceSpinner) findViewById(R.id.we_chat_complete_street_selector);
        sqSelector = (NiceSpinner) findViewById(R.id.we_chat_complete_sq_selector);
        content = (TextView) findViewById(R.id.we_chat_complete_address_content);
        addressDatail = (EditText) findViewById(R.id.we_chat_complete_detailed_address);
        // Fills streetName and conmmuinty here so they are non-null when initEvent attaches them.
        parseStreet();
    }

    private void initEvent() {
        registerNextBt.setOnClickListener(this );
        address.setOnClickListener(this);
        // Both requests send the token read in onCreate.
        presenter.loadLbList(token);
        presenter.loadZzmmList(token);
        streetSelector.attachDataSource(streetName);
        sqSelector.attachDataSource(conmmuinty);
    }

    public void loadZzmm(List<String> data){
        // Copying into a new LinkedList means later changes to the caller's list do not change
        // what the spinner holds.
        List<String> zzmmDate = new LinkedList<>(data);
        userZzmm.attachDataSource(zzmmDate);
    }

    public void loadLb(List<String> data){
        List<String> lbDate = new LinkedList<>(data);
        userLb.attachDataSource(lbDate);
    }

    private void initCityPickerView() {
        // The three indexes address the parallel lists: for (0, 1, 2) the label is the text of
        // provinceBeanList[0] + "-" + cityList[0][1] + "-" + districtList[0][1][2].
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String town = provinceBeanList.get(options1).getPickerViewText();
                String tx = provinceBeanList.get(options1).getPickerViewText()
                        + "-"+ cityList.get(options1).get(option2)
                        + "-"+ districtList.get(options1).get(option2).get(options3);
                content.setText(tx);
                // Only this exact label shows the street and community spinners; any other choice
                // hides them with INVISIBLE, which keeps their layout space.
                if(!tx.equals("内蒙古-包头市-青山区")){
                    streetSelector.setVisibility(View.INVISIBLE);
                    sqSelector.setVisibility(View.INVISIBLE);
                }else {
                    streetSelector.setVisibility(View.VISIBLE);
                    sqSelector.setVisibility(View.VISIBLE);
                }

            }
        }).setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")// 取消按钮文字
                .setTitleText("地址选择")// 标题
                .setSubCalSize(15)// 确定和取消文字大小
                .setTitleSize(15)//标题文字大小
                .setSubmitColor(Color.GREEN)//确定按钮文字颜色
                .setCancelColor(Color.GREEN)// 取消按钮文字颜色
                .setCyclic(false, false, false)//循环
                .setSelectOptions(0, 0 , 0)  //设置默认选中项
                .build();

        // parseJson must fill the three lists before setPicker receives them.
        String province_data_json = JsonFileReader.getJson(this, "province.json");//读取json文件数据
        parseJson(province_data_json); //解析JSON数据，获取分类之后的地址对象
        pvOptions.setPicker(provinceBeanList, cityList, districtList);//三级选择器

    }

    /**
     * Expects an array of {name, city: [{name, area: [strings]}]}; a JSONException is printed and
     * parsing stops, keeping whatever was appended so far.
     */
    public void parseJson(String strNetData) {
        try {
            JSONArray jsonArray = JSON.parseArray(strNetData);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
                String province = jsonP.getString("name");// 省名字
                ProvinceBean provinceBean = new ProvinceBean(province);
                provinceBeanList.add(provinceBean);

                JSONArray jsonCs = jsonP.getJSONArray("city");// 第二个数组,城市
                cities = new ArrayList<>();
                districts = new ArrayList<>();
                for (int j = 0; j < jsonCs.size(); j++) {// 遍历市
                    JSONObject jsonC = jsonCs.getJSONObject(j);
                    String city = jsonC.getString("name");// 市名字
                    cities.add(city);
                    //声明地区集合遍历之前先初始化
                    district = new ArrayList<>();
                    JSONArray jsonDs = jsonC.getJSONArray("area");// 第三个数组,地区
                    for (int k = 0; k < jsonDs.size(); k++) {// 遍历地区
                        String areaName = jsonDs.getString(k);
                        district.add(areaName);
                    }
                    districts.add(district);
                }
                districtList.add(districts);
                cityList.add(cities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order, and the first failure shows a toast and stops: name, phone or
        // ID empty; no address picked; ID format; phone format; street and community for the one
        // district.
        switch (v.getId()){
            case R.id.we_chat_complete_bt_register:
                // isDang is cached on every press of the button, before any check, so it is stored
                // even when the submission is rejected.
                String isDang = userZzmm.getText().toString();
                ACache.get(this).put("isDang",isDang);
                String weUserName = name.getText().toString();
                String wePhone = weChatPhone.getText().toString();
                String weIdCard = idCard.getText().toString();
                String lb = userLb.getText().toString();
                String mm = userZzmm.getText().toString();
                String addressCity = content.getText().toString();
                String addressContent = addressDatail.getText().toString();
                String streetAddress = streetSelector.getText().toString();
                String sqAddress = sqSelector.getText().toString();
                // TextUtils.isEmpty only rejects an empty string; text made only of spaces passes
                // here.
                if(TextUtils.isEmpty(weUserName) || TextUtils.isEmpty(wePhone) || TextUtils.isEmpty(weIdCard)){
                    // onClick already runs on the UI thread, so runOnUiThread runs the toast at
                    // once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WeChatCompleteActivity.this,"信息不完整,请完善信息",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    // A label still equal to "请选择 >" counts as no address chosen.
                    if(addressCity.equals("请选择 >")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WeChatCompleteActivity.this,"请完善地址信息",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else {
                        if(!isLegalId(weIdCard)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WeChatCompleteActivity.this,"身份证号码不正确，请重新输入",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            if(!isTelPhoneNumber(wePhone)){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(WeChatCompleteActivity.this,"手机号不正确，请重新输入",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                // Street and community belong only to the path that shows their
                                // spinners.
                                if(addressCity.equals("内蒙古-包头市-青山区")){
                                    // An empty street or community text blocks the submission only
                                    // in this district branch.
                                    if(streetAddress.isEmpty() || sqAddress.isEmpty()){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(WeChatCompleteActivity.this,"请完善地址信息",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }else{
                                        // This checks the EditText view, not its text, so an empty
                                        // detail still adds a trailing separator: "A-B-C", street
                                        // "S", community "Q" and detail "" give "A-B-C-S-Q-".
                                        if(addressDatail != null){
                                            // The arguments go in this order: token, userId as a
                                            // string, mm, lb, name, joined address, ID number,
                                            // phone.
                                            presenter.confirmWeChatInfo(token , String.valueOf(userId), mm ,lb ,weUserName , addressCity+"-"+streetAddress+"-"+sqAddress+"-"+ addressContent ,weIdCard , wePhone ) ;
                                        }else{
                                            presenter.confirmWeChatInfo(token , String.valueOf(userId), mm ,lb ,weUserName , addressCity+"-"+streetAddress+"-"+sqAddress  ,weIdCard , wePhone ) ;
                                        }
                                    }
                                }else{
                                    if(addressDatail != null){
                                        // Outside the district, the address is the picker label
                                        // plus the detail, for example "A-B-C-D".
                                        presenter.confirmWeChatInfo(token , String.valueOf(userId), mm ,lb ,weUserName , addressCity +"-"+ addressContent ,weIdCard , wePhone ) ;
                                    }else{
                                        presenter.confirmWeChatInfo(token , String.valueOf(userId), mm ,lb ,weUserName , addressCity ,weIdCard , wePhone ) ;
                                    }
                                }

                            }

                        }
                    }

                }
                break;
            case R.id.we_chat_complete_address_selector:
                // The picker's selection comes back through onOptionsSelect set up in
                // initCityPickerView.
                pvOptions.show();
                break;
        }
    }
    /**
     * Reads province_data.json as a map from key to an array of strings; a JSONException is
     * printed and both lists keep the entries added before it.
     */
    private void parseStreet() {
        streetName = new ArrayList<>();
        conmmuinty = new ArrayList<>();
        String province_data_json = JsonFileReader.getJson(this, "province_data.json");//读取json文件数据
        try {
            // Parsing into a HashMap means keys come out in hash order, not in file order.
            HashMap<String , Object> jsonObj = JSON.parseObject(province_data_json ,HashMap.class);
            for(Object key:jsonObj.keySet()){
                streeKey = String.valueOf(key);
                streetName.add(streeKey);
            }
            for(int i = 0 ; i < streetName.size() ; i++){
                // Each value is read as a JSONArray and its strings are appended to conmmuinty in
                // order.
                JSONArray jsonDs= (JSONArray) jsonObj.get(streetName.get(i));
                for (int k = 0; k < jsonDs.size(); k++) {// 遍历地区
                    String areaName = jsonDs.getString(k);
                    conmmuinty.add(areaName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the format is checked: 15 digits, or 17 digits followed by a digit or X; upper-casing
     * first lets a trailing lowercase x pass.
     */
    public static boolean isLegalId(String id){
        return id.toUpperCase().matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
    }

    /**
     * Returns false for null or any length other than 11; otherwise the string must be 1, then a
     * digit 3 to 9, then nine digits, so "13800138000" passes and "12800138000" fails.
     */
    public static boolean isTelPhoneNumber(String telPhone){
        boolean flag = false;
        Pattern p = null;
        Matcher m = null;
        if (telPhone != null && telPhone.length() == 11) {
            String regexPhoneCode = "^1[3-9][0-9]\\d{8}$";  // 校验手机号码格式
            p = Pattern.compile(regexPhoneCode);
            m = p.matcher(telPhone);
            flag = m.matches();
        }
        return flag;
    }
}
