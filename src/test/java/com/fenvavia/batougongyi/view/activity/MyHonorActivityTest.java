/*
 * Checks that the honour screen loads the user's detail URL into its WebView and that the served
 * page shows the user's name but not the password. It then grants the requested permissions and
 * shares, checking that the send intent names the account in its subject and text.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyHonorActivityTest {

    @Test
    public void honourPageIsMadeFromTheUsersRowWithoutThePassword() throws Exception {
        JSONObject user = Login.as("honor8");
        // userName is changed before the screen is built, so the served page must reflect the new
        // name.
        user.put("userName", "孙八");
        Activity honor = Robolectric.buildActivity(MyHonorActivity.class).setup().get();
        String url = shadowOf((WebView) honor.findViewById(R.id.honor_web)).getLastLoadedUrl();
        // The URL is passed as the assertion message so a failure shows what was loaded.
        assertTrue(url, url.endsWith("/app/mvuser/detail?userId=" + user.getString("userId")));
        String page = RegisterActivityTest.page(url, "text/html");
        assertTrue(page, page.contains("孙八"));
        assertFalse(page, page.contains(Login.PASSWORD));

        // the first visit asks for the share permissions; once answered, sharing still names whose honour it is
        ShadowActivity.PermissionsRequest asked = shadowOf(honor).getLastRequestedPermission();
        // A zero-filled int array reports every permission as PERMISSION_GRANTED, which is 0.
        honor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        honor.findViewById(R.id.my_honor_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, so the send
        // intent is unwrapped before its extras are read.
        Intent send = shadowOf(honor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject names the account honor8, not the userName set above.
        assertEquals("honor8的荣誉", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("点击查看honor8的荣誉"));
    }
}
