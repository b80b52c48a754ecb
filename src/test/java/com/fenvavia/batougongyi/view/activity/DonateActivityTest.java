/*
 * Tests the donation screens against Backend's "donation" table, using the Publish, Login, Screen
 * and Idle helpers. The static helpers take a kind, "donation" or "wish", and pick state ids from
 * it: 5, 6/7 and 10 for donations, or 19, 20/21 and 22 for wishes. That lets other screens reuse
 * the same checks. The tests cover the paged list and state counts, the category chart, the
 * per-state lists, search and category picks, the nearby list, publishing with its login and
 * required-field checks, and sharing and claiming from a detail. Expected values are recomputed
 * from Publish.snapshot(kind) when each check runs, so rows left by earlier publishing don't shift
 * them.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {

    // the stored donations in these states (5 published, 6 claimed, 7 sent, 10 done), newest first
    static JSONArray inStates(String kind, int... states) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray all = Publish.snapshot(kind);
        // Walking the snapshot from last to first gives newest first, assuming the snapshot keeps
        // insertion order. An empty snapshot or no matching state gives an empty list.
        for (int i = all.size() - 1; i >= 0; i--) {
            // A row has one stateId, so it is added once when the given states are distinct.
            // Passing the same state twice would add it twice.
            for (int state : states) {
                if (all.getJSONObject(i).getIntValue("stateId") == state) {
                    list.add(all.get(i));
                }
            }
        }
        return list;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static DonateActivity open() throws Exception {
        final DonateActivity donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        // The total is counted when the screen opens. The wait ends once the adapter is set and
        // the all-count text equals that number as a string.
        final String total = String.valueOf(Backend.start().table("donation").size());
        Idle.until("the list and counts", () -> ((ListView) donate.findViewById(R.id.donate_rv)).getAdapter() != null
                && text(donate, R.id.donate_all_count_text).equals(total));
        return donate;
    }

    @Test
    public void listAndCountsShowEachPageOnce() throws Exception {
        Login.as("donor9");
        // Publishing continues until more than ten donations are in state 5, so the second page
        // has rows. Using the table size in each name keeps the names distinct.
        while (inStates("donation", 5).size() < 12) {
            Publish.item("donation", "闲置物品" + Backend.start().table("donation").size(), 0);
        }
        assertPagesAndCounts(open(), "donation", R.id.donate_rv, R.id.donate_smart_refresh,
                R.id.donate_wait_to_take, R.id.donate_success_to_take, R.id.donate_finish);
    }

    // the counts by state, then the first page; a scroll to the bottom adds the second page, where an item published
    // meanwhile has moved the tenth one: every item is shown once
    static void assertPagesAndCounts(Activity screen, String kind, int id, int scrollId, int... counts) throws Exception {
        // For each kind, group 0 is published, group 1 is claimed or sent, and group 2 is done.
        // The counts ids must be passed in that same order.
        int[][] states = kind.equals("wish") ? new int[][]{{19}, {20, 21}, {22}} : new int[][]{{5}, {6, 7}, {10}};
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(inStates(kind, states[i]).size()), text(screen, counts[i]));
        }
        final ListView list = (ListView) screen.findViewById(id);
        final JSONArray published = inStates(kind, states[0]);
        assertEquals(10, Publish.shown(list));
        assertTrue(Publish.rows(list).startsWith(published.getJSONObject(0).getString(kind + "Name")));

        // Publishing one more item before loading page two moves every older item one place down
        // on the server. The old tenth item comes back as the first row of page two, and the
        // screen must drop it as a repeat.
        Publish.item(kind, "又一件" + Publish.snapshot(kind).size(), 0);
        final ScrollView scroll = (ScrollView) screen.findViewById(scrollId);
        // Scrolling the ScrollView by its child's full height reaches the bottom, which is what
        // asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Worked numbers: with 30 published, page two returns old items 10 to 19 (1-based), the
        // tenth is a repeat, so 19 distinct rows remain. With 12 published, page two gives the
        // tenth to the twelfth, so 12 rows remain.
        final int expected = Math.min(published.size(), 19);
        Idle.until("the second page", () -> Publish.shown(list) >= expected);
        String rows = Publish.rows(list);
        assertEquals(rows, expected, Publish.shown(list));
        for (int i = 0; i < expected; i++) {
            // Each of the first expected names must be exactly one whole line among the rows, so a
            // repeated row makes its name count 2.
            assertEquals(rows, 1, Collections.frequency(Arrays.asList(rows.split("\n")), published.getJSONObject(i).getString(kind + "Name")));
        }
    }

    @Test
    public void chartShowsEachCategoryCount() throws Exception {
        Login.as("donor9");
        Publish.item("donation", "旧书包", 2);
        DonateActivity donate = open();
        donate.findViewById(R.id.donate_all_count).performClick();
        Activity chart = Screen.next(donate);
        assertChart(chart, "donation", R.id.donate_all_count_lb_chart);
        assertEquals("捐赠总数为:" + Backend.start().table("donation").size(), text(chart, R.id.donate_all_count_text));
    }

    @Test
    public void countButtonsOpenTheDonationsInThatState() throws Exception {
        Login.as("donor9");
        // The returned object is changed in place, and the test relies on it being the stored row,
        // so these donations land in the sent (7) and done (10) states.
        Publish.item("donation", "已发出的棉被", 0).put("stateId", 7);
        Publish.item("donation", "已完成的台灯", 3).put("stateId", 10);
        DonateActivity donate = open();
        assertStateLists(donate, "donation", new Object[][]{{R.id.donate_success_to_take, "已认领捐赠", new int[]{6, 7}},
                {R.id.donate_finish, "已完成捐赠", new int[]{10}}}, R.id.donate_next_info_list, R.id.donate_next_info_title);
    }

    // each count button shows how many items are in its states and opens the list of them, newest first; returns the first list
    static Activity assertStateLists(Activity from, String kind, Object[][] buttons, int id, int title) throws Exception {
        // Each button entry holds the view id, the expected list title and the states it covers.
        // first keeps the first list opened, so callers can go on using it.
        Activity first = null;
        for (Object[] button : buttons) {
            final JSONArray expected = inStates(kind, (int[]) button[2]);
            assertEquals(String.valueOf(expected.size()), text(from, (Integer) button[0]));
            from.findViewById((Integer) button[0]).performClick();
            Activity next = Screen.next(from);
            final ListView list = (ListView) next.findViewById(id);
            // A list shows at most ten rows, so the wait targets the smaller of ten and the stored
            // count. The check below needs at least one item in each state.
            Idle.until("the list", () -> Publish.shown(list) == Math.min(expected.size(), 10));
            assertEquals(button[1], text(next, title));
            assertTrue(Publish.rows(list).startsWith(expected.getJSONObject(0).getString(kind + "Name")));
            first = first == null ? next : first;
        }
        return first;
    }

    @Test
    public void searchAndCategoryOpenTheMatchingDonations() throws Exception {
        Login.as("donor9");
        Publish.item("donation", "羽绒服一件", 0);
        Publish.item("donation", "儿童绘本", 1);
        DonateActivity donate = open();
        donate.findViewById(R.id.donate_bt_search).performClick();
        // With the search field empty, the search is refused with this toast.
        assertEquals("请输入正确的类别名称", ShadowToast.getTextOfLatestToast());

        ((EditText) donate.findViewById(R.id.donate_editText)).setText("羽绒服");
        donate.findViewById(R.id.donate_bt_search).performClick();
        assertMatches(Screen.next(donate), "donation", R.id.donate_same_sort_list, "donationName", "羽绒服");

        // The click is repeated inside the wait because the category dialog only appears once the
        // categories have loaded.
        Idle.until("the categories", () -> {
            donate.findViewById(R.id.donate_leibie_ll).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        Publish.pick(R.id.lb_dialog_grid, 1);
        Activity sort = Screen.next(donate);
        assertEquals(DonateSameSortListActivity.class, sort.getClass());
        // Picking grid position 1 must list exactly the published donations whose loveType
        // contains the second category.
        assertMatches(sort, "donation", R.id.donate_same_sort_list, "loveType", Publish.categories()[1]);
    }

    // the list shows exactly the published donations whose field holds the text
    static void assertMatches(Activity sort, String kind, int list, String field, String text) throws Exception {
        final JSONArray expected = new JSONArray();
        for (Object o : inStates(kind, kind.equals("wish") ? 19 : 5)) {
            if (((JSONObject) o).getString(field).contains(text)) {
                // The trailing newline makes each name match only as a whole line end, so a
                // shorter name that is a prefix of a longer one is not counted by mistake.
                expected.add(((JSONObject) o).getString(kind + "Name") + "\n");
            }
        }
        final ListView shown = (ListView) sort.findViewById(list);
        Idle.until("the matches", () -> Publish.shown(shown) == Math.min(expected.size(), 10));
        String rows = Publish.rows(shown);
        // Only as many expected names as rows shown are checked, since the list stops at ten.
        for (Object name : expected.subList(0, Publish.shown(shown))) {
            assertTrue(rows, rows.contains((String) name));
        }
    }

    @Test
    public void nearbyShowsTheDonationsInTheUsersDistrict() throws Exception {
        assertNearby("donation", DonateActivityTest::open, R.id.nearby_donate_ll, R.id.nearby_donate_lv);
    }

    @Test
    public void publishStoresTheFormAndPhotos() throws Exception {
        JSONObject user = Login.as("donor9");
        final DonateActivity donate = open();
        // The click is repeated until a start is queued, because the button may act only after the
        // screen's data has loaded.
        Idle.until("the form", () -> {
            donate.findViewById(R.id.send_donate_ll).performClick();
            return shadowOf(donate).peekNextStartedActivity() != null;
        });
        // Fills the form with this name, category index 3 and two photos, then submits.
        Publish.donationForm(Screen.next(donate), "九成新自行车", 3, 2);
        JSONObject row = Publish.stored("donation", "九成新自行车");
        Idle.toast("发布成功");
        assertEquals(user.get("userId"), row.get("userId"));
        assertEquals(Publish.categories()[3], row.getString("loveType"));
        assertEquals("九成新自行车，八成新", row.getString("donationDesc"));
        assertEquals("自送", row.getString("donationWay"));
        assertEquals("无", row.getString("donationMesg"));
        // The address is not typed into the form: it must be copied from the user's
        // defaultAddress.
        assertEquals(user.getString("defaultAddress"), row.getString("addressName"));
        assertEquals(5, row.getIntValue("stateId"));
        assertEquals(2, row.getJSONArray("donationPics").size());
        // The first entry of donationPics must also be stored as the single donationPic.
        assertEquals(row.getJSONArray("donationPics").get(0), row.getString("donationPic"));
        assertFalse(row.getString("releaseTime").isEmpty());

        // A fresh screen must list the new donation first and count it among the published ones.
        DonateActivity again = open();
        assertTrue(Publish.rows((ListView) again.findViewById(R.id.donate_rv)).startsWith("九成新自行车"));
        assertEquals(String.valueOf(inStates("donation", 5).size()), text(again, R.id.donate_wait_to_take));
    }

    @Test
    public void publishNeedsLoginAndEveryRequiredField() throws Exception {
        ActivityController<DonateActivity> page = Robolectric.buildActivity(DonateActivity.class).setup();
        final DonateActivity donate = page.get();
        donate.findViewById(R.id.send_donate_ll).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(donate).getNextStartedActivity().getComponent().getClassName());

        // back from the login screen, the same page opens the form
        page.pause().stop();
        Login.as("donor9");
        page.restart().resume();
        Idle.until("the form", () -> {
            donate.findViewById(R.id.send_donate_ll).performClick();
            return shadowOf(donate).peekNextStartedActivity() != null;
        });
        assertEquals(SendDonateActivity.class.getName(), shadowOf(donate).getNextStartedActivity().getComponent().getClassName());

        int before = Backend.start().table("donation").size();
        // The form screen is built directly with the category list in its "categray" extra, so its
        // validation can be tested on its own.
        Activity send = Robolectric.buildActivity(SendDonateActivity.class, new Intent(donate, SendDonateActivity.class)
                .putExtra("categray", Publish.categories())).setup().get();
        // An empty name, category 0 and no photos must be refused: a toast is shown, the screen
        // stays open and no row is added.
        Publish.donationForm(send, "", 0, 0);
        assertEquals("发布信息不完整，请完善信息", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertEquals(before, Backend.start().table("donation").size());
    }

    @Test
    public void detailSharesTheLinkAndAClaimTakesTheDonationOnce() throws Exception {
        JSONObject owner = Login.as("donor9");
        JSONObject row = Publish.item("donation", "待认领的书桌", 3);
        JSONObject claimer = Login.as("claimer9");
        DonateActivity donate = open();
        ListView list = (ListView) donate.findViewById(R.id.donate_rv);
        // Row 0 is the newest published donation, the desk. Its intent is peeked and kept for
        // opening a second detail later.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(donate).peekNextStartedActivity();
        Activity detail = Screen.next(donate);
        String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.donation_list_info_web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/btgyh/mvdonation/detail?donationId=" + row.get("donationId")));

        detail.findViewById(R.id.donation_list_info_share).performClick();
        // The first option of the share dialog must start an ACTION_CHOOSER whose inner intent's
        // text is the item name, a newline, then the loaded detail URL.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("待认领的书桌\n") && shared.endsWith(url));

        // Way index 1 must be stored as 志愿者派送, and the owner must receive a message naming the
        // item.
        claim(detail, R.id.donation_list_info_submit, 1, "认领成功");
        assertEquals(6, row.getIntValue("stateId"));
        assertEquals(claimer.get("userId"), row.get("receiveUserId"));
        assertEquals("志愿者派送", row.getString("way"));
        JSONArray msgs = Backend.start().table("msgs");
        JSONObject msg = msgs.getJSONObject(msgs.size() - 1);
        assertEquals(owner.get("userId"), msg.get("userId"));
        assertTrue(msg.getString("msgContent").contains("待认领的书桌"));

        // A second detail opened from the same intent tries to claim again with way 0. It must get
        // the 已被认领 toast and leave the state at 6.
        claim(Robolectric.buildActivity(DonationListInfoActivity.class, opened).setup().get(), R.id.donation_list_info_submit, 0, "已被认领");
        assertEquals(6, row.getIntValue("stateId"));
    }

    // the bar chart shows each category with the count of its stored items
    static void assertChart(Activity chart, String kind, int id) throws Exception {
        final BarChart bars = (BarChart) chart.findViewById(id);
        // The chart's mData field is read by reflection. It stays null until data has been set,
        // which is what the wait detects.
        Idle.until("the bar chart", () -> ReflectionHelpers.getField(bars, "mData") != null);
        BarData data = ReflectionHelpers.getField(bars, "mData");
        String[] love = Publish.categories();
        // There must be one bar per category. Bar i must be labelled with category i and have a
        // height equal to the number of stored items of that category.
        assertEquals(love.length, data.getDataSet().getEntries().size());
        for (int i = 0; i < love.length; i++) {
            String name = love[i];
            assertEquals(name, bars.getXAxis().getValueFormatter().getFormattedValue(i, bars.getXAxis()));
            assertEquals(Publish.snapshot(kind).stream().filter(o -> name.equals(((JSONObject) o).getString("loveType"))).count(),
                    (long) data.getDataSet().getEntries().get(i).getY());
        }
    }

    // a user in another district and the user publish; the nearby list opened from the screen shows only the user's district
    static void assertNearby(String kind, Callable<Activity> open, int button, int id) throws Exception {
        // This user's defaultAddress is changed before publishing, so this item gets the other
        // district, given that publishing copies defaultAddress into addressName.
        Login.as("faraway9").put("defaultAddress", "内蒙古-包头市-东河区");
        String thing = kind.equals("wish") ? "心愿" : "毛毯";
        Publish.item(kind, "东河区的" + thing, 3);
        JSONObject user = Login.as("near9");
        Publish.item(kind, "青山区的" + thing, 3);
        Activity from = open.call();
        from.findViewById(button).performClick();
        final ListView list = (ListView) Screen.next(from).findViewById(id);
        // The expected count covers every published item sharing near9's defaultAddress, not just
        // the one published here.
        long near = inStates(kind, kind.equals("wish") ? 19 : 5).stream()
                .filter(o -> ((JSONObject) o).getString("addressName").equals(user.getString("defaultAddress"))).count();
        Idle.until("the nearby list", () -> Publish.shown(list) == Math.min(near, 10));
        String rows = Publish.rows(list);
        assertTrue(rows, rows.startsWith("青山区的" + thing));
        assertFalse(rows, rows.contains("东河区"));
    }

    static void claim(Activity detail, int submit, int way, String reply) throws Exception {
        detail.findViewById(submit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The way option is picked by its position in the dialog list before confirming. The wait
        // then ends on the expected toast text.
        dialog.getListView().performItemClick(null, way, way);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.toast(reply);
    }
}
