/*
 * Walks through registration from the login screen. The agreement dialog's page is fetched over
 * HTTP to check its content. Step one creates a user row with account, phone and password and
 * passes its userId on. Step two fills the profile and a region, then returns to login, where the
 * saved name shows after logging in. A second register screen reuses the phone under a new account
 * and must be refused without adding a user. page is package-visible for other tests.
 */
package com.fenvavia.batougongyi.view.activity;

import static com.fenvavia.batougongyi.view.activity.LoginActivityTest.type;
import static com.fenvavia.batougongyi.view.activity.LoginActivityTest.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /** The page the stand-in serves at a URL the app loads in a WebView (asked over http). */
    static String page(String url, String contentType) throws Exception {
        // The scheme is switched to http before connecting, and the content type is checked before
        // the body is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceFirst("^https:", "http:")).openConnection();
        assertTrue(connection.getContentType(), connection.getContentType().startsWith(contentType));
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes Scanner return the whole body as one token; an empty body
            // makes next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * The password and its confirmation match, so only the account and phone vary between calls.
     */
    private static void fillStepOne(Activity register, String account, String phone) {
        type(register, R.id.nick_name, account);
        type(register, R.id.input_number, phone);
        type(register, R.id.input_pwd, "newpass8");
        type(register, R.id.confirm_pwd, "newpass8");
        register.findViewById(R.id.register_commit).performClick();
    }

    @Test
    public void registrationInTwoStepsThenLogin() throws Exception {
        Backend backend = Backend.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        Activity register = Screen.next(login);

        register.findViewById(R.id.bt_xieyi).performClick();
        WebView agreement = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.xieyi_web_view);
        String url = shadowOf(agreement).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/btgyh/mvuser/regist"));
        assertTrue(page(url, "text/html").contains("注册协议"));

        // The phone is 1390000 plus the users count padded to four digits, e.g. 37 users give
        // 13900000037, so it changes as the table grows.
        String phone = "1390000" + String.format("%04d", backend.table("users").size());
        fillStepOne(register, "reg8", phone);
        waitForNext(register);
        JSONObject row = LoginActivityTest.userWith("account", "reg8");
        assertEquals(phone, row.getString("phonenumber"));
        assertEquals("newpass8", row.getString("password"));
        // userName stays null until step two.
        assertNull(row.getString("userName"));
        // peek leaves the intent queued, so Screen.next can still open step two.
        Intent toNext = shadowOf(register).peekNextStartedActivity();
        assertEquals(row.getString("userId"), toNext.getStringExtra("userId"));

        Activity next = Screen.next(register);
        // Step two is only filled once those two views have text.
        LoginActivityTest.waitForText(next, R.id.register_next_user_lb, R.id.register_next_user_zzmm);
        type(next, R.id.register_next_name, "钱八");
        type(next, R.id.register_next_id_card, "15020319900101123X");
        type(next, R.id.register_next_detailed_address, "阿尔丁大街1号");
        next.findViewById(R.id.register_next_sex_woman).performClick();
        next.findViewById(R.id.register_next_address_selector).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next.findViewById(R.id.register_next_bt_register).performClick();
        waitForNext(next);
        // The checks rely on row being the table's live object, so step two's update shows here
        // without a new lookup.
        assertEquals("钱八", row.getString("userName"));
        assertEquals("女", row.getString("gender"));
        assertEquals("在职职工", row.getString("uClass"));
        assertEquals("中共党员", row.getString("zzMM"));
        assertEquals("内蒙古-包头市-昆都仑区-阿尔丁大街1号", row.getString("defaultAddress"));

        assertEquals(LoginActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        Login.as("reg8");
        // After logging in, the userInfo preferences carry the name set in step two.
        assertEquals("钱八", next.getSharedPreferences("userInfo", 0).getString("userName", ""));

        int users = backend.table("users").size();
        // A fresh register screen with a new account but the same phone must get the
        // already-registered reply.
        fillStepOne(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "reg8b", phone);
        Idle.toast("该用户已注册");
        assertEquals(users, backend.table("users").size());
    }
}
