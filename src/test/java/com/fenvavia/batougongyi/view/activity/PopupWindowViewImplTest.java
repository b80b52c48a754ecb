/*
 * Tests WeChat login through the popup on the login screen, with the platform's user info supplied
 * via UMShareAPI.setPlatformInfo. Without that info a tap starts nothing. With it, the app makes a
 * user row holding the openid and opens WeChatCompleteActivity. Finishing that form logs the user
 * in and opens MainActivity. A later WeChat login for the same openid goes straight to
 * MainActivity. The @After method resets the info so that later tests start without it.
 */
package com.fenvavia.batougongyi.view.activity;

import static com.fenvavia.batougongyi.view.activity.LoginActivityTest.type;
import static com.fenvavia.batougongyi.view.activity.LoginActivityTest.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.base.MainActivity;
import com.fenvavia.batougongyi.server.Backend;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowViewImplTest {

    @After
    public void signOut() {
        // The platform info is static state, so it is cleared after each test.
        UMShareAPI.setPlatformInfo(null);
    }

    /**
     * Builds a new login screen on each call, opens the WeChat popup, taps its login option and
     * returns the screen so the caller can watch what it starts.
     */
    private static Activity tapWeChatLogin() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_we_chat).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // shown over the login screen's own window
        assertSame(login.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
        // The option inside the popup's content starts the WeChat login.
        popup.getContentView().findViewById(R.id.weichat_login).performClick();
        return login;
    }

    @Test
    public void weChatLoginCompletesANewUserThenLogsItStraightIn() throws Exception {
        Backend backend = Backend.start();
        Activity signedOut = tapWeChatLogin();
        // With no platform info, running the posted work must start no screen and leave isLogin
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(signedOut).peekNextStartedActivity());
        assertFalse(signedOut.getSharedPreferences("isLogin", 0).getBoolean("isLogin", false));

        Map<String, String> info = new HashMap<>();
        info.put("openid", "wx-openid-8");
        info.put("unionid", "wx-union-8");
        info.put("name", "微信用户八");
        info.put("unionGender", "男");
        UMShareAPI.setPlatformInfo(info);
        Activity login = tapWeChatLogin();
        waitForNext(login);
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertEquals(WeChatCompleteActivity.class.getName(), next.getComponent().getClassName());
        // row is the store's own user row, so the registration fields saved later are read from
        // it.
        JSONObject row = LoginActivityTest.userWith("openid", "wx-openid-8");
        // The completion screen gets the new row's id as an int extra, with 0 when the extra is
        // absent.
        assertEquals(row.getIntValue("userId"), next.getIntExtra("userId", 0));

        Activity complete = Screen.next(login);
        // Both fields are filled from the network, so the form is only filled in once they show
        // text.
        LoginActivityTest.waitForText(complete, R.id.we_chat_complete_user_lb, R.id.we_chat_complete_user_zzmm);
        type(complete, R.id.we_chat_complete_name, "赵八");
        // a 19x mobile number is as valid as a 13x one
        type(complete, R.id.we_chat_complete_phone, "19912345678");
        type(complete, R.id.we_chat_complete_id_card, "150203199001011234");
        type(complete, R.id.we_chat_complete_detailed_address, "钢铁大街8号");
        complete.findViewById(R.id.we_chat_complete_address_selector).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        complete.findViewById(R.id.we_chat_complete_bt_register).performClick();
        waitForNext(complete);
        // Registration ends in MainActivity, logged in, with name, phone and the chosen area plus
        // detail saved on the row.
        assertEquals(MainActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        assertTrue(complete.getSharedPreferences("isLogin", 0).getBoolean("isLogin", false));
        assertEquals("赵八", row.getString("userName"));
        assertEquals("19912345678", row.getString("phonenumber"));
        assertEquals("内蒙古-包头市-昆都仑区-钢铁大街8号", row.getString("defaultAddress"));

        // commit writes at once, so the next login starts logged out while the store row with its
        // openid stays.
        complete.getSharedPreferences("isLogin", 0).edit().clear().commit();
        Activity again = tapWeChatLogin();
        waitForNext(again);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.getSharedPreferences("isLogin", 0).getBoolean("isLogin", false));
        // The second login stores the same userId as the row made by the first one.
        assertEquals(row.getString("userId"), again.getSharedPreferences("userInfo", 0).getString("userId", ""));
    }
}
