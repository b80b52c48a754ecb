/*
 * Checks that the "me" tab of the main screen shows the nickname, usable points and level stars of
 * the user record returned by Login.as, and that it writes the designation and points into the
 * "userInfo" shared preferences. The test edits that record before launching. It then empties the
 * queue of started activities, so the final checks see only what happened after the tab was
 * clicked. Those checks require that the push registration failing during idling leaves the tab's
 * badge hidden and starts no other screen.
 */
package com.fenvavia.batougongyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.start.StartApp;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {

    @Test
    public void meTabShowsTheStoredScoreAndSurvivesPushRegistrationFailing() throws Exception {
        JSONObject user = Login.as("pc8");
        // earned since the login
        user.put("nickname", "爱心八号");
        user.put("userUseableIntegration", 120);
        user.put("userLevel", 7);
        user.put("userDesignation", "爱心达人");
        final Activity main = StartApp.launchMain();
        // The empty body is intended: each getNextStartedActivity call takes one queued intent off
        // the queue. Draining them here is what lets the closing assertNull see only the
        // activities started after the click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the login's own start of MainActivity
        }
        main.findViewById(R.id.main_tab_me).performClick();
        // Idle.until polls the callable until it returns true. Matching the edited nickname shows
        // the centre was refreshed from the changed record rather than from values loaded at
        // launch.
        Idle.until("the refreshed person centre", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) main.findViewById(R.id.person_center_name);
                return name != null && name.getText().toString().equals("爱心八号");
            }
        });
        assertEquals("120", ((TextView) main.findViewById(R.id.person_useable_jf_number)).getText().toString());
        // With userLevel set to 7, the stars view's background must have been created from the
        // two_star drawable.
        assertEquals(R.drawable.two_star, shadowOf(main.findViewById(R.id.person_center_stars).getBackground()).getCreatedFromResId());
        // Mode 0 is Context.MODE_PRIVATE. The points are read back as the string "120", so they
        // are expected to be stored as text, not as an int.
        SharedPreferences info = main.getSharedPreferences("userInfo", 0);
        assertEquals("爱心达人", info.getString("userDesignation", ""));
        assertEquals("120", info.getString("userUseableIntegration", ""));

        // the push stand-in's failed registration was delivered while idling: no badge, no crash, no login screen
        assertTrue(main.findViewById(R.id.main_tab_me_dot).getVisibility() != View.VISIBLE);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
