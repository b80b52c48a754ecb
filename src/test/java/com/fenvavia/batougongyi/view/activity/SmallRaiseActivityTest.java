/*
 * Robolectric tests drive the small-raise screens from the main screen and check them against the
 * test Backend's "crowds" table. openRaises launches the main activity, taps into the raises list
 * and returns it once rows are loaded. The first test checks row order, row text, the top or
 * finished mark, the banner and a finished raise's detail page. fillRaiseForm opens the start form
 * from that list, fills it, picks a time and one picture, and submits. The other two tests check
 * that a logged-in submit stores a row that then shows in the list, and that a logged-out submit
 * is refused with a toast and no new row.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;
import com.fenvavia.batougongyi.start.StartApp;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallRaiseActivityTest {

    /**
     * Each call launches the main screen again and returns the raises activity only once its list
     * has rows, so callers can read rows without waiting themselves.
     */
    static Activity openRaises() throws Exception {
        Activity main = StartApp.launchMain();
        main.findViewById(R.id.xwzc).performClick();
        final Activity raises = Screen.next(main);
        final ListView list = (ListView) raises.findViewById(R.id.small_raise_lv);
        // Polls until the adapter exists and holds at least one row; reading it right after the
        // screen opens could hit a null adapter or an empty list.
        Idle.until("the raises", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return raises;
    }

    @Test
    public void listShowsPinnedThenNewestWithDoneOnesMarkedAndOpensTheirDetail() throws Exception {
        JSONArray crowds = Backend.start().table("crowds");
        Activity raises = openRaises();
        ListView list = (ListView) raises.findViewById(R.id.small_raise_lv);
        // The list shows at most 10 rows: 25 stored crowds give 10 rows, 4 give 4.
        assertEquals(Math.min(10, crowds.size()), list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Row 0 must be crowds[0], and every later row i is counted back from the end of the
            // table, so with 12 crowds rows 1, 2 and 3 map to indices 11, 10 and 9.
            JSONObject crowd = crowds.getJSONObject(i == 0 ? 0 : crowds.size() - i);
            // The target is read as a Float and concatenated, so a stored 3000 is expected as
            // "3000.0" in the row text.
            assertEquals(crowd.getString("crowdName") + "\n" + "已筹：\n" + crowd.getString("crowdHave") + "\n 元\n目标：\n"
                    + crowd.getFloat("crowdTarget") + "\n 元\n", Screen.texts(row));
            View mark = row.findViewById(R.id.small_raise_lv_item_is_top);
            // The test treats crowdState 49 as a finished raise.
            boolean done = crowd.getIntValue("crowdState") == 49;
            // The mark shows for a pinned row (isTop 1) or a finished one, and otherwise is
            // INVISIBLE rather than GONE.
            assertEquals(crowd.getIntValue("isTop") == 1 || done ? View.VISIBLE : View.INVISIBLE, mark.getVisibility());
            // Only a finished, unpinned row must carry the finished drawable; the background of a
            // pinned row is not checked.
            if (done && crowd.getIntValue("isTop") == 0) {
                assertEquals(raises.getResources().getDrawable(R.drawable.finished).getConstantState(),
                        mark.getBackground().getConstantState());
            }
        }

        // the rows on screen, made from recycled views, carry the same marks as fresh ones
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Constant states are compared because two inflations give different Drawable objects
            // that share one constant state when they come from the same resource.
            assertEquals(list.getAdapter().getView(i, null, list).findViewById(R.id.small_raise_lv_item_is_top).getBackground().getConstantState(),
                    list.getChildAt(i).findViewById(R.id.small_raise_lv_item_is_top).getBackground().getConstantState());
        }

        // the banner shows the pinned raises and opens the one tapped
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) raises.findViewById(R.id.small_raise_banner)).getChildAt(0);
        // The banner must hold exactly one page, and tapping it must start a screen whose crowdId
        // extra is the first crowd's id.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals(crowds.getJSONObject(0).getIntValue("crowdId"), shadowOf(raises).getNextStartedActivity().getIntExtra("crowdId", 0));

        // a done raise's detail page: its own text, and no button to help
        int last = list.getAdapter().getCount() - 1;
        // With last = count - 1 and the order checked above, the last row is crowds[size - last];
        // for example, 10 rows out of 12 crowds give last 9 and table index 3.
        JSONObject done = crowds.getJSONObject(crowds.size() - last);
        // A null view is enough because performItemClick only hands the position and id to the
        // list's item click listener.
        list.performItemClick(null, last, last);
        Activity detail = Screen.next(raises);
        String url = shadowOf((WebView) detail.findViewById(R.id.raise_info_web_view)).getLastLoadedUrl();
        // The host part is not fixed here, so only the path and the crowdId query are compared.
        assertTrue(url, url.endsWith("/btgyh/mvcrowd/detail?crowdId=" + done.getIntValue("crowdId")));
        // Fetches the loaded URL over real HTTP with a blocking OkHttp call; the page body must
        // contain the raise's name and its text.
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page, page.contains(done.getString("crowdName")) && page.contains(done.getString("crowdText")));
        // A finished raise's detail hides the submit button but keeps its layout space.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.raise_info_submit).getVisibility());
    }

    /**
     * Expects the raises list activity from openRaises, submits the form and returns it without
     * waiting for the reply, which is left to the caller.
     */
    static Activity fillRaiseForm(Activity raises, String name) throws Exception {
        raises.findViewById(R.id.small_raise_submit).performClick();
        Activity form = Screen.next(raises);
        ((EditText) form.findViewById(R.id.initiated_raise_title)).setText(name);
        ((EditText) form.findViewById(R.id.initiated_raise_money)).setText("3000");
        ((EditText) form.findViewById(R.id.initiated_raise_content)).setText("社区独居老人过冬的棉衣和取暖费");
        // The time field opens two dialogs in turn; each positive button is pressed and the main
        // looper idled so that the next dialog is posted before the loop reads the latest one.
        form.findViewById(R.id.initiated_raise_st_select).performClick();
        for (int picker = 0; picker < 2; picker++) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The chosen time text must be 16 characters long; the start test later expects the stored
        // crowdTime to be this text plus ":00".
        assertEquals(16, ((TextView) form.findViewById(R.id.initiated_raise_st_text)).getText().length());

        // Lets queued main-thread work run so the picture grid has children before its first cell
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView cells = (AbsListView) form.findViewById(R.id.initiated_raise_gridView);
        // Clicking cell 0 starts picking; after Screen.pickPictures supplies one picture, the grid
        // adapter must count 2 cells.
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Screen.pickPictures(form, 1);
        assertEquals(2, cells.getAdapter().getCount());
        form.findViewById(R.id.initiated_raise_submit).performClick();
        return form;
    }

    @Test
    public void startingARaiseStoresItAndListsIt() throws Exception {
        final Backend backend = Backend.start();
        JSONObject user = Login.as("raiser13");
        // The row count taken before the submit gives the index at which the new row must appear.
        final int before = backend.table("crowds").size();
        final Activity form = fillRaiseForm(openRaises(), "冬日暖心棉衣");
        Idle.until("the raise stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold at once: exactly one more row and the latest toast equal to the
                // success text.
                return backend.table("crowds").size() == before + 1 && "众筹发起成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The new row is appended at index before; for example, 12 existing rows put it at index
        // 12.
        JSONObject crowd = backend.table("crowds").getJSONObject(before);
        assertEquals(user.get("userId"), crowd.get("userId"));
        assertEquals("社区独居老人过冬的棉衣和取暖费", crowd.getString("crowdText"));
        assertEquals(3000f, crowd.getFloatValue("crowdTarget"), 0);
        assertEquals(((TextView) form.findViewById(R.id.initiated_raise_st_text)).getText() + ":00", crowd.getString("crowdTime"));
        // crowdPics must be a single upload path of digits ending in .png, so the picked picture
        // was uploaded and its path stored.
        assertTrue(crowd.getString("crowdPics").matches("/btgyh/upload/\\d+\\.png"));

        ListView list = (ListView) openRaises().findViewById(R.id.small_raise_lv);
        // In a freshly opened list the new raise is row 1, right after row 0, because the rows
        // after the first run from the end of the table.
        assertTrue(Screen.texts(list.getAdapter().getView(1, null, list)).startsWith("冬日暖心棉衣\n"));
    }

    @Test
    public void loggedOutRaiseIsRefusedWithTheReplysMessage() throws Exception {
        final Backend backend = Backend.start();
        int before = backend.table("crowds").size();
        fillRaiseForm(openRaises(), "未登录的众筹");
        Idle.toast("请先登录后再发起众筹");
        // Without Login.as the refusal toast must appear and the table must keep its earlier size.
        assertEquals(before, backend.table("crowds").size());
    }
}
