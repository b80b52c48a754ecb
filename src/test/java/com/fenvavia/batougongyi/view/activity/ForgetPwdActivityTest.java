/*
 * Robolectric test of resetting a password with a texted code and then logging in with it. It goes
 * from the login screen to the forget-password screen. It requests a code and reads the code from
 * the backend's smsCodes table. A wrong code must leave the password unchanged. The right code
 * must set the new password and close the screen. The same login screen then logs in with the new
 * password.
 */
package com.fenvavia.batougongyi.view.activity;

import static com.fenvavia.batougongyi.view.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    @Test
    public void resetWithTheTextedCodeThenLoginWithTheNewPassword() throws Exception {
        final Backend backend = Backend.start();
        // A fresh user is added so the phone number and starting password are known; the password
        // starts as Login.PASSWORD.
        final JSONObject user = Login.addUser("zhaoliu", "赵六");
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_pwd).performClick();
        final Activity forget = Screen.next(login);

        type(forget, R.id.forget_pwd_phone, user.getString("phonenumber"));
        forget.findViewById(R.id.forget_pwd_get_yzm_bt).performClick();
        final JSONObject[] sms = new JSONObject[1];
        // Waits for two things: a code stored for this phone number, and the button showing its
        // countdown text.
        Idle.until("the texted code and the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans the whole table each time and keeps the last row matching the phone
                // number.
                for (Object o : backend.table("smsCodes")) {
                    if (user.getString("phonenumber").equals(((JSONObject) o).getString("userPhone"))) {
                        sms[0] = (JSONObject) o;
                    }
                }
                return sms[0] != null && ((Button) forget.findViewById(R.id.forget_pwd_get_yzm_bt)).getText().toString().contains("秒后重新获取");
            }
        });
        String code = sms[0].getString("code");

        type(forget, R.id.forget_pwd_new_pwd, "reset88");
        // Picks a code that is sure to differ from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        type(forget, R.id.forget_pwd_yzm, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.forget_pwd_submit).performClick();
        Idle.toast("验证码错误");
        assertEquals(Login.PASSWORD, user.getString("password"));

        type(forget, R.id.forget_pwd_yzm, code);
        forget.findViewById(R.id.forget_pwd_submit).performClick();
        Idle.toast("重置密码成功！");
        // The forget screen finishes after a successful reset, which leaves the login screen from
        // earlier in front again.
        assertTrue(forget.isFinishing());
        assertEquals("reset88", user.getString("password"));

        type(login, R.id.login_account, "zhaoliu");
        type(login, R.id.login_pwd, "reset88");
        login.findViewById(R.id.login_commit).performClick();
        // Login is confirmed through the boolean "isLogin" in the shared preferences file of the
        // same name, which the screen sets once login succeeds.
        Idle.until("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getSharedPreferences("isLogin", 0).getBoolean("isLogin", false);
            }
        });
    }
}
