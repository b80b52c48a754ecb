/*
 * Publishes a wish: the user enters a title, a description and an optional story, picks a category
 * from the string array passed in the launching Intent, and may attach one picture. Tapping the
 * last cell of the picture grid opens the picture selector. Its result comes back through
 * onActivityResult, which appends each compressed picture's path to mPicList, shown by the grid
 * adapter, and the matching File to imageList. The submit button reads the four fields and hands
 * them to submitInfo, which checks them and posts them, with imageList and the stored user id and
 * token, to the server. The screen closes on the back button or when the server answers with code
 * 1000.
 */
package com.fenvavia.batougongyi.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.GridViewAdapter;
import com.fenvavia.batougongyi.adapter.SendLbGridViewAdapter;
import com.fenvavia.batougongyi.utils.PictureSelectorConfig;
import com.fenvavia.batougongyi.view.salf_view.GridViewForScrollView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the one click listener for the back, category and submit views; onClick dispatches on
 * the view id.
 */
public class SendWashActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    private TextView submit;
    private GridViewForScrollView addPic;
    private EditText sendWashTitle,washDesc,wishStory;
    private TextView spinner;
    private GridViewAdapter mGridViewAddImgAdapter;  //图片九宫格控制
    private ArrayList<String> mPicList = new ArrayList<>();  //图片实际地址路径集合
    /**
     * Holds the File for each path in mPicList, in the same order; this list, not mPicList, is
     * what submitInfo uploads.
     */
    private ArrayList<File> imageList = new ArrayList<>();
    /**
     * Read once in onCreate from shared preferences, falling back to empty strings when nothing
     * was stored; sent as the userId parameter and the token header.
     */
    private String userId,token;
    /**
     * Category names from the Intent extra "categray"; setLb lists them in a dialog and writes the
     * chosen one into the spinner text view.
     */
    private String [] categrays;
    private ArrayList<String > list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_wash);
        // Pans the window instead of resizing it when the soft keyboard opens, so the form keeps
        // its layout while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        userId = getSharedPreferences("userInfo",MODE_PRIVATE).getString("userId","");
        token = getSharedPreferences("token",MODE_PRIVATE).getString("token","");
        categrays = getIntent().getStringArrayExtra("categray");
        initView();
        initEvent();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.send_wash_back);
        submit = (TextView) findViewById(R.id.send_wash_submit);
        addPic = (GridViewForScrollView) findViewById(R.id.gridView);
        // Must run after addPic is looked up above, since it sets the adapter and click listener
        // on that view.
        initAddPic();
        sendWashTitle = (EditText) findViewById(R.id.send_wash_title);
        washDesc = (EditText) findViewById(R.id.send_wash_desc);
        wishStory = (EditText) findViewById(R.id.send_wash_story);
        spinner = (TextView) findViewById(R.id.send_wash_sort_text);
    }
    private void initAddPic() {
        mGridViewAddImgAdapter = new GridViewAdapter(this, mPicList);
        addPic.setAdapter(mGridViewAddImgAdapter);
        addPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the last child of the grid does anything; other cells are ignored.
                // With one picture already in mPicList a toast is shown instead, so a second
                // picture is not picked.
                if (position == parent.getChildCount() - 1) { //  最后一个图片:添加图片
                    if (mPicList.size() == 1) {
                        // onItemClick already runs on the main thread, so runOnUiThread shows the
                        // toast at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SendWashActivity.this, "需要一张图片即可", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Opens the selector with a limit of one picture; the result is handled in
                        // onActivityResult.
                        selectPic(1);
                    }
                }
            }
        });
    }

    private void initEvent() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        spinner.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String wishTitle;
        String wishCategary;
        String wishDesc;
        String washStory;
        switch (view.getId()){
            case R.id.send_wash_back:
                // Hides the keyboard for each of the three edit fields' window tokens before
                // finishing, so it does not stay on screen after the activity closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sendWashTitle.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(washDesc.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(wishStory.getWindowToken(), 0);
                finish();
                break;
            case R.id.send_wash_sort_text:
                setLb();
                break;
            case R.id.send_wash_submit:
                wishTitle = sendWashTitle.getText().toString();
                // The category is whatever text the spinner view currently shows, which setLb
                // fills; if it is empty, submitInfo rejects the form.
                wishCategary = spinner.getText().toString();
                wishDesc = washDesc.getText().toString();
                washStory = wishStory.getText().toString();
                submitInfo(wishTitle,wishCategary,wishDesc,washStory);
                break;
        }
    }
    private void setLb(){
        // Copies categrays in order, so a grid position maps straight back to the same array index
        // in the click handler below.
        ArrayList<String> list = new ArrayList<>();
        for(int i=0;i<categrays.length;i++){
            list.add(categrays[i]);
        }
        View loginDialog = LayoutInflater.from(this).inflate(R.layout.lb_dialog_layout,null);
        GridView lbDialogGrid = (GridView) loginDialog.findViewById(R.id.lb_dialog_grid);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(loginDialog).create();
        SendLbGridViewAdapter lbGridViewAdapter = new SendLbGridViewAdapter(this,list);
        lbDialogGrid.setAdapter(lbGridViewAdapter);
        alertDialog.show();
        lbDialogGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Uses the array directly; the index matches because the adapter's list was copied
                // from it in the same order.
                spinner.setText(categrays[position]);
                alertDialog.dismiss();
            }
        });
        // Lets a tap outside dismiss the dialog without choosing; the window width is set to 800
        // px with wrapping height after show() has been called.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setLayout(800,WindowManager.LayoutParams.WRAP_CONTENT);
    }
    /**
     * 打开相册选择图片
     */
    public void captureImage(String path) {
        // The path argument is ignored; the picked images come back to onActivityResult under
        // PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 提交信息上传服务器
     * @param wishTitle 标题
     * @param wishCategary  所属类别
     * @param wishDesc 描述
     * @param story 故事，为空时提交“无”
     */
    private void submitInfo(String wishTitle, String wishCategary, String wishDesc,String story) {
        // Title, category and description are required; the story is optional and imageList is not
        // checked, so a wish can be sent with no picture.
        if(TextUtils.isEmpty(wishTitle)
                ||TextUtils.isEmpty(wishCategary)
                ||TextUtils.isEmpty(wishDesc)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SendWashActivity.this, "发布信息不完整，请完善信息", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            if(TextUtils.isEmpty(story)){
                // An empty story is replaced before sending, so the wishStory parameter always
                // carries text.
                story="无";
            }
            // Tagged with the activity so pending requests can be cancelled by tag; only an accepted
            // wish closes the screen.
            OkGo.<String>post("https://api.server.example/btgyh/mvwish/addWish")
                    .headers("token",token)
                    .tag(this)
                    .params("wishName",wishTitle)
                    .params("wishDesc",wishDesc)
                    .params("wishStory",story)
                    .params("userId",userId)
                    .params("loveType",wishCategary)
                    .addFileParams("files",imageList)
                    .execute(new StringCallback() {
                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                        }
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Parses the body into a map; comparing with "1000".equals means a
                            // missing responseCode falls into the else branch and shows the
                            // server's message.
                            HashMap<String, Object> map = JSON.parseObject(response.body(), HashMap.class);
                            if ("1000".equals(map.get("responseCode"))) {
                                Toast.makeText(SendWashActivity.this, "成功", Toast.LENGTH_SHORT).show();
                                // Only an accepted wish closes the screen; any other code leaves
                                // the form filled so the user can retry.
                                finish();
                            } else {
                                Toast.makeText(SendWashActivity.this, (String) map.get("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // A network or HTTP failure only shows a toast; the form and picked
                            // pictures stay as they are.
                            Toast.makeText(SendWashActivity.this, "网络开小差了！", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    /**
     * 选择图片
     */
    private void selectPic(int maxTotal) {
        // Delegates the selector setup to PictureSelectorConfig with maxTotal as the picture
        // limit.
        PictureSelectorConfig.initMultiConfig(this, maxTotal);
    }
    /**
     * 添加图片到适配器
     */
    private void refreshAdapter(List<LocalMedia> picList) {
        for (LocalMedia localMedia : picList) {
            // Only compressed items are taken; an item without a compressed path is dropped and
            // never reaches the grid or the upload.
            if(localMedia.isCompressed()){
                String path = localMedia.getCompressPath();  //压缩后的图片路径
                // The path and its File are appended in the same step, which keeps mPicList and
                // imageList index-aligned; the adapter is notified so the grid redraws with the
                // new picture.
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
