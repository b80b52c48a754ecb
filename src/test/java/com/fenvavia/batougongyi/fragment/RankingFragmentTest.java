/*
 * Tests the ranking tab against a Backend whose "users" and "scores" tables are filled by the user
 * and score helpers. The month and year lists must rank users by the points they gained in the
 * period. Tapping a row must open RankingInfoActivity for that user. Switching to the year list
 * and pulling down before any list arrives must still end with a filled list. After coming back
 * from a detail, a pull at the bottom must load rows beyond the first ten. All dates are built
 * from the current clock, so each expected list membership is worked out from the same date.
 */
package com.fenvavia.batougongyi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.base.MainActivity;
import com.fenvavia.batougongyi.server.Backend;
import com.fenvavia.batougongyi.start.StartApp;
import com.fenvavia.batougongyi.view.activity.RankingInfoActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

    @Test
    public void monthAndYearListsRankThePointsEarnedInThatPeriod() throws Exception {
        Backend backend = Backend.start();
        // month is today's "yyyy-MM", and year is parsed from its first four characters.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int year = Integer.parseInt(month.substring(0, 4));
        JSONObject a = user(backend, "榜首甲"), b = user(backend, "次席乙"), c = user(backend, "年初丙");
        score(backend, a, 5000, "get", month + "-01 09:00:00");
        score(backend, a, 900, "pay", month + "-01 10:00:00");
        score(backend, b, 3000, "get", month + "-01 09:00:00");
        // b's 9000 points fall on the last day of the previous year, so they count in neither
        // list. a's 900 "pay" row must not lower a's 5000 in the month list.
        score(backend, b, 9000, "get", (year - 1) + "-12-31 09:00:00");
        // c's 4000 points fall on January 1 of this year: they count in the year list, and in the
        // month list only when the current month is January.
        score(backend, c, 4000, "get", year + "-01-01 09:00:00");

        Activity main = StartApp.launchMain();
        main.findViewById(R.id.main_tab_ranking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.ranking_lv);
        // Waiting for the second-placed name, not just any row, means at least two rows are bound
        // before the text is read.
        Idle.until("the month list", () -> Screen.texts(list).contains("次席乙"));
        String shown = Screen.texts(list);
        // Each nickname must appear directly before its points, separated by a newline, and a
        // (5000) must rank above b (3000).
        assertTrue(shown, shown.contains("榜首甲\n5000") && shown.indexOf("榜首甲") < shown.indexOf("次席乙"));
        assertTrue(shown, shown.contains("次席乙\n3000"));
        // In January month ends in "-01", so c's January 1 score is inside the month and c must be
        // listed. In any other month c must be absent.
        assertEquals(month.endsWith("-01"), shown.contains("年初丙"));

        main.findViewById(R.id.ranking_year_bt).performClick();
        Idle.until("the year list", () -> Screen.texts(list).contains("年初丙"));
        shown = Screen.texts(list);
        // The year order must be a 5000, then c 4000, then b 3000. b's 9000 from last year is
        // excluded.
        assertTrue(shown, shown.indexOf("榜首甲\n5000") < shown.indexOf("年初丙\n4000")
                && shown.indexOf("年初丙") < shown.indexOf("次席乙\n3000"));

        // Only the rows currently attached as children are searched. The row whose texts contain
        // c's nickname is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screen.texts(row).contains("年初丙")) {
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Activity info = Screen.next(main);
        assertTrue(info instanceof RankingInfoActivity);
        assertEquals(c.getString("userId"), info.getIntent().getStringExtra("userId"));
        // shown still holds the year list text captured before the click. It must contain no
        // "null" left by a missing field.
        assertFalse(shown.contains("null"));
    }

    @Test
    public void tabsAndPullToRefreshBeforeTheFirstListCame() throws Exception {
        Backend backend = Backend.start();
        JSONObject a = user(backend, "早到丁");
        score(backend, a, 8000, "get", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        Activity main = StartApp.launchMain();
        main.findViewById(R.id.main_tab_ranking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.ranking_lv);
        // the month list is on its way: the user taps 年榜 and pulls the list down before it comes
        main.findViewById(R.id.ranking_year_bt).performClick();
        SmartRefreshLayout refresh = (SmartRefreshLayout) main.findViewById(R.id.ranking_refresh_load);
        // The nested-scroll calls are fed directly to the refresh layout. An unconsumed dy of
        // -2000 is an overscroll past the top, which SmartRefreshLayout treats as a pull to
        // refresh.
        refresh.onStartNestedScroll(list, list, View.SCROLL_AXIS_VERTICAL);
        refresh.onNestedScrollAccepted(list, list, View.SCROLL_AXIS_VERTICAL);
        refresh.onNestedScroll(list, 0, 0, 0, -2000);
        refresh.onStopNestedScroll(list);
        // Passing needs the overlapping month, year and refresh requests to still leave the only
        // user's 8000 points on screen.
        Idle.until("the list", () -> Screen.texts(list).contains("早到丁\n8000"));
    }

    @Test
    public void backFromADetailTheNextPullBringsTheNextPage() throws Exception {
        Backend backend = Backend.start();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Eleven users scoring 1 to 11 points is one more than the first page of ten checked
        // below, so a second page must exist.
        for (int i = 1; i <= 11; i++) {
            score(backend, user(backend, "翻页" + i), i, "get", now);
        }
        StartApp.launchMain();
        // A second MainActivity is built through a controller so the test can drive its lifecycle.
        // The screen returned by StartApp.home is the one that gets tapped.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = StartApp.home(controller.get());
        main.findViewById(R.id.main_tab_ranking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.ranking_lv);
        Idle.until("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        // Tapping the first row opens its detail. Pausing and stopping, then restarting and
        // resuming, mimics leaving for that detail and coming back.
        list.getChildAt(0).performClick();
        controller.pause().stop();
        controller.restart().resume();
        // Scrolling to the last of the ten rows is done first, so that the overscroll below
        // happens at the bottom of the list.
        list.scrollToPosition(9);
        Idle.until("the end of the list", () -> !list.canScrollVertically(1));
        SmartRefreshLayout refresh = (SmartRefreshLayout) main.findViewById(R.id.ranking_refresh_load);
        refresh.onNestedScrollAccepted(list, list, View.SCROLL_AXIS_VERTICAL);
        // A positive unconsumed dy is an overscroll past the bottom, which asks the refresh layout
        // to load more. The wait passes once an eleventh item arrives.
        refresh.onNestedScroll(list, 0, 0, 0, 50);
        Idle.until("the second page", () -> list.getAdapter().getItemCount() > 10);
    }

    private static JSONObject user(Backend backend, String nickname) {
        // new JSONObject(true) keeps insertion order. userId is the table size plus one, so ids
        // stay unique and start at 1 as long as rows are only appended.
        JSONObject user = new JSONObject(true).fluentPut("userId", backend.table("users").size() + 1)
                .fluentPut("account", "rank" + nickname).fluentPut("nickname", nickname)
                .fluentPut("userAvatar", "/btgyh/upload/placeholder.png");
        backend.table("users").add(user);
        return user;
    }

    private static void score(Backend backend, JSONObject user, int points, String type, String time) {
        // scoreId is numbered the same way. Every score row gets the name 每日签到 whatever its type
        // or points.
        backend.table("scores").add(new JSONObject(true).fluentPut("scoreId", backend.table("scores").size() + 1)
                .fluentPut("userId", user.get("userId")).fluentPut("score", points).fluentPut("scoreType", type)
                .fluentPut("scoreName", "每日签到").fluentPut("scoreTime", time));
    }
}
