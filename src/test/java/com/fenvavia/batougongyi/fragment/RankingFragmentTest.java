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
import com.fenvavia.batougongyi.server.Backend;
import com.fenvavia.batougongyi.start.StartApp;
import com.fenvavia.batougongyi.view.activity.RankingInfoActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

    @Test
    public void monthAndYearListsRankThePointsEarnedInThatPeriod() throws Exception {
        Backend backend = Backend.start();
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int year = Integer.parseInt(month.substring(0, 4));
        JSONObject a = user(backend, "榜首甲"), b = user(backend, "次席乙"), c = user(backend, "年初丙");
        score(backend, a, 5000, "get", month + "-01 09:00:00");
        score(backend, a, 900, "pay", month + "-01 10:00:00");
        score(backend, b, 3000, "get", month + "-01 09:00:00");
        score(backend, b, 9000, "get", (year - 1) + "-12-31 09:00:00");
        score(backend, c, 4000, "get", year + "-01-01 09:00:00");

        Activity main = StartApp.launchMain();
        main.findViewById(R.id.main_tab_ranking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.ranking_lv);
        Idle.until("the month list", () -> Screen.texts(list).contains("次席乙"));
        String shown = Screen.texts(list);
        assertTrue(shown, shown.contains("榜首甲\n5000") && shown.indexOf("榜首甲") < shown.indexOf("次席乙"));
        assertTrue(shown, shown.contains("次席乙\n3000"));
        assertEquals(month.endsWith("-01"), shown.contains("年初丙"));

        main.findViewById(R.id.ranking_year_bt).performClick();
        Idle.until("the year list", () -> Screen.texts(list).contains("年初丙"));
        shown = Screen.texts(list);
        assertTrue(shown, shown.indexOf("榜首甲\n5000") < shown.indexOf("年初丙\n4000")
                && shown.indexOf("年初丙") < shown.indexOf("次席乙\n3000"));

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
        assertFalse(shown.contains("null"));
    }

    private static JSONObject user(Backend backend, String nickname) {
        JSONObject user = new JSONObject(true).fluentPut("userId", backend.table("users").size() + 1)
                .fluentPut("account", "rank" + nickname).fluentPut("nickname", nickname)
                .fluentPut("userAvatar", "/btgyh/upload/placeholder.png");
        backend.table("users").add(user);
        return user;
    }

    private static void score(Backend backend, JSONObject user, int points, String type, String time) {
        backend.table("scores").add(new JSONObject(true).fluentPut("scoreId", backend.table("scores").size() + 1)
                .fluentPut("userId", user.get("userId")).fluentPut("score", points).fluentPut("scoreType", type)
                .fluentPut("scoreName", "每日签到").fluentPut("scoreTime", time));
    }
}
