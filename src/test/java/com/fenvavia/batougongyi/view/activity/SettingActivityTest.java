/*
 * Robolectric tests of the settings screens, each logging in its own user first. The avatar test
 * answers the gallery pick with a file in the cache directory. It checks the uploaded path lands
 * in the userInfo preferences and the user row, then downloads it to compare bytes. The nickname
 * and phone test first reuses another user's values to get the conflict replies, then sets new
 * ones and checks row and preferences. The password test goes from the me tab to settings, changes
 * the password, logs out, and logs back in with it through the me tab.
 */
package com.fenvavia.batougongyi.view.activity;

import static com.fenvavia.batougongyi.view.activity.LoginActivityTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.start.StartApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void pickedAvatarIsUploadedAndItsPathKept() throws Exception {
        JSONObject user = Login.as("set8a");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_change_user_icon).performClick();
        // The recorded intent is the one receiveResult must answer to reach the screen's result
        // handler.
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        byte[] picture = "a picked avatar".getBytes("UTF-8");
        File file = new File(setting.getCacheDir(), "avatar8.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        // Delivers RESULT_OK with a file Uri as the picked image, the way the picker would.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Idle.toast("头像修改成功");

        String userPic = setting.getSharedPreferences("userInfo", 0).getString("userAvatar", "");
        // The saved path must not be the placeholder path, so a new upload was stored.
        assertNotEquals("/btgyh/upload/placeholder.png", userPic);
        assertEquals(userPic, user.getString("userAvatar"));
        // The kept path is resolved against the server host and fetched. The bytes must equal
        // those written, so the upload kept the file content.
        try (InputStream in = new URL("https://www.app-server.example" + userPic).openStream()) {
            assertArrayEquals(picture, Okio.buffer(Okio.source(in)).readByteArray());
        }
    }

    @Test
    public void nicknameAndPhoneChangeOrShowTheReply() throws Exception {
        // other is logged in first only so a second user holds a nickname and phone that are
        // taken; the later Login.as makes set8b current.
        JSONObject other = Login.as("set8other");
        JSONObject user = Login.as("set8b");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SharedPreferences info = setting.getSharedPreferences("userInfo", 0);

        setting.findViewById(R.id.setting_nick_name_ll).performClick();
        Activity nickname = Screen.next(setting);
        type(nickname, R.id.modify_nick_name_edit_text, other.getString("nickname"));
        nickname.findViewById(R.id.modify_nick_name_submit).performClick();
        Idle.toast("该昵称已被使用");
        // After the conflict reply the row keeps its old nickname.
        assertEquals("set8b", user.getString("nickname"));
        type(nickname, R.id.modify_nick_name_edit_text, "设置八");
        nickname.findViewById(R.id.modify_nick_name_submit).performClick();
        Idle.toast("修改成功");
        assertEquals("设置八", user.getString("nickname"));
        assertEquals("设置八", info.getString("nickname", ""));

        setting.findViewById(R.id.setting_phone_ll).performClick();
        Activity phone = Screen.next(setting);
        type(phone, R.id.modify_phone, other.getString("phonenumber"));
        phone.findViewById(R.id.modify_phone_submit).performClick();
        Idle.toast("该手机号已被绑定");
        type(phone, R.id.modify_phone, "13600008888");
        phone.findViewById(R.id.modify_phone_submit).performClick();
        Idle.toast("修改成功");
        assertEquals("13600008888", user.getString("phonenumber"));
        assertEquals("13600008888", info.getString("phonenumber", ""));
    }

    @Test
    public void newPasswordThenLogoutThenTheMeTabLogsInWithIt() throws Exception {
        JSONObject user = Login.as("set8c");
        // The password flow starts from the main screen, so logout later returns to a home screen
        // with a me tab.
        Activity main = StartApp.launchMain();
        main.findViewById(R.id.main_tab_me).performClick();
        // Idling runs the tab switch before its settings entry is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.person_center_setting).performClick();
        Activity setting = Screen.next(main);

        setting.findViewById(R.id.setting_password).performClick();
        Activity password = Screen.next(setting);
        type(password, R.id.modify_password_new_pwd, "changed8");
        type(password, R.id.modify_password_confirm_pwd, "changed8");
        password.findViewById(R.id.modify_password_submit).performClick();
        Idle.toast("修改成功");
        assertEquals("changed8", user.getString("password"));

        setting.findViewById(R.id.setting_logout).performClick();
        // Logout clears the flag at once; with true as the default, a missing key would also fail
        // this check.
        assertFalse(setting.getSharedPreferences("isLogin", 0).getBoolean("isLogin", true));
        Activity home = Screen.next(setting);
        StartApp.home(home);
        home.findViewById(R.id.main_tab_me).performClick();
        // With the flag cleared, the me tab must open the login screen.
        final Activity login = Screen.next(home);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.login_account, "set8c");
        type(login, R.id.login_pwd, "changed8");
        login.findViewById(R.id.login_commit).performClick();
        // The login counts as done once the isLogin preference turns true; false is the default
        // while the key is absent.
        Idle.until("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getSharedPreferences("isLogin", 0).getBoolean("isLogin", false);
            }
        });
    }
}
