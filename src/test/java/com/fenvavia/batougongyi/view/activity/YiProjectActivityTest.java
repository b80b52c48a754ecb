/*
 * Drives the project list screen against the test backend. It predicts from the projects table
 * which rows the list shows and checks each row's title and ended mark. It then stops and restarts
 * the screen and checks the list again. Last, it follows the first banner page into a project's
 * detail screen and on to sign-up. The expected list is shared with the polling callbacks, which
 * compare the adapter's count against it.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YiProjectActivityTest {

    @Test
    public void listShowsOpenAndEndedProjectsAndBannerOpensTheTappedProject() throws Exception {
        Backend backend = Backend.start();
        Login.as("bannerfan");
        // Only non-volunteer projects with stateId 15 or 18 are expected. Inserting each at index
        // 0 reverses table order, so table rows A, B, C that pass the filter must show as C, B, A.
        final List<JSONObject> shown = new ArrayList<>();
        for (Object o : backend.table("projects")) {
            JSONObject row = (JSONObject) o;
            if (!row.getBooleanValue("volunteer") && (row.getIntValue("stateId") == 15 || row.getIntValue("stateId") == 18)) {
                shown.add(0, row);
            }
        }
        ActivityController<YiProjectActivity> controller = Robolectric.buildActivity(YiProjectActivity.class).setup();
        YiProjectActivity activity = controller.get();
        final ListView lv = (ListView) activity.findViewById(R.id.yi_project_lv);
        Idle.until("the project list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checking the count as well as the adapter keeps waiting if the adapter is set
                // before it holds every expected row.
                return lv.getAdapter() != null && lv.getAdapter().getCount() == shown.size();
            }
        });
        for (int i = 0; i < shown.size(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(shown.get(i).getString("projectName"),
                    ((TextView) row.findViewById(R.id.yi_project_lv_item_title)).getText().toString());
            // The ended mark must be visible exactly on the rows whose stateId is 18, and hidden
            // on the rest.
            assertEquals(shown.get(i).getIntValue("stateId") == 18,
                    row.findViewById(R.id.yi_pro_is_end).getVisibility() == View.VISIBLE);
        }

        // back on the list from another screen: no row left that the emptied list no longer holds, then the reloaded list
        controller.pause().stop();
        controller.restart().resume();
        // Idling the main looper for 50 ms lets work posted by the resume run. The child-count
        // check then sees the list as it stands before the reload is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(lv.getChildCount() <= lv.getAdapter().getCount());
        Idle.until("the project list again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter().getCount() == shown.size();
            }
        });

        // The pager is the first child of the banner view, and it gets children only once banner
        // data arrives, hence the wait.
        final ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.yi_project_banner)).getChildAt(0);
        Idle.until("the banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getChildCount() > 0;
            }
        });
        pager.getChildAt(0).performClick();
        Activity info = Screen.next(activity);
        Intent intent = info.getIntent();
        JSONObject project = null;
        // The project is matched by the id the detail intent carries. If no row matches, project
        // stays null and the next assert throws NullPointerException.
        for (Object o : backend.table("projects")) {
            if (((JSONObject) o).getString("projectId").equals(intent.getStringExtra("projectId"))) {
                project = (JSONObject) o;
            }
        }
        assertEquals(1, project.getIntValue("isTop"));
        // Each listed field must reach the detail screen as a string extra equal to the table's
        // value.
        for (String field : new String[]{"stateId", "startTime", "endTime", "projectName", "projcetAddress"}) {
            assertEquals(project.getString(field), intent.getStringExtra(field));
        }
        info.findViewById(R.id.yi_project_list_info_submit).performClick();
        ProjectListInfoActivityTest.confirm();
        assertEquals(ProjectSignInfoActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
