/*
 * Robolectric test of the donation history screen. It adds two step records for one user to
 * project 2. It checks the total shown against the sum of every row in stepRecords, formatted with
 * grouping separators. It checks that the single list row combines both records into one step
 * total and a count of 2. It then checks that the banner's first page and the first row each open
 * the right detail screen.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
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
public class HistoryDonateStepsActivityTest {

    @Test
    public void historyShowsTotalInThousandsAndOpensBannerAndRows() throws Exception {
        JSONObject user = Login.as("stephistory");
        Backend backend = Backend.start();
        JSONArray records = backend.table("stepRecords");
        // The values 1230000 and 4567 sum to 1234567, the figure the row must show.
        for (int steps : new int[]{1230000, 4567}) {
            records.add(new JSONObject().fluentPut("recordId", records.size() + 1).fluentPut("stepId", 2)
                    .fluentPut("userId", user.get("userId")).fluentPut("steps", steps).fluentPut("stepTime", "2024-03-01 08:00:00"));
        }
        int all = 0;
        // Sums every row in the table, not only this user's, so rows already in the backend also
        // count toward the expected total.
        for (Object o : records) {
            all += ((JSONObject) o).getIntValue("steps");
        }

        final Activity history = Robolectric.buildActivity(HistoryDonateStepsActivity.class).setup().get();
        final ListView rows = (ListView) history.findViewById(R.id.history_donate_steps_list);
        final TextView total = (TextView) history.findViewById(R.id.history_donate_steps_all_donate);
        Idle.until("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && total.getText().length() > 0;
            }
        });
        // The %,d format uses the default locale's grouping, so 1234567 becomes "1,234,567" in an
        // English locale.
        assertEquals(String.format("%,d", all), total.getText().toString());
        // Both records share stepId 2, so they show as one row.
        assertEquals(1, rows.getAdapter().getCount());
        String row = Screen.texts(rows.getAdapter().getView(0, null, rows));
        assertTrue(row, row.contains("关爱独居老人\n我的捐步：\n1234567\n 步\n捐步次数：\n2\n"));

        // The banner view holds its ViewPager as its first child, and the test clicks that pager's
        // first page.
        ViewPager pages = (ViewPager) ((ViewGroup) history.findViewById(R.id.history_donate_steps_banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        Activity banner = Screen.next(history);
        assertEquals("捐步详情", ((TextView) banner.findViewById(R.id.detail_title)).getText().toString());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = Screen.next(history);
        assertEquals(DonateStepsInfoActivity.class, detail.getClass());
        // Clicking the row must pass the project's id as the "stepId" extra, here 2.
        assertEquals(2, detail.getIntent().getIntExtra("stepId", 0));
    }
}
