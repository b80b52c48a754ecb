/*
 * Robolectric test of the points history screen and its tabs. It appends four score rows to the
 * backend, three for the logged-in user and one for user -1. It then checks the rows shown on each
 * tab, newest first. The first view shows all three rows, the jfcx_get tab only the "get" rows,
 * and the jfcx_used tab only the "pay" row.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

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
public class JfCxActivityTest {

    /**
     * Waits until the list holds exactly the given number of rows, then joins the texts of each
     * row view. The exact count lets the test tell a reloaded tab from the previous one.
     */
    private static String shown(final ListView list, final int rows) throws Exception {
        Idle.until(rows + " score rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            out.append(Screen.texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    @Test
    public void eachTabShowsTheUsersMatchingScoreRowsNewestFirst() throws Exception {
        JSONObject user = Login.as("pointholder");
        JSONArray scores = Backend.start().table("scores");
        Object[][] rows = {{user.get("userId"), 5, "get", "每日签到"}, {user.get("userId"), 200, "pay", "兑换爱心水杯"},
                {user.get("userId"), 4, "get", "爱心捐步"}, {-1, 9, "get", "别人的签到"}};
        for (int i = 0; i < rows.length; i++) {
            Object[] r = rows[i];
            // scoreTime uses day i+1, so the rows are dated the 1st to the 4th in table order,
            // whatever rows the table already held.
            scores.add(new JSONObject().fluentPut("scoreId", scores.size() + 1).fluentPut("userId", r[0]).fluentPut("score", r[1])
                    .fluentPut("scoreType", r[2]).fluentPut("scoreName", r[3]).fluentPut("scoreTime", "2024-03-0" + (i + 1) + " 09:00:00"));
        }
        Activity jf = Robolectric.buildActivity(JfCxActivity.class).setup().get();
        ListView list = (ListView) jf.findViewById(R.id.jfcx_lv);

        // "pay" rows show a minus sign and "get" rows a plus sign; the 4 points from step donation
        // on the 3rd come first.
        assertEquals("爱心捐步\n2024-03-03 09:00:00\n+4\n兑换爱心水杯\n2024-03-02 09:00:00\n-200\n每日签到\n2024-03-01 09:00:00\n+5\n",
                shown(list, 3));
        jf.findViewById(R.id.jfcx_get).performClick();
        assertEquals("爱心捐步\n2024-03-03 09:00:00\n+4\n每日签到\n2024-03-01 09:00:00\n+5\n", shown(list, 2));
        jf.findViewById(R.id.jfcx_used).performClick();
        assertEquals("兑换爱心水杯\n2024-03-02 09:00:00\n-200\n", shown(list, 1));
    }
}
