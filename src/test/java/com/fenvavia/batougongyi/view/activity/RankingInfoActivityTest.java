/*
 * Checks a user's ranking detail list. Three items are published for the user with stateIds 22, 21
 * and 10, and the list must show finished wishes first, then finished donations, with the user's
 * nickname and region. The wish at 21 must stay out. Tapping rows 1 and 3 opens the wish and
 * donation details, and the wish's share dialog builds a chooser whose text starts with the wish
 * name and description.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RankingInfoActivityTest {

    @Test
    public void aUsersFinishedItemsOpenTheirDetailAndShare() throws Exception {
        JSONObject user = Login.as("rank_info");
        // The states are written onto the returned rows before the screen is built. The checks
        // rely on those rows being the ones the Backend serves.
        WCDRInfoActivityTest.publish("wish", user, "助学心愿").put("stateId", 22);
        WCDRInfoActivityTest.publish("wish", user, "未完心愿").put("stateId", 21);
        JSONObject donation = WCDRInfoActivityTest.publish("donation", user, "棉被捐赠").fluentPut("stateId", 10);

        Activity info = Robolectric.buildActivity(RankingInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RankingInfoActivity.class).putExtra("userId", user.getString("userId")))
                .setup().get();
        ListView list = (ListView) info.findViewById(R.id.ranking_list_info_list_view);
        // Both item names must be on screen before the order checks run.
        Idle.until("both lists", () -> Screen.texts(list).contains("助学心愿") && Screen.texts(list).contains("棉被捐赠"));
        String shown = Screen.texts(list);
        assertTrue(shown, shown.startsWith("已完成心愿\n") && shown.indexOf("助学心愿") < shown.indexOf("已完成捐赠"));
        assertTrue(shown, shown.contains(user.getString("nickname")) && shown.contains("内蒙古-包头市-青山区"));
        assertFalse(shown, shown.contains("未完心愿"));

        // Row 0 is the finished-wish header, so row 1 is the only wish. Row 2 is the donation
        // header and row 3 the donation.
        list.performItemClick(null, 1, 1);
        Activity wish = Screen.next(info);
        assertEquals("心愿详情", ((TextView) wish.findViewById(R.id.rank_list_item_info_title)).getText().toString());
        wish.findViewById(R.id.rank_list_item_info_share).performClick();
        // Item 0 of the share dialog starts a chooser. Idling lets its intent be queued before it
        // is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shared = shadowOf(wish).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("助学心愿\n助学心愿，九成新\n"));

        list.performItemClick(null, 3, 3);
        Activity detail = Screen.next(info);
        assertEquals("捐赠详情", ((TextView) detail.findViewById(R.id.rank_list_item_info_title)).getText().toString());
        // The donation detail must get the donation's id as its donationId extra.
        assertEquals(donation.getString("donationId"), detail.getIntent().getStringExtra("donationId"));
    }
}
