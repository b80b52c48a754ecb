/*
 * Robolectric tests cover the wish screen: paging and counts, the category chart, per-state lists,
 * search and category, nearby wishes, publishing, and the detail's share and claim. Most checks go
 * to shared helpers from DonateActivityTest, with the wish table and the wish view ids, and
 * Publish creates wishes before the screen opens. open builds the screen and waits until its list
 * has an adapter and the total count text equals the wish table size, so every test starts from a
 * loaded screen.
 */
package com.fenvavia.batougongyi.view.activity;

import static com.fenvavia.batougongyi.view.activity.DonateActivityTest.assertChart;
import static com.fenvavia.batougongyi.view.activity.DonateActivityTest.assertMatches;
import static com.fenvavia.batougongyi.view.activity.DonateActivityTest.assertNearby;
import static com.fenvavia.batougongyi.view.activity.DonateActivityTest.assertPagesAndCounts;
import static com.fenvavia.batougongyi.view.activity.DonateActivityTest.assertStateLists;
import static com.fenvavia.batougongyi.view.activity.DonateActivityTest.claim;
import static com.fenvavia.batougongyi.view.activity.DonateActivityTest.inStates;
import static com.fenvavia.batougongyi.view.activity.DonateActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WashActivityTest {

    private static WashActivity open() throws Exception {
        final WashActivity wash = Robolectric.buildActivity(WashActivity.class).setup().get();
        final String total = String.valueOf(Backend.start().table("wish").size());
        // The total text must equal the table size as a string, for example "14" for 14 rows.
        Idle.until("the list and counts", () -> ((ListView) wash.findViewById(R.id.wash_rv)).getAdapter() != null
                && text(wash, R.id.wish_all_count_text).equals(total));
        return wash;
    }

    @Test
    public void listAndCountsShowEachPageOnce() throws Exception {
        Login.as("wisher9");
        // Publishes until at least 12 wishes are in state 19, naming each after the current table
        // size so every name differs.
        while (inStates("wish", 19).size() < 12) {
            Publish.item("wish", "小小心愿" + Backend.start().table("wish").size(), 1);
        }
        assertPagesAndCounts(open(), "wish", R.id.wash_rv, R.id.wash_smart_refresh, R.id.wait_to_take, R.id.success_to_take, R.id.finish);
    }

    @Test
    public void chartShowsEachCategoryCount() throws Exception {
        Login.as("wisher9");
        Publish.item("wish", "想要一套画笔", 2);
        WashActivity wash = open();
        wash.findViewById(R.id.wish_all_count).performClick();
        Activity chart = Screen.next(wash);
        assertChart(chart, "wish", R.id.wish_all_count_lb_chart);
        // The chart's total text is the fixed prefix followed by the wish table size.
        assertEquals("心愿总数为:" + Backend.start().table("wish").size(), text(chart, R.id.wish_all_count_text));
    }

    @Test
    public void countButtonsOpenTheWishesInThatStateAndTheirDetail() throws Exception {
        Login.as("wisher9");
        // fluentPut returns the same row, so claimed is the stored wish, now in state 20; the
        // second wish is set to state 22 with put.
        JSONObject claimed = Publish.item("wish", "已领取的书包", 1).fluentPut("stateId", 20);
        Publish.item("wish", "已完成的围巾", 0).put("stateId", 22);
        WashActivity wash = open();
        // Each entry pairs a count button with the list title and the stateIds its list is
        // expected to show, and the helper returns the first list it opened.
        Activity first = assertStateLists(wash, "wish", new Object[][]{{R.id.success_to_take, "已领取心愿", new int[]{20, 21}},
                {R.id.finish, "已完成心愿", new int[]{22}}}, R.id.wish_next_info_list, R.id.wish_next_info_title);
        ((ListView) first.findViewById(R.id.wish_next_info_list)).performItemClick(null, 0, 0);
        WebView page = (WebView) Screen.next(first).findViewById(R.id.wish_next_list_info_web_view);
        // Item 0 of the first state list must be the claimed wish, and its detail URL must carry
        // that wishId.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/api/mvwish/detail?wishId=" + claimed.get("wishId")));
    }

    @Test
    public void searchAndCategoryOpenTheMatchingWishes() throws Exception {
        Login.as("wisher9");
        Publish.item("wish", "想要一个篮球", 3);
        Publish.item("wish", "想读科普书", 1);
        final WashActivity wash = open();
        wash.findViewById(R.id.wash_bt_search).performClick();
        // Searching with an empty field must be refused with a toast.
        assertEquals("请输入正确的类别名称", ShadowToast.getTextOfLatestToast());

        ((EditText) wash.findViewById(R.id.wash_editText)).setText("篮球");
        wash.findViewById(R.id.wash_bt_search).performClick();
        assertMatches(Screen.next(wash), "wish", R.id.wash_same_sort_list, "wishName", "篮球");

        // The category button is tapped on every poll until a dialog appears.
        Idle.until("the categories", () -> {
            wash.findViewById(R.id.wash_leibie_ll).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        Publish.pick(R.id.lb_dialog_grid, 1);
        // Picking grid item 1 must list only wishes whose loveType is the second category.
        assertMatches(Screen.next(wash), "wish", R.id.wash_same_sort_list, "loveType", Publish.categories()[1]);
    }

    @Test
    public void nearbyShowsTheWishesInTheUsersDistrict() throws Exception {
        assertNearby("wish", WashActivityTest::open, R.id.nearby_wash_ll, R.id.nearby_wish_lv);
    }

    @Test
    public void publishStoresTheFormAndOnePhoto() throws Exception {
        JSONObject user = Login.as("wisher9");
        final WashActivity wash = open();
        // The publish button is tapped on every poll until it starts an activity.
        Idle.until("the form", () -> {
            wash.findViewById(R.id.send_wash_ll).performClick();
            return shadowOf(wash).peekNextStartedActivity() != null;
        });
        Publish.wishForm(Screen.next(wash), "想要一双棉鞋", 0, 1);
        JSONObject row = Publish.stored("wish", "想要一双棉鞋");
        Idle.toast("成功");
        // The stored row must carry the user, the first category, story "无", state 19, and one
        // picture that is also the row's wishPic.
        assertEquals(user.get("userId"), row.get("userId"));
        assertEquals(Publish.categories()[0], row.getString("loveType"));
        assertEquals("无", row.getString("wishStory"));
        assertEquals(19, row.getIntValue("stateId"));
        assertEquals(1, row.getJSONArray("wishPics").size());
        assertEquals(row.getJSONArray("wishPics").get(0), row.getString("wishPic"));
    }

    @Test
    public void publishNeedsLoginAndEveryRequiredField() throws Exception {
        ActivityController<WashActivity> page = Robolectric.buildActivity(WashActivity.class).setup();
        WashActivity wash = page.get();
        wash.findViewById(R.id.send_wash_ll).performClick();
        // Logged out, the publish button opens the login screen instead of the form.
        assertEquals(LoginActivity.class.getName(), shadowOf(wash).getNextStartedActivity().getComponent().getClassName());

        // Stopping and then restarting around Login.as takes the screen through coming back from
        // login, after which the form opens.
        page.pause().stop();
        Login.as("wisher9");
        page.restart().resume();
        wash.findViewById(R.id.send_wash_ll).performClick();
        assertEquals(SendWashActivity.class.getName(), shadowOf(wash).getNextStartedActivity().getComponent().getClassName());

        int before = Backend.start().table("wish").size();
        // The form is built directly with the categories as its extra, so the test sets what it
        // receives.
        Activity send = Robolectric.buildActivity(SendWashActivity.class, new Intent(wash, SendWashActivity.class)
                .putExtra("categray", Publish.categories())).setup().get();
        Publish.wishForm(send, "想要一本词典", 0, 0);
        ((EditText) send.findViewById(R.id.send_wash_desc)).setText("");
        // With the description cleared the submit must be refused: toast shown, screen still open,
        // and no row added.
        send.findViewById(R.id.send_wash_submit).performClick();
        assertEquals("发布信息不完整，请完善信息", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertEquals(before, Backend.start().table("wish").size());
    }

    @Test
    public void detailSharesTheLinkAndAClaimTakesTheWishOnce() throws Exception {
        JSONObject owner = Login.as("wisher9");
        JSONObject row = Publish.item("wish", "待认领的心愿", 2);
        JSONObject claimer = Login.as("claimer9");
        WashActivity wash = open();
        ((ListView) wash.findViewById(R.id.wash_rv)).performItemClick(null, 0, 0);
        // peek leaves the intent queued for Screen.next and keeps it so a second detail screen can
        // be opened later.
        Intent opened = shadowOf(wash).peekNextStartedActivity();
        Activity detail = Screen.next(wash);
        String url = shadowOf((WebView) detail.findViewById(R.id.wash_list_info_web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/btgyh/mvwish/detail?wishId=" + row.get("wishId")));

        detail.findViewById(R.id.wish_list_info_share).performClick();
        // Share dialog item 1 leads to a chooser whose inner intent text must start with the wish
        // name and a newline and end with the detail URL.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("待认领的心愿\n") && shared.endsWith(url));

        // After a successful claim the wish must be in state 20 with the claimer as receiver, the
        // way text set, and the last msgs row addressed to the owner.
        claim(detail, R.id.wash_list_info_submit, 2, "认领成功");
        assertEquals(20, row.getIntValue("stateId"));
        assertEquals(claimer.get("userId"), row.get("receiveUserId"));
        assertEquals("快递人员取送", row.getString("way"));
        JSONArray msgs = Backend.start().table("msgs");
        assertEquals(owner.get("userId"), msgs.getJSONObject(msgs.size() - 1).get("userId"));

        // A second detail built from the same intent tries again and must get the already-claimed
        // reply, with the state still 20.
        claim(Robolectric.buildActivity(WashListInfoActivity.class, opened).setup().get(), R.id.wash_list_info_submit, 0, "已被认领");
        assertEquals(20, row.getIntValue("stateId"));
    }
}
