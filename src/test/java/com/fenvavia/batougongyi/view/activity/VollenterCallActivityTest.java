/*
 * Checks the volunteer call list and its sign-up flow against the Backend "projects" and "signups"
 * tables. The test derives the expected calls from the projects table and compares each row's
 * shown count with the counted signups. It then opens the call that is one sign-up short of full
 * and drives its info screen through login, a sign-up, a repeated sign-up, and a second user
 * hitting the limit. have waits for the list and reads each row's count, and signups counts a
 * project's signup rows. A last reload of the list must show that call's count one higher.
 */
package com.fenvavia.batougongyi.view.activity;

import static com.fenvavia.batougongyi.view.activity.ProjectListInfoActivityTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.server.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VollenterCallActivityTest {

    @Test
    public void callsShowHaveAndNeedAndSigningUpFillsACall() throws Exception {
        Backend backend = Backend.start();
        final List<JSONObject> calls = new ArrayList<>();
        int top = 0;
        for (Object o : backend.table("projects")) {
            JSONObject row = (JSONObject) o;
            // Only volunteer projects in state 15 or 18 are listed; add(0, ...) leaves calls in
            // reverse table order, so projects A, B and C become C, B, A, and the list is expected
            // to show them in that order.
            if (row.getBooleanValue("volunteer") && (row.getIntValue("stateId") == 15 || row.getIntValue("stateId") == 18)) {
                calls.add(0, row);
                // top sums isTop over the listed calls, and the banner must have that many pages.
                top += row.getIntValue("isTop");
            }
        }
        // setup() takes the activity through create, start and resume, so the list begins loading.
        Activity list = Robolectric.buildActivity(VollenterCallActivity.class).setup().get();
        List<String> have = have(list, calls.size());
        assertEquals(top, ((ViewPager) ((ViewGroup) list.findViewById(R.id.volunteer_call_banner)).getChildAt(0)).getAdapter().getCount());
        // the call that one more volunteer fills
        int last = -1;
        for (int i = 0; i < calls.size(); i++) {
            // Each row's count text must equal the number of signup rows for that project.
            assertEquals(String.valueOf(signups(backend, calls.get(i))), have.get(i));
            // last keeps the highest index whose projectNeed minus signups is exactly 1; for
            // example, a need of 5 with 4 signups qualifies, and a call that does not qualify
            // keeps the previous value.
            last = calls.get(i).getIntValue("projectNeed") - signups(backend, calls.get(i)) == 1 ? i : last;
        }
        // The test depends on the table holding at least one call that is one short of full.
        assertTrue(last >= 0);

        ((ListView) list.findViewById(R.id.volunteer_call_lv)).performItemClick(null, last, last);
        // Robolectric only records the started intent, so the test builds the info screen from
        // that intent itself.
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<VolunteerCallInfoActivity> controller =
                Robolectric.buildActivity(VolunteerCallInfoActivity.class, intent).setup();
        Activity info = controller.get();
        // not logged in, sign-up opens the login screen; back from it logged in, the user signs up
        info.findViewById(R.id.volunteer_call_info_sign_in).performClick();
        // Logged out, the sign-in button starts the login screen instead of signing up.
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // Pausing and stopping before Login.as and restarting after it takes the screen through
        // the lifecycle of coming back from the login screen.
        controller.pause().stop();
        Login.as("volunteer1");
        controller.restart().resume();
        // The first tap by volunteer1 must succeed, and the second tap by the same user must be
        // refused as a duplicate.
        for (String reply : new String[]{"报名成功！", "您已报名该项目，请勿重复报名"}) {
            info.findViewById(R.id.volunteer_call_info_sign_in).performClick();
            confirm();
            Idle.toast(reply);
        }
        Login.as("volunteer2");
        // A fresh info screen is built for volunteer2 so no state of the first one carries over;
        // the call is now full, so this sign-up must be refused.
        info = Robolectric.buildActivity(VolunteerCallInfoActivity.class, intent).setup().get();
        info.findViewById(R.id.volunteer_call_info_sign_in).performClick();
        confirm();
        Idle.toast("报名人数已满");

        List<String> now = have(Robolectric.buildActivity(VollenterCallActivity.class).setup().get(), calls.size());
        // Only one sign-up succeeded in total, so the count at index last must rise by exactly
        // one.
        assertEquals(String.valueOf(Integer.parseInt(have.get(last)) + 1), now.get(last));
    }

    /**
     * Counts signup rows whose projectId string equals the call's projectId, giving 0 when there
     * are none.
     */
    private static int signups(Backend backend, JSONObject call) {
        int have = 0;
        for (Object o : backend.table("signups")) {
            have += ((JSONObject) o).getString("projectId").equals(call.getString("projectId")) ? 1 : 0;
        }
        return have;
    }

    // the have counts the call list shows, once it shows every call
    private static List<String> have(Activity activity, final int calls) throws Exception {
        final ListView lv = (ListView) activity.findViewById(R.id.volunteer_call_lv);
        // Waits for an exact count rather than at least one row, so a partly loaded list is never
        // read.
        Idle.until("the calls", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() == calls;
            }
        });
        List<String> have = new ArrayList<>();
        for (int i = 0; i < calls; i++) {
            // getView with a null convertView builds a fresh row for each index, so rows off
            // screen are read too.
            have.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.volunteer_call_lv_item_have)).getText().toString());
        }
        return have;
    }
}
