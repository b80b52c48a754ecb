/*
 * Shows the signed-in user's profile settings and sends each edit to its own screen or request.
 * onCreate reads the login flag, token and version code and binds the views. onStart re-reads the
 * cached profile from the "userInfo" preferences and fills the views, so values written there
 * while another screen was in front appear on return. An avatar change goes through
 * PictureSelectorConfig, and its result comes back through onActivityResult and refreshAdapter
 * into uploadImage. A successful upload refreshes the avatar, caches its new path and shows the
 * server message through the handler. Logging out stores a false login flag and returns to
 * MainActivity.
 */
package com.fenvavia.batougongyi.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.base.MainActivity;
import com.fenvavia.batougongyi.utils.APKVersionCodeUtils;
import com.fenvavia.batougongyi.utils.PictureSelectorConfig;
import com.fenvavia.batougongyi.utils.UpdateUtil;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private CircleImageView userIcon;
    private LinearLayout nickNameLl;
    private TextView nickName;
    private TextView userName;
    private TextView idCard;
    private TextView zzmm;
    /**
     * Profile values cached in the "userInfo" preferences, reloaded on every onStart and shown by
     * initEvent.
     */
    private String phonenumber;
    private String token;
    private String userId;
    private String cacheUserName;
    private String cacheNickname;
    private String zzMM;
    private String uClass;
    private String userCard;

    //是否登录
    private boolean isLogin;

    private RelativeLayout changeUserImage;
    private LinearLayout passWord;
    private LinearLayout phongLl;
    private TextView userPhone;
    private TextView logOut;
    private RelativeLayout checkAndUp;
    private TextView lb;
    /**
     * Installed version code, handed to UpdateUtil when the user asks for an update check.
     */
    private int version_id;
    /**
     * Server-relative avatar path; it is appended to the server base URL before Glide loads it.
     */
    private String userAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The login flag lives in its own preferences file under the same key and reads as false
        // until something stores it.
        SharedPreferences isLoginShared = getSharedPreferences("isLogin", MODE_PRIVATE);
        isLogin = isLoginShared.getBoolean("isLogin", false);

        SharedPreferences tokenPreferences = getSharedPreferences("token", MODE_PRIVATE);
        // Sent as the "token" header on the avatar upload.
        token = tokenPreferences.getString("token", "");

        version_id = APKVersionCodeUtils.getVersionCode(SettingActivity.this);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reading here instead of in onCreate refreshes the shown profile each time the screen
        // becomes visible again.
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        cacheNickname = userInfo.getString("nickname", "");
        phonenumber = userInfo.getString("phonenumber", "");
        userCard = userInfo.getString("userCard", "");
        userId = userInfo.getString("userId", "");
        cacheUserName = userInfo.getString("userName", "");
        zzMM = userInfo.getString("zzMM", "");
        uClass = userInfo.getString("uClass", "");
        userAvatar = userInfo.getString("userAvatar", "");

        // Runs on every onStart; setting a click listener again replaces the previous one, so
        // repeated calls register nothing twice.
        initEvent();
        version_id = APKVersionCodeUtils.getVersionCode(SettingActivity.this);
    }

    private void initView() {
        ScrollView scrollView = findViewById(R.id.setting_scroll_view);
        scrollView.isSmoothScrollingEnabled();
        // Starts the settings page scrolled to the top.
        scrollView.smoothScrollTo(0, 0);
        back = findViewById(R.id.setting_back);
        userIcon = findViewById(R.id.setting_user_icon);
        nickNameLl = findViewById(R.id.setting_nick_name_ll);
        nickName = findViewById(R.id.setting_nick_name);
        userName = findViewById(R.id.setting_name);
        idCard = findViewById(R.id.setting_id_card);
        zzmm = findViewById(R.id.setting_user_zzmm);
        lb = findViewById(R.id.setting_lb);
        changeUserImage = findViewById(R.id.setting_change_user_icon);
        passWord = findViewById(R.id.setting_password);
        phongLl = findViewById(R.id.setting_phone_ll);
        userPhone = findViewById(R.id.setting_user_phone);
        logOut = findViewById(R.id.setting_logout);
        checkAndUp = findViewById(R.id.setting_check_update);
    }

    private void initEvent() {
        back.setOnClickListener(this);
        nickNameLl.setOnClickListener(this);
        passWord.setOnClickListener(this);
        phongLl.setOnClickListener(this);
        logOut.setOnClickListener(this);
        changeUserImage.setOnClickListener(this);
        checkAndUp.setOnClickListener(this);
        nickName.setText(cacheNickname);
        userName.setText(cacheUserName);
        zzmm.setText(zzMM);
        idCard.setText(userCard);
        lb.setText(uClass);
        userPhone.setText(phonenumber);
        // Glide loads the image asynchronously into the circular view.
        Glide.with(this).load("https://www.app-server.example" + userAvatar).into(userIcon);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_change_user_icon:
                // The picked image is delivered later to onActivityResult under
                // PictureConfig.CHOOSE_REQUEST.
                selectPic(1);
                break;
            case R.id.setting_nick_name_ll:
                startActivity(new Intent(this, ModifyNickNameActivity.class));
                break;
            case R.id.setting_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.setting_phone_ll:
                startActivity(new Intent(this, ModifyPhoneActivity.class));
                break;
            case R.id.setting_check_update:
                // Passes the current version code with the "check" mode; initVersion then carries
                // out the check.
                UpdateUtil updateUtil = new UpdateUtil(SettingActivity.this, version_id, "check");
                updateUtil.initVersion();
                break;
            //退出登录
            case R.id.setting_logout:
                // commit writes synchronously, so the false flag is on disk before MainActivity is
                // started.
                isLogin = false;
                SharedPreferences isLoginShared = getSharedPreferences("isLogin", MODE_PRIVATE);
                SharedPreferences.Editor editor = isLoginShared.edit();
                editor.putBoolean("isLogin", isLogin);
                editor.commit();
                Toast.makeText(SettingActivity.this, "注销登录成功！", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(SettingActivity.this, MainActivity.class));
                // Removes this screen so the back button does not return to the logged-out
                // settings.
                finish();
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread;
     * message code 1000 shows the text in msg.obj as a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    Toast.makeText(SettingActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Image to upload; refreshAdapter sets it right before each call to uploadImage, which reads
     * it.
     */
    private File file;

    private void uploadImage() {
        try {
            // Multipart post of userId and the file under "files", with the token as a header;
            // tag(this) groups the request under this activity so OkGo can cancel it by tag.
            OkGo.<String>post("https://www.app-server.example/btgyh/mvuser/updateUser").tag(this).params("userId", userId).headers("token", token).params("files", file).execute(new StringCallback() {
                @Override
                public void onSuccess(final Response<String> response) {
                    // Taken from the shared Message pool; it is sent only when the server reports
                    // success.
                    Message message = Message.obtain();
                    if (response.isSuccessful()) {
                        String body = response.body();
                        // The body is read as a flat map; a responseCode of "1000" means success
                        // and any other code gives the user no feedback.
                        HashMap<String, Object> stringObjectHashMap = JSON.parseObject(body, HashMap.class);
                        String responseCode = (String) stringObjectHashMap.get("responseCode");
                        final String responseMsg = (String) stringObjectHashMap.get("message");
                        if (responseCode.equals("1000")) {
                            final String userPic = (String) stringObjectHashMap.get("userPic");
                            // Shows the returned server-relative picture path right away, posted
                            // to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(SettingActivity.this).load("https://www.app-server.example" + userPic).into(userIcon);
                                }
                            });
                            SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = userInfo.edit();
                            // Caching the new path makes the next onStart load the same avatar.
                            editor.putString("userAvatar", userPic);
                            editor.commit();
                            // what 1000 matches the handler case that shows responseMsg as a
                            // toast.
                            message.what = 1000;
                            message.obj = responseMsg;
                            handler.sendMessage(message);
                        }
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    private ArrayList<File> imageList = new ArrayList<>();

    private void selectPic(int maxTotal) {
        PictureSelectorConfig.initMultiConfig(this, 1);

    }

    /**
     * Collects every compressed path from each selection, across selections; it is never cleared.
     */
    private ArrayList<String> mPicList = new ArrayList<>();

    /**
     * Only compressed entries are uploaded, and each one starts its own request. With two
     * compressed images, file is set and uploadImage is called twice, once per path.
     */
    private void refreshAdapter(List<LocalMedia> picList) {
        for (LocalMedia localMedia : picList) {
            //被压缩后的图片路径
            if (localMedia.isCompressed()) {
                String compressPath = localMedia.getCompressPath();
                mPicList.add(compressPath);
                file = new File(compressPath);
                uploadImage();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    refreshAdapter(selectList);

                    break;
            }
        }

    }
}
