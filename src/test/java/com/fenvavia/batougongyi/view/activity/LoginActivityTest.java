/*
 * Drives the login screen under Robolectric against the in-process Backend store, checking what a
 * successful login writes to SharedPreferences and which errors the screen reports. The public
 * static helpers type, waitForNext, waitForText and userWith are also used by
 * PopupWindowViewImplTest. waitForNext and waitForText poll through Idle.until instead of assuming
 * that a server reply has already arrived. The first test goes from the main screen's me tab to
 * login and back home, then checks that the person centre is filled from the stored row. The
 * second test covers empty fields, a wrong password, an unknown account and a row with no
 * userName.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;
import com.fenvavia.batougongyi.start.StartApp;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Replaces the whole text of the field. Throws ClassCastException if the id is not an
     * EditText, and NullPointerException if the id is not in the layout.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Holds the test until the activity has started another one. The peek leaves the intent in
     * place, so a later getNextStartedActivity or Screen.next call still sees it.
     */
    public static void waitForNext(final Activity from) throws Exception {
        Idle.until("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
    }

    /** Waits until the network has filled these text views. */
    public static void waitForText(final Activity activity, final int... ids) throws Exception {
        Idle.until("the loaded texts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first empty view ends the check with false, so every listed view must have
                // text. With no ids, the condition holds at once.
                for (int id : ids) {
                    if (((TextView) activity.findViewById(id)).getText().length() == 0) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The user row the app created in the store. */
    public static JSONObject userWith(String key, String value) throws Exception {
        // Scans the whole users table without stopping at a match, so the last matching row wins.
        // The method returns null when no row matches.
        JSONObject row = null;
        for (Object o : Backend.start().table("users")) {
            // Calling equals on value means a row that lacks the key never matches. A null value
            // throws NullPointerException.
            if (value.equals(((JSONObject) o).getString(key))) {
                row = (JSONObject) o;
            }
        }
        return row;
    }

    @Test
    public void loginFromTheMeTabStoresTheUserAndFillsThePersonCentre() throws Exception {
        // fluentPut returns the same row, so these fields go into the stored user. The screen
        // later shows them: nickname as the name, 42 as the points and level 3 as the three-star
        // background.
        JSONObject user = Login.addUser("zhangsan", "张三").fluentPut("nickname", "小zhangsan")
                .fluentPut("userUseableIntegration", 42).fluentPut("userLevel", 3);
        Activity main = StartApp.launchMain();
        main.findViewById(R.id.main_tab_me).performClick();
        // Screen.next gives the activity that the tab click started, which must be the login
        // screen because the test has not logged in yet.
        final Activity login = Screen.next(main);
        assertTrue(login instanceof LoginActivity);

        type(login, R.id.login_account, "zhangsan");
        type(login, R.id.login_pwd, Login.PASSWORD);
        login.findViewById(R.id.login_commit).performClick();
        // The preferences are only checked after the next screen starts, because login finishes on
        // the server reply.
        waitForNext(login);
        assertTrue(login.getSharedPreferences("isLogin", 0).getBoolean("isLogin", false));
        assertEquals(user.getString("userId"), login.getSharedPreferences("userInfo", 0).getString("userId", ""));
        assertEquals("张三", login.getSharedPreferences("userInfo", 0).getString("userName", ""));

        Activity home = Screen.next(login);
        StartApp.home(home);
        home.findViewById(R.id.main_tab_me).performClick();
        // The name view may not exist until the me tab's content is built, so the poll allows for
        // null.
        final Activity shown = home;
        Idle.until("the nickname", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) shown.findViewById(R.id.person_center_name);
                return name != null && name.getText().toString().equals("小zhangsan");
            }
        });
        // The userUseableIntegration value of 42 set above is shown as the text "42".
        assertEquals("42", ((TextView) home.findViewById(R.id.person_useable_jf_number)).getText().toString());
        // userLevel 3 must give the three_star drawable. The shadow reports the resource the
        // background was created from.
        assertEquals(R.drawable.three_star,
                shadowOf(home.findViewById(R.id.person_center_stars).getBackground()).getCreatedFromResId());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheReplyOnErrors() throws Exception {
        // The lisi row has a userName. The wangwu row is made with a null name, and a login with
        // it leads to RegisterNextActivity instead of logging in.
        Login.addUser("lisi", "李四");
        JSONObject unfinished = Login.addUser("wangwu", null);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.login_account, "lisi");
        // No password has been typed yet, so the screen refuses before any request and the toast
        // can be read at once.
        login.findViewById(R.id.login_commit).performClick();
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_pwd, "wrong");
        login.findViewById(R.id.login_commit).performClick();
        // This refusal comes from a server reply, so Idle.toast waits for it. The account is still
        // lisi and the password is "wrong".
        Idle.toast("密码错误");
        // The password stays "wrong". Only the account changes, to one with no row.
        type(login, R.id.login_account, "nobody");
        login.findViewById(R.id.login_commit).performClick();
        Idle.toast("用户不存在");
        // Neither refused attempt may set isLogin.
        assertFalse(login.getSharedPreferences("isLogin", 0).getBoolean("isLogin", false));

        type(login, R.id.login_account, "wangwu");
        type(login, R.id.login_pwd, Login.PASSWORD);
        login.findViewById(R.id.login_commit).performClick();
        waitForNext(login);
        // getNextStartedActivity consumes the intent that waitForNext only peeked at.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterNextActivity.class.getName(), next.getComponent().getClassName());
        // The registration screen receives the wangwu row's userId as a string extra, and the user
        // stays logged out.
        assertEquals(unfinished.getString("userId"), next.getStringExtra("userId"));
        assertFalse(login.getSharedPreferences("isLogin", 0).getBoolean("isLogin", false));
    }
}
