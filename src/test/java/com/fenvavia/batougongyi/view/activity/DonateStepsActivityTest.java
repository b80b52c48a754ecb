/*
 * Robolectric tests for the step-donation screen, which receives today's step count as the "steps"
 * intent extra and lists donation projects from the test backend. The helper open builds the
 * screen and waits for the first project to be filled in. The helper tap clicks a project and then
 * a button on the dialog it raises. The helper records counts a user's rows in the backend's
 * stepRecords table. One test covers the project detail page, a successful donation and its
 * points, a second donation on the same day, and a donation of zero steps.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DonateStepsActivityTest {

    /**
     * Builds, creates and resumes the screen with the given step count, then waits until the first
     * project row shows text, because the projects arrive after setup.
     */
    private static Activity open(int steps) throws Exception {
        final Activity donate = Robolectric.buildActivity(DonateStepsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DonateStepsActivity.class).putExtra("steps", steps)).setup().get();
        Idle.until("the step projects", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) donate.findViewById(R.id.love_donate_step_lv_item_into1)).getText().length() > 0;
            }
        });
        return donate;
    }

    // taps a project and a button of its dialog
    private static void tap(Activity donate, int project, int button) {
        // The dialog read on the next line is the one this click raised; without this click the
        // latest dialog could be an older one.
        donate.findViewById(project).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs work posted to the main looper by the button handler, so the effects of the dialog
        // can be checked right after this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Counts the rows in stepRecords whose userId equals this user's; 0 means the user has no
     * donations.
     */
    private static int records(JSONObject user) throws Exception {
        int n = 0;
        for (Object o : Backend.start().table("stepRecords")) {
            n += user.get("userId").equals(((JSONObject) o).get("userId")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void donatingStepsAddsThemToTheProjectOncePerDay() throws Exception {
        JSONObject user = Login.as("stepdonor");
        Backend backend = Backend.start();
        Activity donate = open(4321);
        // The test expects the first row of the backend's steps table to be the first project on
        // screen.
        JSONObject project = backend.table("steps").getJSONObject(0);
        assertEquals(project.getString("stepName"),
                ((TextView) donate.findViewById(R.id.love_donate_step_lv_item_into1)).getText().toString());

        // The neutral button opens the project's detail page instead of donating.
        tap(donate, R.id.love_donate_step_lv_item_into1, DialogInterface.BUTTON_NEUTRAL);
        Activity detail = Screen.next(donate);
        String url = shadowOf((WebView) detail.findViewById(R.id.donate_steps_info_web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/btgyh/mvstep/detail?stepId=" + project.get("stepId")));

        // Reads the points before donating; the same JSON object is read again later, so the test
        // relies on it showing the updated balance.
        int points = user.getIntValue("userUseableIntegration");
        tap(donate, R.id.love_donate_step_lv_item_into1, DialogInterface.BUTTON_POSITIVE);
        Idle.toast("捐步成功，感谢您的爱心！");
        // Takes the last row, which relies on the donation being appended to the end of the table.
        JSONObject record = backend.table("stepRecords").getJSONObject(backend.table("stepRecords").size() - 1);
        assertEquals(user.get("userId"), record.get("userId"));
        assertEquals(project.get("stepId"), record.get("stepId"));
        assertEquals(4321, record.getIntValue("steps"));
        // A donation of 4321 steps is expected to add 4 points.
        assertEquals(points + 4, user.getIntValue("userUseableIntegration"));

        // a second donation the same day, and a donation with no steps, are refused
        donate.findViewById(R.id.love_donate_step_random).performClick();
        // Only the already-donated-today toast is checked, and one stored record shows the refused
        // tap stored nothing.
        Idle.toast("今日已捐步，明天再来吧！");
        assertEquals(1, records(user));
        JSONObject idle = Login.as("stepidle");
        // A second user opens the screen with 0 steps and tries the second project; no record may
        // be written for that user.
        tap(open(0), R.id.love_donate_step_lv_item_into2, DialogInterface.BUTTON_POSITIVE);
        Idle.toast("今日还没有步数，走一走再来捐吧！");
        assertEquals(0, records(idle));
    }
}
