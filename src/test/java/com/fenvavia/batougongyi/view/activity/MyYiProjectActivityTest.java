/*
 * Checks the owner's project screen against rows added straight to the Backend store. The test
 * adds a project of the user's with stateId 40, which the comment below calls turned down, and a
 * signup tying the user to the first project with stateId 15. Opening the turned-down project
 * offers 删除项目, and confirming removes its row from the projects table. After switching to the
 * sign-up list, the joined project offers 退出活动, and confirming removes the signup row. The tests
 * find rows by object, because the screens change the same arrays that these references point
 * into.
 */
package com.fenvavia.batougongyi.view.activity;

import static com.fenvavia.batougongyi.view.activity.ProjectListInfoActivityTest.confirm;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
public class MyYiProjectActivityTest {

    @Test
    public void deletesARejectedProjectAndLeavesAJoinedOne() throws Exception {
        Backend backend = Backend.start();
        JSONObject user = Login.as("projectowner");
        // an administrator turned down (40) the user's project; the user joined the first open project
        final JSONArray projects = backend.table("projects");
        // new JSONObject(true) keeps keys in insertion order. The keys, projcetAddress among them,
        // are the field names as they stand.
        final JSONObject rejected = new JSONObject(true).fluentPut("projectId", 900).fluentPut("userId", user.get("userId"))
                .fluentPut("projectName", "旧衣回收站").fluentPut("projectDesc", "小区旧衣回收。").fluentPut("projectNeed", "5")
                .fluentPut("projcetAddress", "青山区").fluentPut("startTime", "2025-01-01 09:00").fluentPut("endTime", "2025-01-02 09:00")
                .fluentPut("releaseTime", "2024-12-01 09:00:00").fluentPut("projectPic", "/btgyh/upload/placeholder.png")
                .fluentPut("projectTypeId", 2).fluentPut("isTop", 0).fluentPut("stateId", 40);
        // The row goes into the live table, so the screen's requests return it.
        projects.add(rejected);
        JSONObject joined = null;
        // Takes the first project with stateId 15. If the store holds none, joined stays null and
        // the next statement throws NullPointerException.
        for (Object o : projects) {
            if (joined == null && ((JSONObject) o).getIntValue("stateId") == 15) {
                joined = (JSONObject) o;
            }
        }
        final JSONArray signups = backend.table("signups");
        final JSONObject signup = new JSONObject(true).fluentPut("signupId", 900).fluentPut("userId", user.get("userId"))
                .fluentPut("projectId", joined.get("projectId"));
        signups.add(signup);

        Activity mine = Robolectric.buildActivity(MyYiProjectActivity.class).setup().get();
        ListView lv = (ListView) mine.findViewById(R.id.my_yi_team_lv);
        // open waits until the named project is row 0 and then taps it.
        open(lv, "旧衣回收站");
        Activity info = Screen.next(mine);
        TextView button = (TextView) info.findViewById(R.id.my_yi_project_info_one_bt);
        assertEquals("删除项目", button.getText().toString());
        button.performClick();
        confirm();
        Idle.toast("操作成功！");
        // indexOf returning -1 shows that the row itself was removed from the shared projects
        // array.
        assertEquals(-1, projects.indexOf(rejected));

        // This tab switches the same ListView to the projects the user signed up for, so lv is
        // reused.
        mine.findViewById(R.id.my_yi_team_sign).performClick();
        open(lv, joined.getString("projectName"));
        info = Screen.next(mine);
        button = (TextView) info.findViewById(R.id.my_yi_project_info_one_bt);
        assertEquals("退出活动", button.getText().toString());
        button.performClick();
        confirm();
        // Leaving the activity ends on a server reply, so the test polls for the signup row to
        // leave the table.
        Idle.until("the sign-up removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signups.indexOf(signup) == -1;
            }
        });
    }

    // waits for the list to show the project first, and taps it
    private static void open(final ListView lv, final String name) throws Exception {
        Idle.until(name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the first load. getView with no recycled view builds a
                // fresh row 0, whose texts are then searched, so only the first row is checked.
                return lv.getAdapter() != null && lv.getAdapter().getCount() > 0
                        && Screen.texts(lv.getAdapter().getView(0, null, lv)).contains(name);
            }
        });
        // Taps position 0 with id 0; no row view is passed.
        lv.performItemClick(null, 0, 0);
    }
}
