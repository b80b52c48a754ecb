/*
 * Edits an existing delivery address and sends the changes to a remote service. Address data
 * arrives as intent extras and pre-fills the form: the stored address is split on "-" to decide
 * which parts go to the area text, the street and community spinners and the detail field. A
 * three-level picker built from province.json chooses province, city and district, and each choice
 * starts an asynchronous AMap geocode for coordinates. On save, the form is checked and, once
 * coordinates are known, saveAddAddress posts the update; it runs either straight from the click
 * handler or from onGeocodeSearched. A server reply of 1000 closes the screen, and 1034 shows the
 * server's message through a Handler.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.model.ProvinceBean;
import com.fenvavia.batougongyi.utils.JsonFileReader;
import com.bigkoo.pickerview.OptionsPickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.angmarch.views.NiceSpinner;

/**
 * Acts as the click listener for back, save and the area selector, and as the AMap geocode
 * listener.
 */
public class EditAddressActivity extends AppCompatActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    private ImageView back;
    private TextView areaSelector;
    OptionsPickerView pvOptions;
    private EditText phone;
    private EditText userName;
    private EditText addressDetail;
    private TextView saveAddress;
    private CheckBox isDefault;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor edit;
    /**
     * Holds "1" or "0" to mirror the default checkbox; the save paths treat null as "1".
     */
    private String checkedNumber;
    private String token;
    private String userId;
    /**
     * The picker's "province-city-district" text, or null until the picker is used or the save
     * fallback fills it from addressName; comparing it to the fixed district string decides
     * whether street and community are part of the address.
     */
    private String address;
    /**
     * Set only by a picker choice; getLonLatPoint uses it to pick its query branch.
     */
    private String city;
    /**
     * Doubles as a mode flag: the picker sets it to null so a geocode result only stores
     * coordinates, and a save click sets it to the split area text so the next geocode result also
     * submits the address.
     */
    private String[] area;
    private String detailAddress;
    private String addressName;
    private GeocodeSearch geocoderSearch;
    private String name;
    private String phoneNumber;
    /**
     * Latitude and longitude stay 0.0 until a geocode succeeds, and the save paths read 0.0 in
     * either one as "no coordinates yet".
     */
    private double latitude;
    private double longitude;
    private Intent intent;
    private int addressId;
    private String addressUser;
    private String addressPhone;
    private int addressDefault;
    /**
     * Street names are the keys of province_data.json, and the community list is every street's
     * array merged into one flat list.
     */
    private ArrayList<String> streetName;
    private ArrayList<String> conmmuinty;
    private String streeKey;
    private NiceSpinner streetSelector;
    private NiceSpinner sqSelector;
    /**
     * Replaced by handler.obtainMessage() before each send, so this initial instance is not the
     * one posted.
     */
    Message message = new Message();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        // Token and userId fall back to an empty string when nothing is stored; the token is later
        // sent as a request header.
        SharedPreferences preferences = getSharedPreferences("token", MODE_PRIVATE);
        token = preferences.getString("token","");
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
          userId = sharedPreferences.getString("userId","");
         intent = getIntent();
          // addressId defaults to 0 and addressDefault to 0 (not default) when the extra is
          // missing; addressName has no default and must be present.
          addressId = intent.getIntExtra("addressId", 0);
          addressUser = intent.getStringExtra("addressUser");
          addressPhone = intent.getStringExtra("addressPhone");
           addressName = intent.getStringExtra("addressName");
          addressDefault = intent.getIntExtra("addressDefault", 0);
        // initView must run before initEvent, because initEvent fills views found in initView and
        // reads the lists built by parseStreet.
        initCityPickerView();
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the same extras again from the intent kept in onCreate; the form is not refilled,
        // because initEvent is not called again.
        addressId = intent.getIntExtra("addressId", 0);
        addressUser = intent.getStringExtra("addressUser");
        addressPhone = intent.getStringExtra("addressPhone");
        addressName = intent.getStringExtra("addressName");
        addressDefault = intent.getIntExtra("addressDefault", 0);

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.edit_address_back);
        saveAddress = (TextView) findViewById(R.id.edit_address_save);
        userName = (EditText) findViewById(R.id.edit_address_user_name);
        phone = (EditText) findViewById(R.id.edit_address_phone);
        areaSelector = (TextView) findViewById(R.id.edit_address_area_selector);
        addressDetail = (EditText) findViewById(R.id.edit_address_info_detail);
        streetSelector = (NiceSpinner) findViewById(R.id.edit_address_street_selector);
        sqSelector = (NiceSpinner) findViewById(R.id.edit_address_sq_selector);
        isDefault = (CheckBox) findViewById(R.id.edit_address_is_default);
        // The geocode listener is attached later, in initEvent.
        geocoderSearch = new GeocodeSearch(this);
        // Loads the street and community lists now, so initEvent can attach them to the spinners.
        parseStreet();
    }

    private void initEvent() {
        userName.setText(addressUser);
        phone.setText(addressPhone);
        // Both the checkbox and checkedNumber start from the passed default flag, so saving
        // without touching the box keeps the original value.
        if (addressDefault == 1) {
            checkedNumber = "1";
            isDefault.setChecked(true);
        } else {
            checkedNumber = "0";
            isDefault.setChecked(false);
        }
        streetSelector.attachDataSource(streetName);
        sqSelector.attachDataSource(conmmuinty);
        // Needs addressName to have at least three "-" parts, because every branch below reads
        // split[0] to split[2].
        String[] split = addressName.split("-");
        // For the special district, the part count picks the layout: 6 parts, e.g. "P-C-D-S-Q-X",
        // fill area "P-C-D", street S, community Q and detail X; 5 parts leave detail empty; 4
        // parts hide the spinners and put part 3 in detail.
        if (addressName.contains("青山区")) { //原有地址为青山区
            if (split.length == 6) {
                streetSelector.setVisibility(View.VISIBLE);
                sqSelector.setVisibility(View.VISIBLE);
                areaSelector.setText(split[0] + "-" + split[1] + "-" + split[2]);
                streetSelector.setText(split[3]);
                sqSelector.setText(split[4]);
                addressDetail.setText(split[5]);
            } else if (split.length == 5) {
                streetSelector.setVisibility(View.VISIBLE);
                sqSelector.setVisibility(View.VISIBLE);
                areaSelector.setText(split[0] + "-" + split[1] + "-" + split[2]);
                streetSelector.setText(split[3]);
                sqSelector.setText(split[4]);
            }else if (split.length == 4) {
                // INVISIBLE hides the spinners but keeps their layout space, so the form does not
                // shift when they are shown again.
                streetSelector.setVisibility(View.INVISIBLE);
                sqSelector.setVisibility(View.INVISIBLE);
                areaSelector.setText(split[0] + "-" + split[1] + "-" + split[2]);
                addressDetail.setText(split[3]);
            } else {
                streetSelector.setVisibility(View.INVISIBLE);
                sqSelector.setVisibility(View.INVISIBLE);
                areaSelector.setText(split[0] + "-" + split[1] + "-" + split[2]);
            }
        } else {//原有地址不是青山区
            // Other districts never show the spinners; a fourth part, if present, becomes the
            // detail text.
            if (split.length == 4) {
                streetSelector.setVisibility(View.INVISIBLE);
                sqSelector.setVisibility(View.INVISIBLE);
                areaSelector.setText(split[0] + "-" + split[1] + "-" + split[2]);
                addressDetail.setText(split[3]);
            } else {
                streetSelector.setVisibility(View.INVISIBLE);
                sqSelector.setVisibility(View.INVISIBLE);
                areaSelector.setText(split[0] + "-" + split[1] + "-" + split[2]);
            }
        }
        // Keeps checkedNumber in step with the checkbox so the save paths can send it as the
        // addressDefault field.
        isDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkedNumber = "1";
                } else {
                    checkedNumber = "0";
                }
            }
        });
        back.setOnClickListener(this);
        areaSelector.setOnClickListener(this);
        // The listener is registered only here, so geocode results before initEvent finishes are
        // not delivered to this activity.
        geocoderSearch.setOnGeocodeSearchListener(this);
        saveAddress.setOnClickListener(this);
    }

    private void initCityPickerView() {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                city = cityList.get(options1).get(options2);
                // Builds "province-city-district" from the three indexes, e.g. options (0,1,2)
                // gives province 0, its city 1 and that city's district 2.
                address = provinceBeanList.get(options1).getPickerViewText() + "-" + cityList.get(options1).get(options2) + "-" + districtList.get(options1).get(options2).get(options3);
                if (address == null) {
                    String[] split = addressName.split("-");
                     areaSelector.setText(split[0] + "-" + split[1] + "-" + split[2]);
                    address = split[0] + "-" + split[1] + "-" + split[2];
                } else {
                   areaSelector.setText(address);
                }
                // Street and community spinners apply only to the one fixed district string; any
                // other choice hides them.
                if (!address.equals("内蒙古-包头市-青山区")) {
                     streetSelector.setVisibility(View.INVISIBLE);
                      sqSelector.setVisibility(View.INVISIBLE);
                } else {
                      streetSelector.setVisibility(View.VISIBLE);
                      sqSelector.setVisibility(View.VISIBLE);
                }
                //重新选择地区后只取经纬度，点保存才提交
                area = null;
                // The geocode is asynchronous; because area is now null, onGeocodeSearched only
                // stores the coordinates and does not submit.
                getLonLatPoint();
            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("地址选择")//标题
                .setSubCalSize(17)//确定和取消文字大小
                .setTitleSize(17)//标题文字大小
                .setSubmitColor(Color.parseColor("#188325"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#188325"))//取消按钮文字颜色
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0, 0)  //设置默认选中项
                .build();
        // Text from JsonFileReader is parsed before setPicker, so the three lists are filled when
        // the picker is given them.
        String province_data_json = JsonFileReader.getJson(this, "province.json");//获取json文件数据
        parseJson(province_data_json);//解析省市区数据
        //三级联动效果
        pvOptions.setPicker(provinceBeanList, cityList, districtList);
    }
    //所有省
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    //所有市
    ArrayList<String> cities;   //市
    ArrayList<List<String>> cityList = new ArrayList<>();    //省-市
    //所有区
    ArrayList<List<String>> districts;
    ArrayList<String> district;
    ArrayList<List<List<String>>> districtList = new ArrayList<>();
    /**
     * Fills three parallel lists so one index reaches the same province at each level:
     * provinceBeanList.get(i), cityList.get(i).get(j) and districtList.get(i).get(j).get(k). For
     * example, a province with two cities of three areas each gives cityList.get(i) size 2 and
     * districtList.get(i).get(1) size 3.
     */
    public void parseJson(String json) {
        try {
            JSONArray jsonArray = JSON.parseArray(json);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                //遍历省份
                String provinceName = data.getString("name");
                provinceBeanList.add(new ProvinceBean(provinceName));
                JSONArray cityArray = data.getJSONArray("city");
                // New city and district lists are made for each province, so provinces do not
                // share nested lists.
                cities = new ArrayList<>();
                districts = new ArrayList<>();
                for (int j = 0; j < cityArray.size(); j++) {
                    JSONObject cityObj = cityArray.getJSONObject(j);
                    String cityName = cityObj.getString("name");
                    cities.add(cityName);  //添加市
                    district = new ArrayList<>();
                    JSONArray array = cityObj.getJSONArray("area");
                    for (int k = 0; k < array.size(); k++) {
                        String area = array.getString(k);
                        district.add(area);  //添加区
                    }
                    districts.add(district); //添加区集合  的集合
                }
                // Both nested lists are added after the city loop, which keeps their indexes the
                // same as provinceBeanList.
                districtList.add(districts);
                cityList.add(cities);
            }
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_address_back:
                finish();
                break;
            case R.id.edit_address_save:
                // The editor is kept in a field because onGeocodeSearched also writes
                // defaultAddress through it.
                sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                edit = sharedPreferences.edit();
               name = userName.getText().toString();
               phoneNumber = phone.getText().toString();
                // Splits the area text shown at click time; the checks below read area[0] to
                // area[2], so the text must have at least three parts.
                area = areaSelector.getText().toString().split("-");
                detailAddress = addressDetail.getText().toString();
                // Non-null and not the special district: street and community are left out, and
                // the address is sent as "area-detail".
                if (address != null && !address.equals("内蒙古-包头市-青山区")) { //不是青山区的地址
                    // Every field must be non-empty, including the detail text; otherwise a toast
                    // asks for complete information.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(area[0]) && !TextUtils.isEmpty(area[1]) && !TextUtils.isEmpty(area[2]) && !TextUtils.isEmpty(detailAddress)) {
                        // Submits only when an earlier geocode has stored both coordinates; with
                        // either at 0.0 this branch sends nothing.
                        if (latitude == 0.0 || longitude == 0.0) {

                        } else {
                          String latPoint = String.valueOf(latitude);
                          String lonPoint = String.valueOf(longitude);
                            //如果是没有改变默认地址或设为默认地址
                            if (checkedNumber == null || checkedNumber.equals("1")) {
                                checkedNumber = "1";
                                saveAddAddress(userId, lonPoint, latPoint, checkedNumber, name, phoneNumber,
                                        area[0] + "-" + area[1] + "-" + area[2] + "-" + addressDetail.getText().toString());
                                //保存默认的地址
                                edit.putString("defaultAddress", area[0] + "-" + area[1] + "-" + area[2] + "-" + addressDetail.getText().toString()).commit();
                            } else {
                                saveAddAddress(userId, lonPoint, latPoint, checkedNumber, name, phoneNumber,
                                        area[0] + "-" + area[1] + "-" + area[2] + "-" + addressDetail.getText().toString());

                            }
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(EditAddressActivity.this, "信息不完善，请完善信息！", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    //判断地址是否为青山区
                    if (address == null) {
                        String[] split = addressName.split("-");
                        areaSelector.setText(split[0] + "-" + split[1] + "-" + split[2]);
                        address = split[0] + "-" + split[1] + "-" + split[2];
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(area[0]) && !TextUtils.isEmpty(area[1]) && !TextUtils.isEmpty(area[2])
                                && !TextUtils.isEmpty(streetSelector.getText().toString()) && !TextUtils.isEmpty(sqSelector.getText().toString()) && !TextUtils.isEmpty(detailAddress)) {
                            // Starts a new lookup; the coordinate check below reads values from an
                            // earlier result, and since area is now set, onGeocodeSearched also
                            // submits when this lookup returns.
                            getLonLatPoint();
                            geocoderSearch.setOnGeocodeSearchListener(this);
                            if (latitude == 0.0 || longitude == 0.0) {
                                Log.d("", "");
                                geocoderSearch.setOnGeocodeSearchListener(this);
                            } else {
                                 String latPoint = String.valueOf(latitude);
                                 String lonPoint = String.valueOf(longitude);
                                //如果是没有改变默认地址或设为默认地址
                                if (checkedNumber == null || checkedNumber.equals("1")) {
                                    checkedNumber = "1";
                                    saveAddAddress(userId, lonPoint, latPoint, checkedNumber, name, phoneNumber,
                                            area[0] + "-" + area[1] + "-" + area[2] + "-" + streetSelector.getText().toString() + "-" + sqSelector.getText().toString() + "-" + addressDetail.getText().toString());
                                    //保存默认的地址
                                    edit.putString("defaultAddress", area[0] + "-" + area[1] + "-" + area[2] + "-" + streetSelector.getText().toString() + "-" + sqSelector.getText().toString() + "-" + addressDetail.getText().toString()).commit();
                                } else {
                                    saveAddAddress(userId, lonPoint, latPoint, checkedNumber, name, phoneNumber,
                                            area[0] + "-" + area[1] + "-" + area[2] + "-" + streetSelector.getText().toString() + "-" + sqSelector.getText().toString() + "-" + addressDetail.getText().toString());

                                }
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EditAddressActivity.this, "信息不完善，请完善信息！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        // The picker chose the special district, so the same street-and-community
                        // checks and six-part address apply.
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(area[0]) && !TextUtils.isEmpty(area[1]) && !TextUtils.isEmpty(area[2])
                                && !TextUtils.isEmpty(streetSelector.getText().toString()) && !TextUtils.isEmpty(sqSelector.getText().toString()) && !TextUtils.isEmpty(detailAddress)) {
                            getLonLatPoint();
                            geocoderSearch.setOnGeocodeSearchListener(this);
                            if (latitude == 0.0 || longitude == 0.0) {
                                Log.d("", "");
                            } else {
                                 String latPoint = String.valueOf(latitude);
                                 String lonPoint = String.valueOf(longitude);
                                //如果是没有改变默认地址或设为默认地址
                                if (checkedNumber == null || checkedNumber.equals("1")) {
                                    checkedNumber = "1";
                                    saveAddAddress(userId, lonPoint, latPoint, checkedNumber, name, phoneNumber,
                                            area[0] + "-" + area[1] + "-" + area[2] + "-" + streetSelector.getText().toString() + "-" + sqSelector.getText().toString() + "-" + addressDetail.getText().toString());
                                    //保存默认的地址
                                    edit.putString("defaultAddress", area[0] + "-" + area[1] + "-" + area[2] + "-" + streetSelector.getText().toString() + "-" + sqSelector.getText().toString() + "-" + addressDetail.getText().toString()).commit();
                                } else {
                                    saveAddAddress(userId, lonPoint, latPoint, checkedNumber, name, phoneNumber,
                                            area[0] + "-" + area[1] + "-" + area[2] + "-" + streetSelector.getText().toString() + "-" + sqSelector.getText().toString() + "-" + addressDetail.getText().toString());

                                }
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EditAddressActivity.this, "信息不完善，请完善信息！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.edit_address_area_selector:
                // Opens the three-level picker; the address changes only when the user confirms a
                // choice.
                pvOptions.show();
                break;
        }

    }

    /**
     * Reads province_data.json as a map from street name to an array of community names; both
     * lists follow the map's key iteration order.
     */
    private void parseStreet() {
        streetName = new ArrayList<>();
        conmmuinty = new ArrayList<>();
        String province_data_json = JsonFileReader.getJson(this, "province_data.json");
        try {
            HashMap<String, Object> hashMap = JSON.parseObject(province_data_json, HashMap.class);
            Set<String> objects = hashMap.keySet();
            Iterator<String> iterator = objects.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                streeKey = String.valueOf(next);
                streetName.add(streeKey);
            }
            // Communities from all streets are appended in street order into one list, so they are
            // not grouped by the chosen street.
            for (int i = 0; i < streetName.size(); i++) {
                JSONArray jsonArray = (JSONArray) hashMap.get(streetName.get(i));
                for (int j = 0; j < jsonArray.size(); j++) {
                    String area = jsonArray.getString(j);
                    conmmuinty.add(area);  //添加社区
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends one update request; the arguments go into the JSON body along with the addressId
     * field, which is 0 when the intent had no id.
     */
    private void saveAddAddress(final String userId, String adressLongitude, String adressLatitude, String addressDefault, String userName, String phone, String addressName) {
        HashMap<String, Object> addressMap = new HashMap<>();
        addressMap.put("userId", userId);
        addressMap.put("addressLongitude", adressLongitude);
        addressMap.put("addressLatitude", adressLatitude);
        addressMap.put("addressDefault", addressDefault);
        addressMap.put("addressUser", userName);
        addressMap.put("addressPhone", phone);
        addressMap.put("addressName", addressName);
        addressMap.put("addressId",addressId);
        JSONObject jsonObject = new JSONObject(addressMap);
        try {
            // Posts the JSON body with the token header; the request is tagged with this activity,
            // so OkGo can cancel it by tag.
            OkGo.<String>post("https://www.address-service.example/btgyh/mvaddress/update")
                    .tag(this)
                    .headers("token",token)
                    .upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The body is parsed as a map, and responseCode is cast to String, so
                            // the reply must carry it as a string.
                            if (response.isSuccessful()) {
                                String body = response.body();
                                HashMap<String, Object> userAddressMap = JSON.parseObject(body, HashMap.class);
                                String responseCode = (String) userAddressMap.get("responseCode");
                                // 1000 shows a success toast and closes the screen on the UI
                                // thread; 1034 sends the server's message to the handler; other
                                // codes do nothing.
                                if (responseCode.equals("1000")) { //请求成功
                                    //修改地址成功
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(EditAddressActivity.this, "地址修改成功！", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });

                                } else if (responseCode.equals("1034")) {
                                    //发出的Message处理后会被回收，每次都取一个新的
                                    message = handler.obtainMessage();
                                    message.what = 1034;
                                    message.obj = userAddressMap.get("message");
                                    handler.sendMessage(message);
                                }

                            }
                        }

                        @Override
                        public void onError(Response<String> response) {

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * 根据地址得到经纬度
     */
    private void getLonLatPoint() {
        // Which branch runs depends on whether city has been set by a picker choice; if so, the
        // area text is the query address and the city limits the search.
        if (areaSelector.getText().toString() != null && city != null) {
            // 第一个参数表示地址，第二个参数表示查询的城市。
                GeocodeQuery query = new GeocodeQuery(areaSelector.getText().toString(), city);
                geocoderSearch.getFromLocationNameAsyn(query);
            }  else {
               String[] split = addressName.split("-");
                // Fallback when no city was chosen: the query uses the first three parts of
                // addressName, and the city argument is parts 1 and 2 joined, e.g. "P-C-D-X" gives
                // address "P-C-D" and city "C-D".
                GeocodeQuery query = new GeocodeQuery(split[0] + "-" + split[1] + "-" + split[2], split[1] + "-" + split[2]);
                geocoderSearch.getFromLocationNameAsyn(query);
            }
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // 1000 is AMap's success code, and only the first matching address is used; failures or
        // empty results leave the earlier coordinates unchanged.
        if (rCode == 1000 && geocodeResult.getGeocodeAddressList().size() > 0) {
            GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
            LatLonPoint latLonPoint = geocodeAddress.getLatLonPoint();
            latitude = latLonPoint.getLatitude();
            longitude = latLonPoint.getLongitude();
            //选择地区时只取经纬度，点保存后才提交
            if (area == null) {
                return;
            }
            //街道和社区只属于青山区的地址
            String street = "";
            if (address.equals("内蒙古-包头市-青山区")) {
                street = streetSelector.getText().toString() + "-" + sqSelector.getText().toString() + "-";
            }
            //如果是没有改变默认地址或设为默认地址
            if (checkedNumber == null || checkedNumber.equals("1")) {
                checkedNumber = "1";
                saveAddAddress(userId, String.valueOf(longitude), String.valueOf(latitude), checkedNumber, name, phoneNumber,
                        area[0] + "-" + area[1] + "-" + area[2] + "-" + street + addressDetail.getText().toString());
                //保存默认的地址
                edit.putString("defaultAddress", area[0] + "-" + area[1] + "-" + area[2] + "-" + street + addressDetail.getText().toString()).commit();
            } else {
                saveAddAddress(userId, String.valueOf(longitude), String.valueOf(latitude), checkedNumber, name, phoneNumber,
                        area[0] + "-" + area[1] + "-" + area[2] + "-" + street + addressDetail.getText().toString());

            }
        }
    }
    /**
     * Created on the main thread with no looper argument, so messages from the network callback
     * are handled on the UI thread, where the toast can be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1034:
                    // The message object is the server's message field, so it must be non-null for
                    // toString to succeed.
                    Toast.makeText(EditAddressActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
