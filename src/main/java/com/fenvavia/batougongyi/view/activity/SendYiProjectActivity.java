/*
 * Publishes a project: name, number of people needed, content, start and end times, a region plus
 * street address, and one required picture. The region comes from a three-level
 * province/city/district picker whose lists parseJson builds from the province.json file read at
 * startup. The two times come from TimeSelector dialogs, and the picture comes from the picture
 * selector, returning through onActivityResult into mPicList and imageList. On submit, onClick
 * checks every field and that a picture exists, then submitProInfo posts everything with the
 * stored token and user id. A reply with code 1000 closes the screen after a delay.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.GridViewAdapter;
import com.fenvavia.batougongyi.model.ProvinceBean;
import com.fenvavia.batougongyi.utils.JsonFileReader;
import com.fenvavia.batougongyi.utils.PictureSelectorConfig;
import com.fenvavia.batougongyi.view.salf_view.GridViewForScrollView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.feezu.liuli.timeselector.TimeSelector;

/**
 * Acts as the one click listener for back, submit, both time views and the region view; onClick
 * dispatches on the view id.
 */
public class SendYiProjectActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    private GridViewForScrollView sendProGridView;  //项目的集合图片

    private EditText proName;  //项目的名称
    private EditText proMemberCount; //项目需要的人数
    private TextView startSelect;
    private TextView endSelect;
    private TextView addressSelect;  //地区
    private EditText addressEdit;  //地址
    private EditText proContent; //项目的内容
    private TextView sendPro;  //提交的按钮
    private GridViewAdapter mGridViewAddImgAdapter;  //图片九宫格控制
    private ArrayList<String> mPicList = new ArrayList<>();  //图片实际地址路径集合
    /**
     * Parallel to mPicList: entry i is the File for path i, and it is this list that is checked on
     * submit and uploaded.
     */
    private ArrayList<File> imageList = new ArrayList<>();  //file的集合

    /**
     * Loaded in onCreate from shared preferences, empty strings when absent; sent as the token
     * header and userId parameter.
     */
    private String userId, token;

    /**
     * Scratch lists that parseJson reassigns for each province and each city; every new list is
     * stored in cityList or districtList, so later iterations do not alter earlier entries.
     */
    ArrayList<String> cities;
    ArrayList<List<String>> districts;
    ArrayList<String> district;

    /**
     * Built once in initCityPickerView and reused each time the region view is tapped.
     */
    OptionsPickerView pvOptions;

    /**
     * Three index-aligned levels: provinceBeanList[i] is a province, cityList[i][j] its cities,
     * and districtList[i][j][k] the districts of city j. The picker hands back indices into
     * exactly these lists.
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    ArrayList<List<String>> cityList = new ArrayList<>();
    ArrayList<List<List<String>>> districtList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_yi_project);
        token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        userId = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", "");
        initView();
        initEvent();
        // Loads the region data and builds pvOptions once; onClick's region case relies on
        // pvOptions already existing.
        initCityPickerView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.send_yi_project_back);
        sendPro = (TextView) findViewById(R.id.send_yi_project_submit);
        proName = (EditText) findViewById(R.id.send_yi_project_pro_name);
        proMemberCount = (EditText) findViewById(R.id.send_yi_project_pro_member_count);
        startSelect = (TextView) findViewById(R.id.send_yi_project_start_selector);
        endSelect = (TextView) findViewById(R.id.send_yi_project_end_selector);
        addressSelect = (TextView) findViewById(R.id.send_yi_project_address_text);
        addressEdit = (EditText) findViewById(R.id.send_yi_project_address_edit);
        proContent = (EditText) findViewById(R.id.send_yi_project_content);

        sendProGridView = (GridViewForScrollView) findViewById(R.id.send_yi_project_gridView);   //图片九宫格
        initAddPic();
    }

    private void initEvent() {
        back.setOnClickListener(this);
        sendPro.setOnClickListener(this);
        startSelect.setOnClickListener(this);
        endSelect.setOnClickListener(this);
        addressSelect.setOnClickListener(this);
    }

    private void initCityPickerView() {
        // The listener joins the chosen names with dashes; picking indices (0, 1, 2) gives the
        // name of provinceBeanList[0], then cityList[0][1], then districtList[0][1][2], as
        // "province-city-district".
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                ProvinceBean provinceBean = provinceBeanList.get(options1);
                String str = provinceBean.getPickerViewText();
                String address = provinceBeanList.get(options1).getPickerViewText()
                        + "-" + cityList.get(options1).get(options2)
                        + "-" + districtList.get(options1).get(options2).get(options3);
                addressSelect.setText(address);
            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("地址选择")//标题
                .setSubCalSize(15)//确定和取消文字大小
                .setTitleSize(15)//标题文字大小
                .setSubmitColor(Color.GREEN)//确定按钮文字颜色
                .setCancelColor(Color.GREEN)//取消按钮文字颜色
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0, 0, 0)  //设置默认选中项
                .build();
        // 获取城市数据（json格式）
        String province_data_json = JsonFileReader.getJson(this, "province.json");
        //获取实体类
        parseJson(province_data_json);
        // Must follow parseJson, since the picker is given the lists that parseJson has just
        // filled.
        pvOptions.setPicker(provinceBeanList, cityList, districtList);        //三级选择器
    }
    /**
     * Expects an array of objects, each with a "name" and a "city" array whose entries have a
     * "name" and an "area" array of strings. It appends to the field lists rather than replacing
     * them; on a JSONException it prints the trace and keeps whatever was already added.
     */
    public void parseJson(String str) {
        try {
            JSONArray jsonArray = JSON.parseArray(str);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String name = obj.getString("name");
                // The province entry is added before its cities are read, and its city and
                // district lists are added after the inner loop finishes.
                provinceBeanList.add(new ProvinceBean(name));
                JSONArray cityJSONArray = obj.getJSONArray("city");

                cities = new ArrayList<>();
                districts = new ArrayList<>();
                for (int j = 0; j < cityJSONArray.size(); j++) {

                    JSONObject cityJSON = cityJSONArray.getJSONObject(j);
                    String cityName = cityJSON.getString("name");
                    cities.add(cityName);
                    district = new ArrayList<>();
                    JSONArray districtJSONArray = cityJSON.getJSONArray("area");

                    for (int k = 0; k < districtJSONArray.size(); k++) {
                        String districtName = districtJSONArray.getString(k);
                        district.add(districtName);
                    }
                    districts.add(district);
                }
                // One districts list and one cities list are added per province, keeping all three
                // levels aligned by province index.
                districtList.add(districts);
                cityList.add(cities);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 图片的九宫格显示
     */
    private void initAddPic() {
        mGridViewAddImgAdapter = new GridViewAdapter(this, mPicList);
        sendProGridView.setAdapter(mGridViewAddImgAdapter);
        sendProGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the last child acts; with one picture already held a toast is
                // shown instead of opening the selector.
                if (position == parent.getChildCount() - 1) { //  最后一个图片:添加图片
                    if (mPicList.size() == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SendYiProjectActivity.this, "需要一张图片即可", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        selectPic(1);
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.send_yi_project_back:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(proName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(proMemberCount.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(proContent.getWindowToken(), 0);
                finish();
                break;
            case R.id.send_yi_project_start_selector:
                // The selectable range runs from the fixed lower bound to midnight on the first of
                // January of the year ten years after the current one. The upper bound is built as
                // the current year plus 10, then "-1-1 00:00:00".
                TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // The chosen time string is written into the view that onClick later reads
                        // as the start time, and is echoed in a toast.
                        startSelect.setText(time);
                        Toast.makeText(SendYiProjectActivity.this, time, Toast.LENGTH_SHORT).show();
                    }
                }, "2015-01-01 00:00:00", (Calendar.getInstance().get(Calendar.YEAR) + 10) + "-1-1 00:00:00");
                // No wrap-around scrolling, and the dialog picks year, month, day, hour and
                // minute.
                timeSelector.setIsLoop(false);//设置不循环滚动

                timeSelector.setMode(TimeSelector.MODE.YMDHM);//显示 年月日时分
                timeSelector.show();
                break;
            case R.id.send_yi_project_end_selector:
                // Same range and mode as the start selector, but the result goes into endSelect.
                TimeSelector timeSelec = new TimeSelector(this, new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        endSelect.setText(time);
                        Toast.makeText(SendYiProjectActivity.this, time, Toast.LENGTH_SHORT).show();
                    }
                }, "2015-01-01 00:00:00", (Calendar.getInstance().get(Calendar.YEAR) + 10) + "-1-1 00:00:00");
                timeSelec.setIsLoop(false);//设置不循环滚动
                timeSelec.setMode(TimeSelector.MODE.YMDHM);//显示 年月日时分
                timeSelec.show();
                break;
            case R.id.send_yi_project_address_text:
                // Shows the region picker built in initCityPickerView; its listener fills
                // addressSelect.
                pvOptions.show();
                break;
            case R.id.send_yi_project_submit:
                String title = proName.getText().toString();
                String memberCount = proMemberCount.getText().toString();
                String content = proContent.getText().toString();
                String address = addressEdit.getText().toString();
                // All seven values must be non-empty, including the three texts filled by the time
                // selectors and the region picker.
                if(TextUtils.isEmpty(title)
                        ||TextUtils.isEmpty(memberCount)
                        ||TextUtils.isEmpty(content)
                        ||TextUtils.isEmpty(address)
                        ||TextUtils.isEmpty(startSelect.getText().toString())
                        ||TextUtils.isEmpty(endSelect.getText().toString())
                        ||TextUtils.isEmpty(addressSelect.getText().toString())){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SendYiProjectActivity.this,"信息不完善，请完善信息！",Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    // A picture is required; an empty imageList blocks the request.
                    if(imageList.size()==0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SendYiProjectActivity.this,"至少添加一张照片！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Leaves the switch early so nothing is sent.
                        break;
                    }else{
                        // The address sent is the region text directly followed by the street
                        // text, with no separator: region "A-B-C" and street "12 Road" give
                        // "A-B-C12 Road".
                        submitProInfo(title,memberCount,content,addressSelect.getText().toString()+address,startSelect.getText().toString(),endSelect.getText().toString(),imageList);
                    }
                }

                break;
        }
    }
    /**
     * Sends every value as a form parameter, with the image Files under "files" and the token as a
     * header.
     */
    private void submitProInfo(String proName,String proNumber,String proContent,String address,String startTime,String endTime,List<File> images){
        try {
            OkGo.<String>post("https://api.server.example/btgyh/mvproject/saveProject")
                    .headers("token", token)
                    .params("userId", userId)
                    .params("projectName", proName)
                    .params("projectNeed", proNumber)
                    .params("projectDesc", proContent)
                    .params("projectAdress", address)
                    .params("startTime", startTime)
                    .params("endTime", endTime)
                    .addFileParams("files",images)
                    .execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // A response that is not successful shows a loading toast rather than parsing
                    // the body.
                    if (response.isSuccessful()) {
                        String data = response.body();
                        HashMap<String, Object> formMap = JSON.parseObject(data, HashMap.class);
                        // responseCode is read as a String and compared by equals.
                        String resultStatus = (String) formMap.get("responseCode");
                        String message = (String)formMap.get("message");
                        // Code 1000 is success; code 1029 shows the server's message. Any other
                        // code shows nothing and leaves the form open.
                        if (resultStatus.equals("1000")) {
                            Toast.makeText(SendYiProjectActivity.this, "项目发布成功！",
                                    Toast.LENGTH_SHORT).show();
                            // Closes two seconds later, without holding up the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        } else if (resultStatus.equals("1029")) {
                            Toast.makeText(SendYiProjectActivity.this,
                                    message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SendYiProjectActivity.this,
                                "数据正在加载中...", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onError(Response<String> response) {
                    // A network failure only shows a toast; the form and picture stay for another
                    // try.
                    Toast.makeText(SendYiProjectActivity.this, "网络开小差了！", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
        }
    }
    /**
     * 选择图片
     */
    private void selectPic(int maxTotal) {
        // Opens the selector with a fixed limit of one picture.
        PictureSelectorConfig.initMultiConfig(this, 1);
    }

    /**
     * 添加图片到适配器
     */
    private void refreshAdapter(List<LocalMedia> picList) {
       for (LocalMedia localMedia : picList) {
            // Only compressed items are taken; their path and File are appended together so
            // mPicList and imageList stay index-aligned.
            if(localMedia.isCompressed()){
                String path = localMedia.getCompressPath();  //压缩后的图片路径
                mPicList.add(path);
                // Notifies the adapter so the grid redraws with the new picture.
                mGridViewAddImgAdapter.notifyDataSetChanged();
                File file = new File(path);
                imageList.add(file);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a different result code and changes nothing; only
        // CHOOSE_REQUEST results are read.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    refreshAdapter(PictureSelector.obtainMultipleResult(data));
                    break;
            }
        }
    }

}
