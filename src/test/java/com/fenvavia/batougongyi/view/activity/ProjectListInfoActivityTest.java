/*
 * Drives the project detail screen in Robolectric against the Backend tables. One test picks three
 * projects by stateId and projectTypeId. On the first it checks the page URL and the share text,
 * then signs up through a login round-trip, twice. It fills the application form of the second,
 * with one picture, and finds the submit button hidden on the third. The rows the app writes are
 * read back from the same tables, so checks compare a size or a last row taken before and after a
 * tap. SendYiProjectActivityTest also imports pickImage.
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
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectListInfoActivityTest {

    @Test
    public void shareSignUpTwiceAndApplyOfficiallyAndEndedCannotBeJoined() throws Exception {
        Backend backend = Backend.start();
        // Each pair picks the first non-volunteer row with that state and type. Later steps expect
        // (15, 2) to take a direct sign-up, (15, 1) to open the application form and (18, 1) to
        // hide submit.
        final JSONObject open = project(backend, 15, 2), official = project(backend, 15, 1), ended = project(backend, 18, 1);

        ActivityController<ProjectListInfoActivity> controller =
                Robolectric.buildActivity(ProjectListInfoActivity.class, intent(open)).setup();
        Activity info = controller.get();
        // The detail page is a WebView, and only the URL suffix is checked, so the host does not
        // matter.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.yi_project_list_info_web_view)).getLastLoadedUrl()
                .endsWith("mvproject/detail?projectId=" + open.get("projectId")));
        info.findViewById(R.id.yi_project_list_info_share).performClick();
        // Item 0 of the share list starts a chooser, and the shared text is read from the intent
        // it wraps in EXTRA_INTENT.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("mvproject/detail?projectId=" + open.get("projectId")));

        // not logged in, submit opens the login screen; back from it logged in, the user signs up
        info.findViewById(R.id.yi_project_list_info_submit).performClick();
        // getNextStartedActivity takes the queued intent off the queue, so later Screen.next calls
        // only see intents started after this one.
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // The stop/restart cycle stands for leaving for the login screen and coming back. Login.as
        // must run between the two halves so the resumed screen has a logged-in user.
        controller.pause().stop();
        final JSONObject user = Login.as("projectfan");
        controller.restart().resume();
        final JSONArray signups = backend.table("signups");
        // before is the index the new sign-up row takes, since the checks expect rows to be
        // appended to this live table.
        int before = signups.size();
        signUp(info, "报名成功！");
        JSONObject row = signups.getJSONObject(before);
        assertEquals(user.getString("userId"), row.getString("userId"));
        assertEquals(open.getString("projectId"), row.getString("projectId"));
        // A second tap must get the duplicate reply and leave the table one row longer than
        // before, not two.
        signUp(info, "您已报名该项目，请勿重复报名");
        assertEquals(before + 1, signups.size());

        Activity apply = open(official);
        apply.findViewById(R.id.yi_project_list_info_submit).performClick();
        // The application path asks for confirmation first. confirm taps OK and drains the main
        // looper so the form activity is queued for Screen.next.
        confirm();
        Activity form = Screen.next(apply);
        // fields[i] pairs a stored column name with the text typed into ids[i], so the two arrays
        // must keep the same order.
        String[][] fields = {{"signupPeople", "4"}, {"signupCal", "13912345678"}, {"signupIncome", "1800"},
                {"signupDesc", "家中老人常年患病"}, {"signupAdress", "青山区富强路12号"}};
        int[] ids = {R.id.pro_sign_info_number, R.id.pro_sign_info_phone, R.id.pro_sign_info_earn,
                R.id.pro_sign_info_desc, R.id.pro_sign_info_words};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(fields[i][1]);
        }
        // Exactly one picture is attached, which the files size check below expects.
        pickImage(form, (GridView) form.findViewById(R.id.pro_sign_info_grid_view));
        form.findViewById(R.id.pro_sign_info_conmmit).performClick();
        Idle.toast("申请信息提交成功，等待审核！");
        // The application is the newest append, so it is read as the last row rather than at index
        // before.
        row = signups.getJSONObject(signups.size() - 1);
        assertEquals(official.getString("projectId"), row.getString("projectId"));
        for (String[] field : fields) {
            assertEquals(field[1], row.getString(field[0]));
        }
        assertEquals(1, row.getJSONArray("files").size());

        Activity closed = open(ended);
        // An ended project keeps the button in the layout but INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.yi_project_list_info_submit).getVisibility());
    }

    // a project as the list shows it
    private static JSONObject project(Backend backend, int state, int type) {
        // The first match in table order wins, and rows flagged volunteer are skipped.
        for (Object o : backend.table("projects")) {
            JSONObject row = (JSONObject) o;
            if (!row.getBooleanValue("volunteer") && row.getIntValue("stateId") == state && row.getIntValue("projectTypeId") == type) {
                return row;
            }
        }
        throw new AssertionError("no project in state " + state + " of type " + type);
    }

    // the detail screen with the extras the project list sends
    private static Activity open(JSONObject project) {
        // No controller is kept for these screens, so unlike the first one they cannot be paused
        // or restarted.
        return Robolectric.buildActivity(ProjectListInfoActivity.class, intent(project)).setup().get();
    }

    private static Intent intent(JSONObject project) {
        // Builds the extras as the list sends them: projectTypeId as an Integer, the rest as
        // strings, and the picture path prefixed with a host. Key names such as projcetAddress are
        // used exactly as spelled.
        return new Intent(RuntimeEnvironment.getApplication(), ProjectListInfoActivity.class)
                .putExtra("projectId", project.getString("projectId")).putExtra("stateId", project.getString("stateId"))
                .putExtra("startTime", project.getString("startTime")).putExtra("projectTypeId", project.getInteger("projectTypeId"))
                .putExtra("endTime", project.getString("endTime"))
                .putExtra("projectPic", "https://www.project-server.example" + project.getString("projectPic"))
                .putExtra("projectName", project.getString("projectName"))
                .putExtra("projcetAddress", project.getString("projcetAddress"));
    }

    /**
     * One sign-up attempt: tap submit, accept the confirmation, then wait for the reply toast. The
     * caller chooses which outcome it expects by passing its text.
     */
    private static void signUp(Activity info, String reply) throws Exception {
        info.findViewById(R.id.yi_project_list_info_submit).performClick();
        confirm();
        Idle.toast(reply);
    }

    /**
     * The latest dialog must be a support AlertDialog, or the cast throws. Idling afterwards lets
     * the click's posted work run before the caller goes on.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // taps the grid's add cell and picks one image in the platform picker
    static void pickImage(Activity form, GridView grid) throws Exception {
        // Idling first lets the grid lay out its cells. The add cell is taken to be the last
        // laid-out child.
        shadowOf(Looper.getMainLooper()).idle();
        int add = grid.getChildCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        Screen.pickPictures(form, 1);
    }
}
