/*
 * Runs the second registration step for the id that RegisterActivity passes in: it collects real
 * name, ID number, sex, the userLb and userZzmm spinner values, and an address. The address comes
 * from a three-level picker that parseJson fills from "province.json". When the chosen path equals
 * one specific district, the street and community spinners, filled by parseStreet from
 * "province_data.json", become visible and are appended to the address. The presenter fills the
 * two spinners through loadLb and loadZzmm, and commitInfo sends the form. onSuccess then opens
 * LoginActivity.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;
import com.fenvavia.batougongyi.model.ProvinceBean;
import com.fenvavia.batougongyi.presenters.presenter_impl.RegisterNextPresenterImpl;
import com.fenvavia.batougongyi.utils.ACache;
import com.fenvavia.batougongyi.utils.JsonFileReader;
import com.fenvavia.batougongyi.view.activity_interface.RegisterView;
import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.angmarch.views.NiceSpinner;

public class RegisterNextActivity extends AppCompatActivity implements RegisterView, OnLoginFinishedListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView registerNextBt;
    private CheckBox man;
    private CheckBox woman;
    private EditText name;
    private EditText idCard;
    private ProgressBar pb;

    private NiceSpinner userLb;
    private NiceSpinner userZzmm;

    private RelativeLayout address;
    private NiceSpinner streetSelector;
    private NiceSpinner sqSelector;
    private TextView content;
    private EditText addressDatail;

    /**
     * Read from the "userId" extra in onCreate and sent unchanged with commitInfo, or null when
     * the extra is absent.
     */
    private String userId;
    /**
     * Each key visited in parseStreet overwrites it, so after parsing it holds the last key
     * iterated.
     */
    private String streeKey;
    /**
     * Holds the label text of the sex checkbox changed last; onClick compares it with "男", so the
     * checkbox labels must match that literal.
     */
    private String sexPeople;

    private RegisterNextPresenterImpl registerNextPresenter;

    /**
     * These three lists are parallel and indexed by province position: cityList.get(p) holds
     * province p's cities and districtList.get(p).get(c) holds city c's districts. The picker and
     * onOptionsSelect rely on the same index lining up in all three.
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    ArrayList<List<String>> cityList = new ArrayList<>();
    ArrayList<List<List<String>>> districtList = new ArrayList<>();
    /**
     * Scratch references that parseJson reassigns for each province or city; after parsing they
     * point at the last province's lists.
     */
    ArrayList<String> cities;
    ArrayList<List<String>> districts;
    ArrayList<String> district;
    /**
     * streetName holds every top-level key of "province_data.json"; conmmuinty holds the values of
     * all keys flattened in key order, so the community list does not depend on the chosen street.
     */
    private ArrayList<String> streetName;
    private ArrayList<String> conmmuinty;

    /**
     * Built in initCityPickerView and shown by a click on the address row.
     */
    OptionsPickerView pvOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_next);
        userId = getIntent().getStringExtra("userId");
        // The picker's listener reads content and the street spinners only when a selection fires,
        // which can only happen after initView has assigned them.
        initCityPickerView();
        // Each parseStreet call replaces both lists with new ones, so calling it again does not
        // accumulate duplicates.
        parseStreet();
        // Created before initView, but its load calls in initEvent call back into loadLb and
        // loadZzmm, which need the spinners assigned in initView.
        registerNextPresenter = new RegisterNextPresenterImpl(RegisterNextActivity.this, this);
        initView();
        initEvent();
    }

    private void initView() {
        registerNextBt = (TextView) findViewById(R.id.register_next_bt_register);
        man = (CheckBox) findViewById(R.id.register_next_sex_man);
        woman = (CheckBox) findViewById(R.id.register_next_sex_woman);
        name = (EditText) findViewById(R.id.register_next_name);
        idCard = (EditText) findViewById(R.id.register_next_id_card);
        pb = (ProgressBar) findViewById(R.id.register_next_progress);
        userLb = (NiceSpinner) findViewById(R.id.register_next_user_lb);
        userZzmm = (NiceSpinner) findViewById(R.id.register_next_user_zzmm);
        address = (RelativeLayout) findViewById(R.id.register_next_address_selector);
        streetSelector = (NiceSpinner) findViewById(R.id.register_next_street_selector);
        sqSelector = (NiceSpinner) findViewById(R.id.register_next_sq_selector);
        content = (TextView) findViewById(R.id.register_next_address_content);
        addressDatail = (EditText) findViewById(R.id.register_next_detailed_address);
        parseStreet();
    }

    private void initEvent() {
        man.setOnCheckedChangeListener(this);
        woman.setOnCheckedChangeListener(this);
        registerNextBt.setOnClickListener(this);
        address.setOnClickListener(this);
        // Results come back through loadLb and loadZzmm.
        registerNextPresenter.loadUserLb();
        registerNextPresenter.loadUserZZmm();
        woman.setChecked(false);
        woman.setClickable(true);
        man.isChecked();
        // sexPeople starts as the man checkbox label regardless of which box is checked.
        sexPeople = man.getText().toString();
        if(streetName != null && conmmuinty != null) {
            // The street and community spinners get the lists built by parseStreet.
            streetSelector.attachDataSource(streetName);
            sqSelector.attachDataSource(conmmuinty);
        }else {
            parseStreet();
        }
    }

    public void loadZzmm(List<String> zzmmList) {
        // The incoming list is copied into a new LinkedList, so the spinner does not hold the
        // caller's list.
        List<String> zzmm = new LinkedList<>(zzmmList);
        userZzmm.attachDataSource(zzmm);
    }

    public void loadLb(List<String> list) {
        List<String> lbDate = new LinkedList<>(list);
        userLb.attachDataSource(lbDate);
    }

    private void initCityPickerView() {

        pvOptions = new OptionsPickerView.Builder(RegisterNextActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String ProvinceName = provinceBeanList.get(options1).getPickerViewText();

                // options1, options2 and options3 index provinceBeanList, cityList and
                // districtList in the same nesting that parseJson built.
                String cityName = cityList.get(options1).get(options2);

                String districtName = districtList.get(options1).get(options2).get(options3);

                // The parts are joined with "-": province "A", city "B" and district "C" give
                // "A-B-C".
                String tx = ProvinceName + "-" + cityName + "-" + districtName;
                content.setText(tx);
                // Only an exact match on this full path shows the street and community spinners;
                // onClick tests the same string to decide whether they are required and appended.
                if (!tx.equals("内蒙古-包头市-青山区")) {
                    streetSelector.setVisibility(View.INVISIBLE);
                    sqSelector.setVisibility(View.INVISIBLE);
                } else {
                    streetSelector.setVisibility(View.VISIBLE);
                    sqSelector.setVisibility(View.VISIBLE);
                }
            }
        })

                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("地址选择")//标题
                .setSubCalSize(15)//确定和取消文字大小
                .setTitleSize(15)//标题文字大小
                .setSubmitColor(Color.GREEN)//确定按钮文字颜色
                .setCancelColor(Color.GREEN)//取消按钮文字颜色
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0, 0)
                .build();
        String province_data_json = JsonFileReader.getJson(this, "province.json");
        // The lists must be filled before setPicker hands them to the picker.
        parseJson(province_data_json);

        pvOptions.setPicker(provinceBeanList, cityList, districtList);

    }

    /**
     * 解析json串,并将之添加到列表中
     */
    public void parseJson(String json) {
        try {
            //获取全部的数据
            JSONArray dataArry = JSON.parseArray(json);
            // Expected shape: an array of {"name": province, "city": [{"name": city, "area":
            // [district strings]}]}. Each province adds one entry to each of the three parallel
            // lists.
            for (int i = 0; i < dataArry.size(); i++) {
                //获取省份
                JSONObject data = dataArry.getJSONObject(i);
                String provinceName = data.getString("name");
                //JSONObject --->Bean
                ProvinceBean provinceBean = new ProvinceBean(provinceName);
                provinceBeanList.add(provinceBean);

                //获取地级市name的数据
                JSONArray cityArry = data.getJSONArray("city");

                // New lists for each province, so every province's entry in cityList and
                // districtList is its own list and not a shared one.
                cities = new ArrayList<String>();
                districts = new ArrayList<List<String>>();
                for (int j = 0; j < cityArry.size(); j++) {
                    JSONObject cityData = cityArry.getJSONObject(j);
                    String cityName = cityData.getString("name");
                    cities.add(cityName);

                    // A new district list for each city, added to that province's districts.
                    district = new ArrayList<String>();
                    //获取县级地区的Json数组
                    JSONArray areaArry = cityData.getJSONArray("area");
                    for (int k = 0; k < areaArry.size(); k++) {
                        String area = areaArry.getString(k);
                        district.add(area);
                    }
                    districts.add(district);
                }

                //省份相应的二级联动数据
                cityList.add(cities);

                //省份相应的三级联动数据
                districtList.add(districts);

            }

        } catch (JSONException e) {
            // Parsing stops here, and any entries added before the exception stay in the lists.
            e.printStackTrace();
        }
    }

    private void parseStreet() {
        streetName = new ArrayList<>();
        conmmuinty = new ArrayList<>();
        // Expected shape: one object whose keys are street names and whose values are arrays of
        // community strings.
        String street_data_json = JsonFileReader.getJson(this, "province_data.json");
        try {
            HashMap<String, Object> jasonObj = JSON.parseObject(street_data_json, HashMap.class);

            // Keys follow HashMap iteration order, not their order in the file, so spinner order
            // depends on hashing.
            for (Object key : jasonObj.keySet()) {
                streeKey = String.valueOf(key);
                streetName.add(streeKey);
            }

            for (int i = 0; i < streetName.size(); i++) {

                // The cast requires each value to be parsed as a JSON array; a different value
                // type throws ClassCastException, which the JSONException handler does not catch.
                JSONArray areaArry = (JSONArray) jasonObj.get(streetName.get(i));
                for (int k = 0; k < areaArry.size(); k++) {
                    String area = areaArry.getString(k);
                    conmmuinty.add(area);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress() {
        pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        pb.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkError() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RegisterNextActivity.this, "网络连接异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        });
    }

    @Override
    public void onSuccess() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding, the toast, opening the login screen and finish all run on the UI thread.
                // finish keeps back navigation from returning to this form.
                hideProgress();
                Toast.makeText(RegisterNextActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(RegisterNextActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_next_address_selector:
                // Choosing an entry in the picker writes the path into content, which the submit
                // branch then inspects.
                pvOptions.show();
                break;
            case R.id.register_next_bt_register:
                String isDang = userZzmm.getText().toString();
                // The userZzmm text is cached under "isDang" before any validation, so it is
                // stored even when the form is rejected below.
                ACache.get(RegisterNextActivity.this).put("isDang", isDang);
                final String streetAddress = streetSelector.getText().toString();
                final String sqAddress = sqSelector.getText().toString();
                // The checks run in order: name and ID non-empty, then an address chosen, then the
                // ID format, then street and community for the special district. Each failure
                // shows its own toast.
                if (!TextUtils.isEmpty(name.getText().toString()) && !TextUtils.isEmpty(idCard.getText().toString())) {
                    // The literal placeholder means no address has been picked yet; any other text
                    // counts as a chosen address.
                    if (content.getText().toString().equals("请选择 >")) {
                        RegisterNextActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterNextActivity.this, "请完善地址信息", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (isLegalId(idCard.getText().toString())) {
                        showProgress();
                        // The same exact full-path match as the picker uses to show the spinners.
                        if (content.getText().toString().equals("内蒙古-包头市-青山区")) {
                            // For this district the address becomes path-street-community-detail,
                            // e.g. "A-B-C-S-Q-D".
                            if (!streetAddress.isEmpty() && !sqAddress.isEmpty()) {
                                // The sex sent is "男" only when sexPeople equals that literal; any
                                // other label sends "女".
                                if (sexPeople.equals("男")) {
                                    if (addressDatail != null) {
                                        registerNextPresenter.commitInfo(name.getText().toString(), userId, "男",
                                                idCard.getText().toString(), userLb.getText().toString(),
                                                userZzmm.getText().toString(), content.getText().toString() + "-" + streetAddress +
                                                        "-" + sqAddress + "-" + addressDatail.getText().toString(), RegisterNextActivity.this);
                                    } else {
                                        registerNextPresenter.commitInfo(name.getText().toString(), userId, "男",
                                                idCard.getText().toString(), userLb.getText().toString(),
                                                userZzmm.getText().toString(), content.getText().toString() + "-" + streetAddress +
                                                        "-" + sqAddress, RegisterNextActivity.this);
                                    }
                                } else {
                                    if (addressDatail != null) {
                                        registerNextPresenter.commitInfo(name.getText().toString(), userId, "女",
                                                idCard.getText().toString(), userLb.getText().toString(),
                                                userZzmm.getText().toString(), content.getText().toString() + "-" + streetAddress +
                                                        "-" + sqAddress + "-" + addressDatail.getText().toString(), RegisterNextActivity.this);
                                    } else {
                                        registerNextPresenter.commitInfo(name.getText().toString(), userId, "女",
                                                idCard.getText().toString(), userLb.getText().toString(),
                                                userZzmm.getText().toString(), content.getText().toString() + "-" + streetAddress +
                                                        "-" + sqAddress, RegisterNextActivity.this);
                                    }

                                }
                            } else {
                                RegisterNextActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(RegisterNextActivity.this, "请完善地址信息", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            // For any other path the address is path plus "-" plus the detail
                            // text, with no street or community parts.
                            if (sexPeople.equals("男")) {
                                if (addressDatail != null) {
                                    registerNextPresenter.commitInfo(name.getText().toString(), userId, "男",
                                            idCard.getText().toString(), userLb.getText().toString(),
                                            userZzmm.getText().toString(), content.getText().toString() +  "-" + addressDatail.getText().toString(), RegisterNextActivity.this);
                                } else {
                                    registerNextPresenter.commitInfo(name.getText().toString(), userId, "男",
                                            idCard.getText().toString(), userLb.getText().toString(),
                                            userZzmm.getText().toString(), content.getText().toString(), RegisterNextActivity.this);
                                }
                            } else {
                                if (addressDatail != null) {
                                    registerNextPresenter.commitInfo(name.getText().toString(), userId, "女",
                                            idCard.getText().toString(), userLb.getText().toString(),
                                            userZzmm.getText().toString(), content.getText().toString() + "-" + addressDatail.getText().toString(), RegisterNextActivity.this);
                                } else {
                                    registerNextPresenter.commitInfo(name.getText().toString(), userId, "女",
                                            idCard.getText().toString(), userLb.getText().toString(),
                                            userZzmm.getText().toString(), content.getText().toString() + "-", RegisterNextActivity.this);
                                }

                            }
                        }
                        // This toast appears after every branch under the ID check, once
                        // commitInfo has returned or been skipped.
                        RegisterNextActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterNextActivity.this, "正在注册", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        RegisterNextActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterNextActivity.this, "身份证号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    RegisterNextActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegisterNextActivity.this, "信息不完整,请完善信息", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Accepts 15 digits, or 17 digits followed by a digit or X; uppercasing first lets a lowercase
     * x pass. Only the format is checked, with no check digit computed, e.g. "11010519491231002X"
     * passes. A null argument throws on toUpperCase.
     */
    public static boolean isLegalId(String id) {
        return id.toUpperCase().matches("(^\\d{15}$)|(^\\d{17}([0-9]|X|x)$)");
    }

    public static final String REGEX_EMAIL = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

    public static boolean isEmail(String email) {
        return Pattern.matches(REGEX_EMAIL, email);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the two boxes opposite. Trace: checking man calls woman.setChecked(false), which
        // re-enters here for woman. That inner call sets man checked (already true, so no event),
        // makes man unclickable and sets sexPeople to woman's label. The outer call then makes
        // woman clickable and sets sexPeople to man's label. So the checked box cannot be
        // unchecked directly, and the outer assignment wins.
        switch (buttonView.getId()) {
            case R.id.register_next_sex_man:
                woman.setChecked(isChecked ? false : true);
                // The other box stays clickable only while this one is checked, so only the
                // unchecked option can be tapped.
                woman.setClickable(isChecked);
                man.isChecked();
                sexPeople = man.getText().toString();
                break;
            case R.id.register_next_sex_woman:
                man.setChecked(isChecked ? false : true);
                man.setClickable(isChecked);
                woman.isChecked();
                sexPeople = woman.getText().toString();
                break;
            default:
                break;
        }
    }
}
