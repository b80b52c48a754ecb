/*
 * Tests the sign-in tab. Its date label must show today, and its calendar must mark exactly the
 * days inside the Backend's "activityDays" ranges. When logged in, a tap on today must add one
 * "signins" row and a 每日签到 score and put a mark under the cell. A repeat tap, or any tap while
 * logged out, must add nothing. The day helper finds calendar cells by their text, so every check
 * relies on each day of the month being a TextView whose text is its number.
 */
package com.fenvavia.batougongyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.server.Backend;
import com.fenvavia.batougongyi.start.StartApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingInFragmentTest {
    /**
     * Read once when the class loads, so every test compares against the day the class was loaded.
     */
    private static final int TODAY = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    private static Activity openSignTab() throws Exception {
        Activity main = StartApp.launchMain();
        main.findViewById(R.id.main_tab_sign).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The calendar's cell of a day of this month. */
    private static TextView day(View view, int day) {
        // A TextView matches only when its whole text equals the number, so searching for 1 skips
        // a cell showing "10". The search is depth-first in child order and returns the first
        // match, or null when none is found.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(String.valueOf(day)) ? (TextView) view : null;
        }
        // The instanceof check is part of the loop condition, so a view that is neither a TextView
        // nor a ViewGroup skips the loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = day(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tappingTodaySignsInOnceMarksItAndAddsPoints() throws Exception {
        final Backend backend = Backend.start();
        JSONObject user = Login.as("signer13");
        // The user's points before signing in, read from the record returned by Login.as.
        int points = user.getIntValue("userUseableIntegration");
        Activity main = openSignTab();
        final View calendar = main.findViewById(R.id.sign_calendar);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()),
                ((TextView) main.findViewById(R.id.sign_date_text)).getText().toString());

        // the activity days are marked
        final JSONArray ranges = backend.table("activityDays");
        Idle.until("the activity days", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first range's start cell getting a background is taken as the sign that the
                // activity days have been applied. This needs at least one range in the table.
                return day(calendar, ranges.getJSONObject(0).getIntValue("start")).getBackground() != null;
            }
        });
        // For every day in the current month (getActualMaximum), a day has a background exactly
        // when some range covers it. For example, with one range from 5 to 8, days 5 to 8 must
        // have a background and all other days none.
        for (int d = 1; d <= Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            boolean activity = false;
            for (Object o : ranges) {
                activity |= d >= ((JSONObject) o).getIntValue("start") && d <= ((JSONObject) o).getIntValue("end");
            }
            assertEquals("day " + d, activity, day(calendar, d).getBackground() != null);
        }

        final JSONArray signins = backend.table("signins");
        final int before = signins.size();
        TextView today = day(calendar, TODAY);
        today.performClick();
        Idle.toast("签到成功");
        assertEquals(before + 1, signins.size());
        // The new row is appended at index before, so that index holds the signed-in user's row,
        // dated with today's yyyy-MM-dd.
        assertEquals(user.get("userId"), signins.getJSONObject(before).get("userId"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), signins.getJSONObject(before).getString("signDate"));
        JSONArray scores = backend.table("scores");
        assertEquals("每日签到", scores.getJSONObject(scores.size() - 1).getString("scoreName"));
        // The newest score's points must have been added to the record returned by Login.as. The
        // test relies on that record being updated in place.
        assertEquals(points + scores.getJSONObject(scores.size() - 1).getIntValue("score"), user.getIntValue("userUseableIntegration"));
        // Index 3 of getCompoundDrawables is the bottom drawable, which marks today as signed.
        assertNotNull(today.getCompoundDrawables()[3]);

        today.performClick();
        Idle.toast("今天已经签到过了");
        assertEquals(before + 1, signins.size());
    }

    @Test
    public void loggedOutTheCalendarShowsAndATapSignsNothingIn() throws Exception {
        int before = Backend.start().table("signins").size();
        View calendar = openSignTab().findViewById(R.id.sign_calendar);
        TextView today = day(calendar, TODAY);
        today.performClick();
        // Sleeping real time before idling the main looper gives any background request and its
        // callback time to run. Only then can the unchanged count show that nothing was stored.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, Backend.start().table("signins").size());
        // Without a login, today's cell must get no bottom mark.
        assertNull(today.getCompoundDrawables()[3]);
    }
}
