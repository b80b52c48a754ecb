/*
 * Collects a sign-up application for a project and posts it as a multipart request with the stored
 * token. The application holds head count, phone, income, description and address, plus up to
 * three proof images. The project id comes from the launching Intent, while the token and user id
 * come from preferences and are read again in onStart. Images are picked through
 * PictureSelectorConfig and arrive in onActivityResult, where refreshAdapter appends each
 * compressed path to mPicList for the grid and to imageList for upload. submitInfo checks empty
 * fields, then the phone format, then the image count, and stops with a toast at the first
 * failure.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.DonateGridViewAdapter;
import com.fenvavia.batougongyi.utils.PictureSelectorConfig;
import com.fenvavia.batougongyi.view.salf_view.GridViewForScrollView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectSignInfoActivity extends AppCompatActivity {
    private String projectId, userId, token;
    private ImageView back;
    private TextView commit;
    private EditText perNum, perPhone, earn, desc, famAddress;
    private GridViewForScrollView proGrid;
    /**
     * mPicList holds the paths the grid adapter displays and imageList the files to upload;
     * refreshAdapter appends to both together, so they keep the same length and order.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<File> imageList = new ArrayList<>();
    private SharedPreferences sp, sharedPreferences;
    private DonateGridViewAdapter mGridViewAddImgAdapter;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_sign_info);
        sp = getSharedPreferences("token", MODE_PRIVATE);
        token = sp.getString("token", "");
        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        intent = getIntent();
        projectId = intent.getStringExtra("projectId");
        // With pan mode the window slides up rather than resizing when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the token and user id again on each start, so a login done while this screen was
        // in the background is picked up before submitting.
        token = sp.getString("token", "");
        userId = sharedPreferences.getString("userId", "");
        projectId = intent.getStringExtra("projectId");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.pro_sign_info_back);
        commit = (TextView) findViewById(R.id.pro_sign_info_conmmit);
        perNum = (EditText) findViewById(R.id.pro_sign_info_number);
        perPhone = (EditText) findViewById(R.id.pro_sign_info_phone);
        earn = (EditText) findViewById(R.id.pro_sign_info_earn);
        desc = (EditText) findViewById(R.id.pro_sign_info_desc);
        famAddress = (EditText) findViewById(R.id.pro_sign_info_words);
        proGrid = (GridViewForScrollView) findViewById(R.id.pro_sign_info_grid_view);
        initAddPic();
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInfo();
            }
        });
    }

    private void submitInfo() {
        String pNum = perNum.getText().toString();
        String pPhone = perPhone.getText().toString();
        String pEarn = earn.getText().toString();
        String pDesc = desc.getText().toString();
        String pAddress = famAddress.getText().toString();
        // All five fields are required; input of only spaces counts as filled, because only
        // isEmpty is checked.
        if (pNum.isEmpty() || pPhone.isEmpty() || pEarn.isEmpty() || pDesc.isEmpty() || pAddress.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ProjectSignInfoActivity.this, "请完善信息后提交", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            if (!isTelPhoneNumber(pPhone)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ProjectSignInfoActivity.this, "手机号码不正确，请填写正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                // At least one proof image is required, counted from imageList, which holds only
                // the compressed picks.
                if (imageList == null || imageList.size() <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ProjectSignInfoActivity.this, "请上传相关证明图片！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    HashMap<String, Object> infoMap = new HashMap<>();
                    infoMap.put("userId", userId);
                    infoMap.put("projectId", projectId);
                    infoMap.put("signupPeople", pNum);
                    infoMap.put("signupIncome", pEarn);
                    infoMap.put("signupDesc", pDesc);
                    infoMap.put("signupCal", pPhone);
                    infoMap.put("signupAdress", pAddress);
                    JSONObject jsonObject = new JSONObject(infoMap);
                    // Sends every field as a form parameter and all images under the one key
                    // "files", on the same endpoint the direct sign-up in ProjectListInfoActivity
                    // uses.
                    OkGo.<String>post("https://www.volunteer-service.example/btgyh/mvproject/signup")
                            .tag(this)
                            .headers("token", token)
                            .params("userId", userId)
                            .params("projectId", projectId)
                            .params("signupPeople", pNum)
                            .params("signupIncome", pEarn)
                            .params("signupDesc", pDesc)
                            .params("signupCal", pPhone)
                            .params("signupAdress", pAddress)
                            .addFileParams("files", imageList)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    if (response.isSuccessful()) {
                                        String body = response.body();
                                        HashMap dataMap = JSON.parseObject(body, HashMap.class);
                                        String responseCode = (String) dataMap.get("responseCode");
                                        // On "1000" the screen closes after the toast; any other
                                        // code shows the server's message and leaves the form
                                        // filled in for another try. A non-successful HTTP
                                        // response shows nothing.
                                        if (responseCode.equals("1000")) {
                                            Toast.makeText(ProjectSignInfoActivity.this, "申请信息提交成功，等待审核！", Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            String msg = (String) dataMap.get("message");
                                            Toast.makeText(ProjectSignInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    String s = response.body();
                                }
                            });
                }
            }

        }
    }

    private void initAddPic() {
        mGridViewAddImgAdapter = new DonateGridViewAdapter(this, mPicList);
        proGrid.setAdapter(mGridViewAddImgAdapter);
        proGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's last child is treated as the add tile, so only a tap on it opens the
                // picker and taps on image tiles do nothing. With three images already listed, the
                // picker is refused with a toast.
                if (position == (parent.getChildCount() - 1)) {
                    if (mPicList.size() == 3) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ProjectSignInfoActivity.this, "最多三张图片", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        selectPic(3);
                    }
                }
            }
        });
    }

    /**
     * Hands off to PictureSelectorConfig to open the picker; the picked images are handled in
     * onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void selectPic(int maxTotal) {
        PictureSelectorConfig.initMultiConfig(this, maxTotal);
    }

    private void refreshAdapter(List<LocalMedia> picList) {
        for (LocalMedia localMedia : picList) {
            // Only compressed items are kept. An item that is not compressed is skipped, so it
            // appears neither in the grid nor in the upload.
            if (localMedia.isCompressed()) {
                String compressPath = localMedia.getCompressPath();
                mPicList.add(compressPath);
                mGridViewAddImgAdapter.notifyDataSetChanged();
                File file = new File(compressPath);
                imageList.add(file);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, leaving both lists unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    //压缩后，加载到GridView上
                    refreshAdapter(selectList);
                    break;
            }
        }
    }

    /**
     * 验证手机格式
     */
    public static boolean isTelPhoneNumber(String number) {
        // Example: "13812345678" has 11 characters, starts with 1, has 3 as its second digit and
        // nine more digits, so it matches. "12812345678" fails because its second digit is 2.
        String num = "^1[3-9][0-9]\\d{8}$";//第1位为1，第2位为3～9中的数字，后面9位为0～9的数字
        // Null, empty, or any length other than 11 is rejected before the regex runs, e.g. the
        // 10-digit "1381234567" returns false here.
        if (TextUtils.isEmpty(number)||number.length()!=11) {
            return false;
        } else {
            //matches():字符串是否在给定的正则表达式匹配
            return number.matches(num);
        }
    }
}
