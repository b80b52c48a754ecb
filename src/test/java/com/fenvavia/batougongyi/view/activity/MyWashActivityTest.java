/*
 * Publishes fourteen wishes for one owner and opens that owner's wish list. It checks the total
 * count, a first page of ten rows, and the state label of each changed wish. It then leaves for a
 * wish's detail and returns, and checks that the list reloads its first page instead of adding to
 * what it held.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyWashActivityTest {

    @Test
    public void myWishesShowTheirStatesAndAReturnFromADetailShowsTheFirstPageAgain() throws Exception {
        JSONObject owner = Login.as("wash_owner");
        // 'A' + i for i from 1 to 12 gives the letters B to M. With N and O below, the owner has
        // 14 wishes.
        for (int i = 1; i <= 12; i++) {
            WCDRInfoActivityTest.publish("wish", owner, "心愿" + (char) ('A' + i));
        }
        // put changes the published row: stateId 24 must show as 已过期 and 22 as 已完成, while the
        // untouched rows show 已发布.
        WCDRInfoActivityTest.publish("wish", owner, "心愿N").put("stateId", 24);
        WCDRInfoActivityTest.publish("wish", owner, "心愿O").put("stateId", 22);

        ActivityController<MyWashActivity> controller = Robolectric.buildActivity(MyWashActivity.class).setup();
        Activity wishes = controller.get();
        final ListView lv = (ListView) wishes.findViewById(R.id.my_wash_lv);
        // 心愿O is published last. Waiting for its row means the first page has loaded.
        Idle.until("my wishes", () -> WCDRInfoActivityTest.row(wishes, R.id.my_wash_lv, "心愿O") != null);
        assertEquals("14", ((TextView) wishes.findViewById(R.id.wishes)).getText().toString());
        assertEquals(10, lv.getAdapter().getCount());
        assertTrue(WCDRInfoActivityTest.row(wishes, R.id.my_wash_lv, "心愿O").contains("已完成"));
        assertTrue(WCDRInfoActivityTest.row(wishes, R.id.my_wash_lv, "心愿N").contains("已过期"));
        assertTrue(WCDRInfoActivityTest.row(wishes, R.id.my_wash_lv, "心愿M").contains("已发布"));
        // 心愿B, the earliest published, is not among the ten rows of the first page.
        assertNull(WCDRInfoActivityTest.row(wishes, R.id.my_wash_lv, "心愿B"));

        Activity detail = WCDRInfoActivityTest.tap(wishes, R.id.my_wash_lv, "心愿N");
        // The list screen is paused and stopped while the detail covers it, and the back tap then
        // ends the detail.
        controller.pause().stop();
        detail.findViewById(R.id.wcdr_info_back).performClick();
        // The current adapter is kept so the wait below can tell when a new one replaces it.
        final ListAdapter before = lv.getAdapter();
        controller.restart().resume();
        // Right after resume, the ListView and its adapter must agree on the row count.
        assertEquals("rows the list holds on return", lv.getAdapter().getCount(), lv.getCount());
        // Waits for a new adapter with rows laid out, which is the reload triggered by the return.
        Idle.until("my wishes again", () -> lv.getAdapter() != before && lv.getChildCount() > 0);
        // Still ten rows with 心愿B absent, so the reload began again at the first page.
        assertEquals(10, lv.getAdapter().getCount());
        Idle.until("the newest wish back", () -> WCDRInfoActivityTest.row(wishes, R.id.my_wash_lv, "心愿O") != null);
        assertNull(WCDRInfoActivityTest.row(wishes, R.id.my_wash_lv, "心愿B"));
    }
}
