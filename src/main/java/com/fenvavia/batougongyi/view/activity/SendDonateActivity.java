/*
 * Form for publishing a donation: title, love category, delivery way, description, a message and
 * up to three pictures. Category choices come from a string array in the launching intent;
 * delivery choices depend on the user's saved default address. Both are picked in dialogs that
 * write into TextViews, and the submit step reads them back from there. Pictures are chosen
 * through PictureSelectorConfig and return via onActivityResult. Each compressed path goes into
 * mPicList for the grid and into imageList for upload. Submit checks four required fields, then
 * sends one multipart POST with the token header, and closes the screen when the reply code is
 * "1000".
 */
package com.fenvavia.batougongyi.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.DonateGridViewAdapter;
import com.fenvavia.batougongyi.adapter.SendLbGridViewAdapter;
import com.fenvavia.batougongyi.adapter.WaysDialogAdapter;
import com.fenvavia.batougongyi.utils.PictureSelectorConfig;
import com.fenvavia.batougongyi.view.salf_view.GridViewForScrollView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendDonateActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    private TextView conmmit;
    private EditText donateTitle;
    private TextView spinner;
    private TextView waySpinner;
    /**
     * Taken from the "categray" intent extra; showLb reads its length, so the launching screen
     * must supply it.
     */
    private String[] categrays;
    private EditText donateDesc;
    private EditText words;
    private GridViewForScrollView doanteGrid;
    private DonateGridViewAdapter mGridViewAddImgAdapter;
    /**
     * mPicList feeds the grid adapter and imageList feeds the upload; refreshAdapter appends to
     * both together, so index i in each refers to the same picture.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<File> imageList = new ArrayList<>();

    private String token;
    private ScrollView scrollView;
    /**
     * Decides whether the volunteer-delivery option is offered in showWaysDialog; empty when
     * nothing is saved.
     */
    private String defaultAddress;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_donate);
        SharedPreferences sharedPreferences = getSharedPreferences("token", Activity.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        SharedPreferences userInfoSp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        userId = userInfoSp.getString("userId", "");
        defaultAddress = userInfoSp.getString("defaultAddress", "");
        // Pans the window instead of resizing it when the keyboard opens, so the scroll layout
        // keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        categrays = getIntent().getStringArrayExtra("categray");

        initView();

        initEvent();
    }

    private void initView() {
        //滚动到顶部
        scrollView = findViewById(R.id.send_donate_scroll);
        scrollView.smoothScrollTo(0, 0);
        //返回
        back = findViewById(R.id.send_donate_back);
        //确认发布
        conmmit = findViewById(R.id.send_donate_conmmit);
        //标题
        donateTitle = findViewById(R.id.send_donate_title);
        //爱心种类
        spinner = findViewById(R.id.donate_spinner);
        //捐赠方式
        waySpinner = findViewById(R.id.donate_way_spinner);
        //描述
        donateDesc = findViewById(R.id.send_donate_goods_desc);
        //对说的话
        words = findViewById(R.id.send_donate_words);
        //添加图片
        doanteGrid = findViewById(R.id.donate_grid_view);
        // Must run after the grid is found above, since it attaches the adapter and click handling
        // to that view.
        initAddPic();

    }

    private void initEvent() {
        back.setOnClickListener(this);

        conmmit.setOnClickListener(this);

        spinner.setOnClickListener(this);

        waySpinner.setOnClickListener(this);

    }

    /**
     * 设置添加图片跳转
     */
    private void initAddPic() {
        mGridViewAddImgAdapter = new DonateGridViewAdapter(SendDonateActivity.this, mPicList);
        doanteGrid.setAdapter(mGridViewAddImgAdapter);
        doanteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last visible child acts as the add-picture cell; taps on other cells do
                // nothing.
                if (position == parent.getChildCount() - 1) {
                    // Once three pictures are held, a toast says three is enough and the picker is
                    // not opened.
                    if (mPicList.size() == 3) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SendDonateActivity.this, "需要三张图片即可", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        selectPic(3);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_donate_back:
                // Closes the keyboard for each of the three text fields before finishing.
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.hideSoftInputFromWindow(donateTitle.getWindowToken(), 0);
                systemService.hideSoftInputFromWindow(donateDesc.getWindowToken(), 0);
                systemService.hideSoftInputFromWindow(words.getWindowToken(), 0);
                finish();
                break;
            case R.id.donate_spinner:
                showLb();
                break;
            case R.id.donate_way_spinner:
                showWaysDialog();
                break;
            case R.id.send_donate_conmmit:
                String title = donateTitle.getText().toString();

                String desc = donateDesc.getText().toString();

                // Category and way are read from the TextViews that the dialogs filled, so they
                // hold whatever was last picked there.
                String cate = spinner.getText().toString();

                String way = waySpinner.getText().toString();

                String saWords = words.getText().toString();

                //丢服务器
                submitInfo(title, cate, desc, way, saWords);
                break;
        }
    }

    /**
     * Builds the delivery options from the saved address: three options when it contains the
     * district name checked here, otherwise two. For example, an empty defaultAddress gives only
     * self-delivery and platform delivery.
     */
    private void showWaysDialog() {
        ArrayList<String> ways = new ArrayList<>();
        if (defaultAddress.contains("青山区")) {
            ways.add("自送");
            ways.add("志愿者派送");
            ways.add("平台派送");
        } else {
            ways.add("自送");
            ways.add("平台派送");
        }

        View inflate = LayoutInflater.from(SendDonateActivity.this).inflate(R.layout.ways_dialog_layout, null);
        ListView listView = inflate.findViewById(R.id.ways_list_dialog);
        WaysDialogAdapter adapter = new WaysDialogAdapter(SendDonateActivity.this, ways);
        listView.setAdapter(adapter);
        final AlertDialog alertDialog = new AlertDialog.Builder(SendDonateActivity.this).create();
        alertDialog.setView(inflate);
        alertDialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into ways because the adapter was built from that same
                // list.
                waySpinner.setText(ways.get(position));
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = alertDialog.getWindow();
        // Width is fixed at 500 pixels and applied after show(); height wraps the list.
        dialogWindow.setLayout(500, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Copies the category array into a list for the grid adapter, keeping its order, so a tapped
     * position indexes categrays directly.
     */
    private void showLb() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < categrays.length; i++) {
            list.add(categrays[i]);
        }

        View inflate = LayoutInflater.from(SendDonateActivity.this).inflate(R.layout.lb_dialog_layout, null);
        GridView gridView = inflate.findViewById(R.id.lb_dialog_grid);
        final AlertDialog alertDialog = new AlertDialog.Builder(SendDonateActivity.this)
                .setView(inflate)
                .create();
        SendLbGridViewAdapter lbGridViewAdapter = new SendLbGridViewAdapter(SendDonateActivity.this, list);
        gridView.setAdapter(lbGridViewAdapter);

        alertDialog.show();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                spinner.setText(categrays[position]);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = alertDialog.getWindow();
        // Width is fixed at 800 pixels, applied after show().
        dialogWindow.setLayout(800, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Title, category, description and way are required; if any is empty, a toast appears and
     * nothing is sent. The message is optional, and pictures are not checked, so an empty
     * imageList is sent as it is.
     */
    private void submitInfo(String title, String cate, String desc, String way, String saWords) {
        if (TextUtils.isEmpty(title)
                || TextUtils.isEmpty(cate)
                || TextUtils.isEmpty(desc)
                || TextUtils.isEmpty(way)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SendDonateActivity.this, "发布信息不完整，请完善信息", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        if (TextUtils.isEmpty(saWords)) {
            // An empty message is replaced with a placeholder word before upload.
            saWords = "无";
        }
        // addFileParams makes this a multipart form post; every field travels as a form param
        // rather than JSON.
        OkGo.<String>post("https://www.charity-app.example/btgyh/mvdonation/saveDonation")
                .headers("token", token)
                .tag(this)
                .params("donationName", title)
                .params("donationDesc", desc)
                .params("userId", userId)
                .params("donationMesg", saWords)
                .params("donationWay", way)
                .params("loveType", cate)
                .addFileParams("files", imageList)
                .execute(new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);

                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // On a code other than "1000", the server's "message" field is shown in
                        // the toast and the form stays open for another try.
                        HashMap<String, Object> map = JSON.parseObject(response.body(), HashMap.class);
                        if ("1000".equals(map.get("responseCode"))) {
                            Toast.makeText(SendDonateActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(SendDonateActivity.this, (String) map.get("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Transport or HTTP failures get a generic network toast; the entered form
                        // data is kept.
                        Toast.makeText(SendDonateActivity.this, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * 多选功能
     *
     * @param maxTotal
     */
    private void selectPic(int maxTotal) {
        // Opens the multi-picker through PictureSelectorConfig; the chosen files come back in
        // onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelectorConfig.initMultiConfig(this, maxTotal);
    }

    /**
     * 刷新
     */
    private void refreshAdapter(List<LocalMedia> result) {
        // Only compressed entries are kept, and their compressed path is what both lists store.
        // Example: two picks with only one compressed add one picture to the grid and one file to
        // the upload.
        for (LocalMedia localMedia : result) {
            if (localMedia.isCompressed()) {
                String path = localMedia.getCompressPath();
                mPicList.add(path);
                mGridViewAddImgAdapter.notifyDataSetChanged();
                File file = new File(path);
                imageList.add(file);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves both picture lists unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    refreshAdapter(result);
                    break;
            }
        }
    }
}
