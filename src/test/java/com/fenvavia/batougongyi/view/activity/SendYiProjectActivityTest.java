/*
 * Publishes a project through its form and follows it into the user's project list. The test first
 * submits an empty form, then fills the text, two dates and a region and submits without a
 * picture. It then adds one picture and submits again, and each submit has its own toast. After
 * the success toast the form closes two seconds later. The stored row is compared with what the
 * form showed, including stateId 14 and an uploaded picture path. Finally, my projects must list
 * the new item, whose detail offers the revoke button.
 */
package com.fenvavia.batougongyi.view.activity;

import static com.fenvavia.batougongyi.view.activity.ProjectListInfoActivityTest.pickImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendYiProjectActivityTest {

    @Test
    public void publishedProjectWaitsInMyProjectsAndCanBeRevoked() throws Exception {
        Backend backend = Backend.start();
        JSONObject user = Login.as("projectmaker");
        Activity send = Robolectric.buildActivity(SendYiProjectActivity.class).setup().get();
        send.findViewById(R.id.send_yi_project_submit).performClick();
        Idle.toast("信息不完善，请完善信息！");

        ((EditText) send.findViewById(R.id.send_yi_project_pro_name)).setText("社区垃圾分类宣传");
        ((EditText) send.findViewById(R.id.send_yi_project_pro_member_count)).setText("8");
        ((EditText) send.findViewById(R.id.send_yi_project_address_edit)).setText("民主路3号");
        ((EditText) send.findViewById(R.id.send_yi_project_content)).setText("入户讲解垃圾分类方法。");
        // days of next year: the pickers reach past the current date
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1, day = 1;
        // Each selector opens a date dialog and then a time dialog, hence two presses; day++ gives
        // March 1 to the start and March 2 to the end.
        for (int id : new int[]{R.id.send_yi_project_start_selector, R.id.send_yi_project_end_selector}) {
            send.findViewById(id).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, Calendar.MARCH, day++);
            press();
            press();
        }
        // Only the date part is checked; the time after the space is whatever the time dialog
        // held.
        assertTrue(((TextView) send.findViewById(R.id.send_yi_project_start_selector)).getText().toString().startsWith(year + "-03-01 "));
        assertTrue(((TextView) send.findViewById(R.id.send_yi_project_end_selector)).getText().toString().startsWith(year + "-03-02 "));
        // The region dialog is accepted with its preselected value, and its text later forms the
        // address prefix.
        send.findViewById(R.id.send_yi_project_address_text).performClick();
        press();
        send.findViewById(R.id.send_yi_project_submit).performClick();
        Idle.toast("至少添加一张照片！");

        JSONArray projects = backend.table("projects");
        int before = projects.size();
        // One picture lets the third submit get past the picture check.
        pickImage(send, (GridView) send.findViewById(R.id.send_yi_project_gridView));
        send.findViewById(R.id.send_yi_project_submit).performClick();
        Idle.toast("项目发布成功！");
        // the form stays responsive under the toast and closes two seconds later
        assertFalse(send.isFinishing());
        // idleFor moves the paused looper clock forward by two seconds, which runs the delayed
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(send.isFinishing());
        JSONObject project = projects.getJSONObject(before);
        assertEquals("社区垃圾分类宣传", project.getString("projectName"));
        assertEquals("8", project.getString("projectNeed"));
        // The stored address is the region text followed directly by the typed street, with no
        // separator.
        assertEquals(((TextView) send.findViewById(R.id.send_yi_project_address_text)).getText() + "民主路3号",
                project.getString("projcetAddress"));
        assertEquals(((TextView) send.findViewById(R.id.send_yi_project_start_selector)).getText(), project.getString("startTime"));
        assertEquals(user.getString("userId"), project.getString("userId"));
        // The new row is expected to be at stateId 14.
        assertEquals(14, project.getIntValue("stateId"));
        assertTrue(project.getString("projectPic").startsWith("/btgyh/upload/"));

        Activity mine = Robolectric.buildActivity(MyYiProjectActivity.class).setup().get();
        final ListView lv = (ListView) mine.findViewById(R.id.my_yi_team_lv);
        Idle.until("my projects", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getView builds row 0 fresh, so the check works before the list lays out. The new
                // project is expected at row 0.
                return lv.getAdapter() != null && Screen.texts(lv.getAdapter().getView(0, null, lv)).contains("社区垃圾分类宣传");
            }
        });
        lv.performItemClick(null, 0, 0);
        TextView revoke = (TextView) Screen.next(mine).findViewById(R.id.my_yi_project_info_one_bt);
        assertEquals(View.VISIBLE, revoke.getVisibility());
        assertEquals("撤销项目", revoke.getText().toString());
    }

    // the positive button of the dialog on top (date, time, region)
    private static void press() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
