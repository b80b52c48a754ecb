/*
 * Robolectric test for the screen that lists the logged-in user's past goods exchanges. It appends
 * three rows to the backend's buyLogs table. One row belongs to another user, id -1, and must not
 * be shown. It then checks the row count and each row's text in order, newest first.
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
public class ExChangeActivityTest {

    @Test
    public void showsTheUsersExchangesNewestFirst() throws Exception {
        JSONObject user = Login.as("exchanger");
        JSONArray logs = Backend.start().table("buyLogs");
        Object[][] rows = {{user.get("userId"), "爱心水杯", 200}, {-1, "别人的水杯", 200}, {user.get("userId"), "爱心书包", 300}};
        for (Object[] r : rows) {
            // buyId, the date's day digit and buyKey all come from logs.size()+1 read before each
            // add. On an empty table the rows get days 01, 02 and 03, which the expected texts
            // rely on.
            logs.add(new JSONObject().fluentPut("buyId", logs.size() + 1).fluentPut("userId", r[0]).fluentPut("goodsName", r[1])
                    .fluentPut("buyScore", r[2]).fluentPut("buyTime", "2024-03-0" + (logs.size() + 1) + " 10:00:00")
                    .fluentPut("buyKey", "2024030" + (logs.size() + 1)));
        }
        Activity exchange = Robolectric.buildActivity(ExChangeActivity.class).setup().get();
        final ListView list = (ListView) exchange.findViewById(R.id.person_exchange_lv);
        // The list adapter is filled in after setup, so the test waits for at least one row before
        // counting.
        Idle.until("the exchanges", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        // Each row reads goods name, negated score, the code label, buyKey and buyTime. The third
        // log, dated 03, comes first.
        assertEquals("爱心书包\n-300\n兑换码：\n20240303\n2024-03-03 10:00:00\n", Screen.texts(list.getAdapter().getView(0, null, list)));
        assertEquals("爱心水杯\n-200\n兑换码：\n20240301\n2024-03-01 10:00:00\n", Screen.texts(list.getAdapter().getView(1, null, list)));
    }
}
