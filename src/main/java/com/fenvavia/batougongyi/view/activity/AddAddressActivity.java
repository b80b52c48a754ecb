/*
 * Collects a contact name, phone, a picked province-city-district, optional street and community
 * choices and a detail line, then posts them with coordinates to the server as a new address.
 * onCreate reads the saved token and user id, fills the three-level area picker from province.json
 * and fills the street and community spinners from province_data.json. Confirming an area updates
 * the label, shows or hides the spinners and starts an asynchronous geocode whose first match sets
 * latitude and longitude. Saving checks the fields, joins the parts with hyphens and calls
 * saveAddAddress, whose reply either closes the screen or shows the server message through the
 * handler.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.angmarch.views.NiceSpinner;

/**
 * 新增地址
 **/
public class AddAddressActivity extends AppCompatActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    private ImageView back;
    private EditText userName, phone, addressDetail;
    private TextView saveAddress, areaSelector;
    private NiceSpinner streetSelector, sqSelector;
    private GeocodeSearch geocoderSearch;
    private CheckBox isDefault;
    /**
     * Default flag sent to the server: "1" or "0" once the checkbox has changed, null before that;
     * null is saved as "1", so an untouched form creates a default address.
     */
    private String checkedNumber;
    /**
     * Read from the "token" preferences in onCreate, empty if absent, and sent as the token header
     * of the save request.
     */
    private String token;
    private String userId;
    private String streeKey;
    Message message = new Message();
    /**
     * Street names are the top-level keys of province_data.json; the community list holds the
     * names from all streets in one flat list. Both feed the two spinners.
     */
    private ArrayList<String> conmmuinty, streetName;
    /**
     * Scratch lists for the province and city parseJson is reading; each province and city gets
     * fresh instances, so lists already added to cityList and districtList are not overwritten.
     */
    ArrayList<String> cities;
    ArrayList<List<String>> districts;
    ArrayList<String> district;
    /**
     * Set only by onGeocodeSearched; while both stay 0 the save button sends nothing.
     */
    private double latitude;
    private double longitude;
    /**
     * City of the last picker choice, used as the city bound of the geocode query.
     */
    private String city;
    OptionsPickerView pvOptions;
    /**
     * Last picked area as "province-city-district"; null until the picker is first confirmed.
     */
    private String address;
    /**
     * Parallel picker data: index i here matches cityList.get(i), and cityList.get(i).get(j)
     * matches districtList.get(i).get(j), a list of district names.
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();//省容器
    ArrayList<List<String>> cityList = new ArrayList<>();//城市容器
    ArrayList<List<List<String>>> districtList = new ArrayList<>();//区域容器
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // Credentials are read first so they are ready for any save; initCityPickerView can run
        // before initView because its callback touches areaSelector only when a choice is
        // confirmed.
        SharedPreferences sp = getSharedPreferences("token", MODE_PRIVATE);
        token = sp.getString("token", "");
        SharedPreferences spf = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = spf.getString("userId", "");
        initCityPickerView();
        // initView must precede initEvent: it creates geocoderSearch and fills the street and
        // community lists that initEvent attaches to the spinners.
        initView();
        initEvent();

    }

    private void initView() {
        back = findViewById(R.id.add_address_back);
        saveAddress = findViewById(R.id.add_address_save);
        userName = findViewById(R.id.add_address_user_name);
        phone = findViewById(R.id.add_address_phone);
        areaSelector = findViewById(R.id.add_address_area_selector);
        addressDetail = findViewById(R.id.add_address_info_detail);
        streetSelector = findViewById(R.id.add_address_street_selector);
        sqSelector = findViewById(R.id.add_address_sq_selector);
        isDefault = findViewById(R.id.add_address_is_default);
        geocoderSearch = new GeocodeSearch(this);
        // Must run before initEvent attaches the spinner data, since the two lists are created
        // here.
        parseStreet();

    }

    private void initEvent() {

        back.setOnClickListener(this);
        areaSelector.setOnClickListener(this);
        streetSelector.attachDataSource(streetName);
        sqSelector.attachDataSource(conmmuinty);
        isDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only records the choice; nothing is sent until save.
                if (b) {
                    checkedNumber = "1";
                } else {
                    checkedNumber = "0";
                }
            }
        });
        // Routes geocode replies to onGeocodeSearched.
        geocoderSearch.setOnGeocodeSearchListener(this);
        saveAddress.setOnClickListener(this);
    }
    //高德地图搜索监听
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    private void initCityPickerView(){
        //选项选择器
        pvOptions= new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                city=cityList.get(options1).get(options2);
                address = provinceBeanList.get(options1).getPickerViewText()
                        + "-" +cityList.get(options1).get(options2)
                        + "-" +districtList.get(options1).get(options2).get(options3);
                areaSelector.setText(address);
                // Street and community spinners are shown only for this one exact area string; for
                // any other choice they are hidden and the save path skips them.
                if(!address.equals("内蒙古-包头市-青山区")){
                    streetSelector.setVisibility(View.INVISIBLE);
                    sqSelector.setVisibility(View.INVISIBLE);
                }else{
                    streetSelector.setVisibility(View.VISIBLE);
                    sqSelector.setVisibility(View.VISIBLE);
                }
                // Geocoding restarts on every confirmed choice; coordinates arrive later in
                // onGeocodeSearched.
                getLonLatPoint();
            }
        }).setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("地址选择")
                .setSubCalSize(17)//确定和取消文字大小
                .setTitleSize(17)//标题文字大小
                .setSubmitColor(Color.parseColor("#188325"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#188325"))//取消按钮文字颜色
                .setCyclic(false,false,false)//循环与否
                .setSelectOptions(0,0,0)  //设置默认选中项
                .build();
        // Parsing must finish before setPicker so all three levels are present.
        String province_data_json = JsonFileReader.getJson(this, "province.json");
        parseJson(province_data_json);
        pvOptions.setPicker(provinceBeanList, cityList, districtList);
    }

    /**
     * Expects an array of provinces, each with a name and a city array whose entries carry a name
     * and an area array of plain strings. On a parse error the exception is printed and the
     * provinces appended so far stay, so the picker can show a partial tree.
     */
    public void parseJson(String jsonStr) {
        try {
            //拿到所有省
            JSONArray provinceArray = JSON.parseArray(jsonStr);
            for (int i = 0; i < provinceArray.size(); i++) {
                //获得每个省
                JSONObject provinceObj = provinceArray.getJSONObject(i);
                String provinceName = provinceObj.getString("name");
                provinceBeanList.add(new ProvinceBean(provinceName));
                JSONArray cityArray = provinceObj.getJSONArray("city");

                //拿到所有市
                cities = new ArrayList<>();
                districts = new ArrayList<>();
                for (int j = 0; j < cityArray.size(); j++) {
                    //获得省里的每个市
                    JSONObject cityObj = cityArray.getJSONObject(j);
                    String cityName = cityObj.getString("name");
                    cities.add(cityName);

                    //拿到所有区域
                    district = new ArrayList<>();


                    //区域的json数组
                    JSONArray districtArray = cityObj.getJSONArray("area");
                    //拿到所有区域名
                    for (int k = 0; k < districtArray.size(); k++) {
                        String districtName = districtArray.getString(k);
                        //把所有区名加入到容器中
                        district.add(districtName);
                    }
                    // Appended in the same order as the city name, keeping city and district
                    // indexes aligned.
                    districts.add(district);
                }
                // Both per-province lists are appended together so index i matches
                // provinceBeanList.
                districtList.add(districts);
                cityList.add(cities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_address_back:
                finish();
                break;
            // Two text formats are saved. For any area other than the fixed one it is
            // province-city-district-detail; for that area, or when no area was picked (address
            // null), street and community are also required and inserted, giving six hyphen-joined
            // parts.
            case R.id.add_address_save:
                SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
                final SharedPreferences.Editor edit = sp.edit();
                String user = userName.getText().toString();
                String phoneNumber = phone.getText().toString();
                // The label text is split on hyphens; the first three parts are province, city and
                // district.
                final String[] split = areaSelector.getText().toString().split("-");
                String detail = addressDetail.getText().toString();
                if (address != null&&(!address.equals("内蒙古-包头市-青山区"))) {
                    if (TextUtils.isEmpty(user) || TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(split[0]) || TextUtils.isEmpty(split[1])
                            || TextUtils.isEmpty(split[2]) || TextUtils.isEmpty(detail)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddAddressActivity.this, "信息不完善，请完善信息！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Without geocoded coordinates nothing is sent and no message appears, so
                        // a save before onGeocodeSearched has set them is ignored.
                        if (latitude != 0 && longitude != 0) {
                            String addressLatitude = String.valueOf(latitude);
                            String addressLongitude = String.valueOf(longitude);
                            // A never-toggled checkbox leaves checkedNumber null, which counts as
                            // default and is stored as "1".
                            if (checkedNumber == null || checkedNumber.equals("1")) {
                                checkedNumber = "1";
                                saveAddAddress(userId, addressLongitude, addressLatitude, checkedNumber, user, phoneNumber,
                                        split[0] + "-" + split[1] + "-" + split[2] + "-" + addressDetail.getText().toString());
                                // The default address is written locally right after the request
                                // is queued, before the server answers; commit writes it
                                // synchronously.
                                edit.putString("defaultAddress",
                                        split[0] + "-" + split[1] + "-" + split[2] + "-" + addressDetail.getText().toString());
                                edit.commit();
                            } else {
                                saveAddAddress(userId, addressLongitude, addressLatitude, checkedNumber, user, phoneNumber,
                                        split[0] + "-" + split[1] + "-" + split[2] + "-" + addressDetail.getText().toString());
                            }

                        }
                    }
                } else {
                    if (TextUtils.isEmpty(user) || TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(split[0]) || TextUtils.isEmpty(split[1])
                            || TextUtils.isEmpty(split[2]) || TextUtils.isEmpty(streetSelector.getText().toString()) || TextUtils.isEmpty(sqSelector.getText().toString())
                            || TextUtils.isEmpty(detail)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddAddressActivity.this, "信息不完善，请完善信息！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        if (latitude != 0 && longitude != 0) {
                            String addressLatitude = String.valueOf(latitude);
                            String addressLongitude = String.valueOf(longitude);
                            if (checkedNumber == null || checkedNumber.equals("1")) {
                                checkedNumber = "1";
                                saveAddAddress(userId, addressLongitude, addressLatitude, checkedNumber, user, phoneNumber,
                                        split[0] + "-" + split[1] + "-" + split[2] + "-" + streetSelector.getText().toString() + "-" + sqSelector.getText().toString() + "-" + addressDetail.getText().toString());
                                edit.putString("defaultAddress",
                                        split[0] + "-" + split[1] + "-" + split[2] + "-" + streetSelector.getText().toString() + "-" + sqSelector.getText().toString() + "-" + addressDetail.getText().toString());
                                edit.commit();
                            } else {
                                saveAddAddress(userId, addressLongitude, addressLatitude, checkedNumber, user, phoneNumber,
                                        split[0] + "-" + split[1] + "-" + split[2] + "-" + streetSelector.getText().toString() + "-" + sqSelector.getText().toString() + "-" + addressDetail.getText().toString());
                            }
                        }
                    }
                }
                break;
            case R.id.add_address_area_selector:
                // Opens the picker filled by initCityPickerView.
                pvOptions.show();
                break;
        }
    }

    /*
     * 解析街道
     * */
    private void parseStreet() {
        // province_data.json is read as one object whose keys are street names and whose values
        // are arrays of community names. Street order follows HashMap key iteration, not file
        // order, and all communities go into one list, so the community spinner is not narrowed by
        // the chosen street.
        streetName = new ArrayList<>();
        conmmuinty = new ArrayList<>();
        String district_data_json = JsonFileReader.getJson(this, "province_data.json");
        try {
            HashMap<String,Object> conmmuintyhashMap = JSON.parseObject(district_data_json, HashMap.class);
            for(Object o:conmmuintyhashMap.keySet()){
                streeKey = String.valueOf(o);
                streetName.add(streeKey);
            }
            for(int i =0;i<streetName.size();i++) {
                //区域的json数组
                JSONArray districtArray = (JSONArray) conmmuintyhashMap.get(streetName.get(i));
                //拿到所有区域名
                for (int k = 0; k < districtArray.size(); k++) {
                    String districtName = districtArray.getString(k);
                    //把所有区名加入到容器中
                    conmmuinty.add(districtName);
                }
            }

        } catch (JSONException e) {
            // On a parse error the lists keep what was added so far, and the spinners show that
            // part.
            e.printStackTrace();
        }
    }
    /*
    * 添加地址
    * */
    private void saveAddAddress(String userId, String adressLongitude, String adressLatitude, String addrestDefault
            , String userName, String phone, String addressName) {
        //用map来存储传输参数
        HashMap<String, Object> map = new HashMap<>();
        //添加参数到map中
        map.put("userId", userId);
        map.put("addressLongitude", adressLongitude);
        map.put("addressLatitude", adressLatitude);
        map.put("addressDefault", addrestDefault);
        map.put("addressUser", userName);
        map.put("addressPhone", phone);
        map.put("addressName", addressName);
        // Sent as a JSON object with these keys; longitude and latitude travel as strings.
        JSONObject jsonObject = new JSONObject(map);
        try {
            // The request carries the stored token as a header and is tagged with this activity.
            PostRequest<String> request = OkGo.<String>post("https://www.app-host.example/btgyh/mvaddress/save")
                    .tag(this)
                    .headers("token", token);
            request.upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()) {
                                String jsonData = response.body();
                                HashMap<String, Object> jsonMap = JSON.parseObject(jsonData, HashMap.class);
                                // Only "1000" and "1033" are acted on: the first shows a success
                                // toast and closes the screen, the second hands the server's
                                // message field to the handler for a toast. Other codes, and
                                // failures reaching onError, leave the screen unchanged with no
                                // feedback.
                                final String responseCode = (String) jsonMap.get("responseCode");
                                if (responseCode.equals("1000")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(AddAddressActivity.this, "地址添加成功！", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });

                                } else if (responseCode.equals("1033")) {
                                    //发出的Message处理后会被回收，每次都取一个新的
                                    message = handler.obtainMessage();
                                    message.what = 1033;
                                    message.obj = jsonMap.get("message");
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
     * Created on the main thread while the activity is built, so handleMessage runs there; for
     * what 1033 it toasts the text carried in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(AddAddressActivity.this, "地址添加成功！", Toast.LENGTH_SHORT).show();
                    try {
                        Thread.sleep(2000);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1033:
                    Toast.makeText(AddAddressActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    // 获取所选城市的经纬度
    private void getLonLatPoint() {

        // Queries with the whole area label, bounded to the picked city; city is null until the
        // first picker confirmation, so no query runs before that.
        if ((areaSelector.getText().toString() != null)&&city != null) {
            GeocodeQuery query = new GeocodeQuery(areaSelector.getText().toString(), city);
            // 此方法为异步方式
            geocoderSearch.getFromLocationNameAsyn(query);
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Takes the first match only when rCode is 1000 and the list is not empty; any other reply
        // keeps the previous coordinates, which may come from an earlier choice.
        if (rCode == 1000 && geocodeResult.getGeocodeAddressList().size() > 0) {
            // 解析result获取坐标点
            List<GeocodeAddress> geocodeAddressList = geocodeResult.getGeocodeAddressList();
            GeocodeAddress geocodeAddress = geocodeAddressList.get(0);
            LatLonPoint latLonPoint = geocodeAddress.getLatLonPoint();
            latitude = latLonPoint.getLatitude();
            longitude = latLonPoint.getLongitude();
        }
    }
}
