/*
 * Collects a crowdfunding application (title, target amount, description, end time and proof
 * pictures) and posts it as a multipart form with the session token. Picked images arrive through
 * onActivityResult and refreshAdapter. That method appends each compressed image's path to
 * mPicList for the grid and its File to imageList for upload, so the two lists grow in step. The
 * end time comes from a TimeSelector dialog and is written into stText, which submitRaiseInfo
 * later reads back. submitRaiseInfo checks the text fields, then the pictures, before sending, and
 * closes the screen two seconds after a "1000" response.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.SendRaiseGridViewAdapter;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.feezu.liuli.timeselector.TimeSelector;

public class InitiatedRaiseActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private EditText raiseTitle;
    private EditText raiseMoney;
    private EditText raiseContent;
    private TextView stText;
    private LinearLayout stSelect;
    private TextView raiseSubmit;
    /**
     * Read from the "token" preference file in onCreate and again in onStart; sent as the token
     * header on submit.
     */
    private String token;
    private boolean isLogin;
    private String userId;
    /**
     * Compressed image paths shown by the grid; the adapter is constructed with this list and
     * notified after each addition.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    /**
     * Files sent as the "files" parts, kept in the same order as mPicList; an empty list blocks
     * submission.
     */
    private ArrayList<File> imageList = new ArrayList<>();
    private GridViewForScrollView gridView;
    private SendRaiseGridViewAdapter mGridViewAddImgAdapter;
    /**
     * Created while the activity is built on the main thread; used for the delayed finish after a
     * successful submit.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiated_raise);
        SharedPreferences tokenSp = getSharedPreferences("token",MODE_PRIVATE);
        token = tokenSp.getString("token","");
        SharedPreferences loginSp = getSharedPreferences("isLogin",MODE_PRIVATE);
        isLogin = loginSp.getBoolean("isLogin", false);
        if(isLogin){

        }
        SharedPreferences userInfoSp = getSharedPreferences("userInfo",MODE_PRIVATE);
        userId = userInfoSp.getString("userId","");
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rereads the session so a login completed on another screen applies when this form comes
        // back to the foreground.
        SharedPreferences tokenSp = getSharedPreferences("token",MODE_PRIVATE);
        token = tokenSp.getString("token","");
        SharedPreferences userInfoSp = getSharedPreferences("userInfo",MODE_PRIVATE);
        userId = userInfoSp.getString("userId","");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.initiated_raise_back);
        raiseTitle = (EditText) findViewById(R.id.initiated_raise_title);
        raiseMoney = (EditText) findViewById(R.id.initiated_raise_money);
        stText = (TextView) findViewById(R.id.initiated_raise_st_text);
        stSelect = (LinearLayout) findViewById(R.id.initiated_raise_st_select);
        raiseContent = (EditText) findViewById(R.id.initiated_raise_content);
        raiseSubmit = (TextView) findViewById(R.id.initiated_raise_submit);
        gridView = (GridViewForScrollView) findViewById(R.id.initiated_raise_gridView);
        // Wires the picture grid as part of view setup, after gridView has been found.
        initAddPic();
    }

    private void initEvent() {
        back.setOnClickListener(this);
        stSelect.setOnClickListener(this);
        raiseSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.initiated_raise_back:
                finish();
                break;
            case R.id.initiated_raise_st_select:
                // The selectable range runs from a fixed lower bound up to January 1 of the year
                // ten years after the current one, built as "(year+10)-1-1 00:00:00".
                TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        stText.setText(time);
                    }
                }, "2015-01-01 00:00:00", (Calendar.getInstance().get(Calendar.YEAR) + 10) + "-1-1 00:00:00");
                timeSelector.setIsLoop(false);
                // Minutes are the finest unit picked here; submitRaiseInfo appends ":00" to the
                // chosen text before sending it.
                timeSelector.setMode(TimeSelector.MODE.YMDHM);
                timeSelector.show();
                break;
            case R.id.initiated_raise_submit:
                submitRaiseInfo();
                break;
        }
    }

    private void initAddPic() {
        mGridViewAddImgAdapter = new SendRaiseGridViewAdapter(this, mPicList);
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last child view counts as the add-picture cell, and taps on other cells
                // do nothing. getChildCount counts the views the grid has laid out, not the
                // adapter's items.
                int picChildCount = parent.getChildCount();
                if (position == picChildCount - 1) {
                    if (mPicList.size() == 9) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(InitiatedRaiseActivity.this, "最多可上传8张证明图", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Requests eight minus the pictures already chosen; with 3 already picked,
                        // the selector is opened for 5 more.
                        selectPic(8 - mPicList.size());
                    }
                }
            }
        });
    }

    /**
     * maxTotal is passed on as the selector's limit for this round; the chosen pictures come back
     * through onActivityResult.
     */
    private void selectPic(int maxTotal) {
        PictureSelectorConfig.initMultiConfig(this, maxTotal);
    }

    private void refreshAdapter(List<LocalMedia> picList) {
        for (LocalMedia localMedia : picList) {
            // Only compressed results are kept, and the compressed path is used both for display
            // and for upload; uncompressed items are dropped without notice.
            if (localMedia.isCompressed()) {
                String picPath = localMedia.getCompressPath();
                mPicList.add(picPath);//添加图片列表
                mGridViewAddImgAdapter.notifyDataSetChanged();
                File file = new File(picPath);
                imageList.add(file);//添加文件
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave both lists untouched, and only CHOOSE_REQUEST results are handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    refreshAdapter(images);
                    break;
            }
        }
    }

    /**
     * 提交众筹申请信息
     */
    private void submitRaiseInfo() {
        String crowdName = raiseTitle.getText().toString();
        String crowdText = raiseContent.getText().toString();
        String crowdTarget = raiseMoney.getText().toString();
        String crowdTime = stText.getText().toString();
        // All four fields must be non-empty; the amount is sent exactly as typed, with no numeric
        // check in this code.
        if(TextUtils.isEmpty(crowdName) || TextUtils.isEmpty(crowdText) || TextUtils.isEmpty(crowdTarget) || TextUtils.isEmpty(crowdTime)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(InitiatedRaiseActivity.this, "申请信息不完整，请完善信息！", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            // At least one proof picture is required before any request is made.
            if(imageList == null || imageList.size() == 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InitiatedRaiseActivity.this, "必须上传证明图片，请上传清晰的证明图！", Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                try {
                    // Sent as multipart form fields because the pictures travel in the same
                    // request; crowdTime gets ":00" appended to the selector text.
                    OkGo.<String>post("https://www.charity-app.example/btgyh/mvcrowd/crowdApply")
                            .tag(this)
                            .headers("token",token)
                            .params("crowdName",crowdName)
                            .params("crowdText",crowdText)
                            .params("crowdTarget",crowdTarget)
                            .params("crowdTime",crowdTime + ":00")
                            .params("userId",userId)
                            .addFileParams("files", imageList)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    if(response.isSuccessful()){
                                        String result = response.body();
                                        HashMap<String,Object> map = JSON.parseObject(result, HashMap.class);
                                        String responseCode = (String) map.get("responseCode");
                                        // On "1000" the server message is shown and the screen
                                        // closes after 2000 ms. "1041" only shows the message and
                                        // keeps the form open. Any other code gives no feedback.
                                        if(responseCode.equals("1000")){
                                            String message = (String) map.get("message");
                                            Toast.makeText(InitiatedRaiseActivity.this, message, Toast.LENGTH_SHORT).show();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            },2000);
                                        }else if(responseCode.equals("1041")){
                                            String message = (String) map.get("message");
                                            Toast.makeText(InitiatedRaiseActivity.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
