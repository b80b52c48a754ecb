/*
 * Test helpers that work directly on the Backend "users" table. addUser appends a full row with a
 * fixed password and a derived id and phone number. as() finds or creates the row for an account,
 * types its account and password into a freshly built LoginActivity, taps commit, and waits for
 * the app's own login flag.
 */
package com.fenvavia.batougongyi;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.server.Backend;
import com.fenvavia.batougongyi.view.activity.LoginActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Logs a user in as the app does: an account that registration left in the store, typed into the login screen. */
public class Login {
    /**
     * Every row addUser creates gets this password. as() types the stored value, so rows seeded
     * with another password still log in.
     */
    public static final String PASSWORD = "secret1";

    /** A registered account in the store, not logged in; a null userName is a profile that was not completed. */
    public static JSONObject addUser(String account, String userName) throws Exception {
        JSONArray users = Backend.start().table("users");
        // The new userId is the largest stored id plus one, so an empty table starts at 1.
        int id = 0;
        for (Object o : users) {
            id = Math.max(id, ((JSONObject) o).getIntValue("userId"));
        }
        JSONObject user = new JSONObject(true).fluentPut("userId", id + 1).fluentPut("account", account)
                .fluentPut("password", PASSWORD).fluentPut("nickname", account).fluentPut("userName", userName)
                .fluentPut("phonenumber", "1380000" + String.format("%04d", id + 1))
                .fluentPut("gender", "男").fluentPut("userCard", "").fluentPut("userAvatar", "/btgyh/upload/placeholder.png")
                .fluentPut("defaultAddress", "内蒙古-包头市-青山区").fluentPut("zzMM", "群众").fluentPut("uClass", "学生")
                .fluentPut("userLevel", 1).fluentPut("useLevelImg", "/btgyh/upload/placeholder.png")
                .fluentPut("userDesignation", "爱心新人").fluentPut("userAge", "").fluentPut("userUseableIntegration", 0);
        users.add(user);
        return user;
    }

    /** The stored user row, after the login screen has logged it in. */
    public static JSONObject as(String account) throws Exception {
        Backend backend = Backend.start();
        JSONObject user = null;
        for (Object o : backend.table("users")) {
            // The loop does not break, so if two rows share the account, the last one is used.
            if (account.equals(((JSONObject) o).getString("account"))) {
                user = (JSONObject) o;
            }
        }
        if (user == null) {
            // An unknown account is created with its userName set, that is, with a completed
            // profile.
            user = addUser(account, account);
        }
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clears the whole isLogin preferences file, so the wait below cannot pass on a flag left
        // over from an earlier login.
        login.getSharedPreferences("isLogin", 0).edit().clear().commit();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(user.getString("password"));
        login.findViewById(R.id.login_commit).performClick();
        // The app setting isLogin to true is the only signal waited for. The row returned is the
        // one read before the login, not a fresh copy.
        Idle.until("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getSharedPreferences("isLogin", 0).getBoolean("isLogin", false);
            }
        });
        return user;
    }
}
