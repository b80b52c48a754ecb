/*
 * Tests drive wishes and donations through claiming, sending, giving up, returning, finishing and
 * deleting across the "my" list screens and the shared detail screen. publish adds a row straight
 * to the Backend table, claim opens the item's public detail screen as the logged-in user and
 * confirms, and act checks a row's state label and the detail's visible buttons before tapping
 * one. Each step waits on the stateId of the very JSONObject that publish put in the table, so the
 * backend must change that object in place, and tests switch users with Login.as between steps.
 * Two tests also cover an action on a removed item and the donation list's row count after a
 * return.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Login;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WCDRInfoActivityTest {
    /**
     * act reports the visible buttons in this order, so every expected button string depends on
     * it.
     */
    private static final int[] BUTTONS = {R.id.wcdr_info_send, R.id.wcdr_info_give_up, R.id.wcdr_info_end,
            R.id.wcdr_info_back_goods, R.id.wcdr_info_again, R.id.wcdr_info_delete, R.id.wcdr_info_return};

    @Test
    public void aWishIsClaimedSentAndFinished() throws Exception {
        JSONObject owner = Login.as("flow_owner1");
        JSONObject wish = publish("wish", owner, "冬衣一件");
        JSONObject claimer = Login.as("flow_claimer1");
        claim("wish", wish);
        // After claim reaches state 20, receiveUserId must be the claimer's id.
        assertEquals(claimer.getString("userId"), wish.getString("receiveUserId"));

        Activity claims = open(MyClaimActivity.class, R.id.my_claim_lv, "冬衣一件");
        // The header count must equal the number of wishes whose receiveUserId is this claimer,
        // counted from the table.
        assertEquals(String.valueOf(count("wish", "receiveUserId", claimer.get("userId"))),
                ((TextView) claims.findViewById(R.id.claims)).getText().toString());
        // The claimer sees the claimed label and two buttons and taps send with one picture; the
        // wish then reaches state 21 and startPics holds that one picture.
        act(claims, R.id.my_claim_lv, "冬衣一件", "已领取", "发货 放弃认领", R.id.wcdr_info_send);
        await(wish, 21);
        assertEquals(1, wish.getJSONArray("startPics").size());

        Login.as("flow_owner1");
        // The owner sees the sent label, confirms receipt with a picture, and the wish reaches
        // state 22 with an upload path in endPics.
        act(open(MyWashActivity.class, R.id.my_wash_lv, "冬衣一件"), R.id.my_wash_lv, "冬衣一件", "已发出", "确认收货 退回",
                R.id.wcdr_info_end);
        await(wish, 22);
        assertTrue(wish.getJSONArray("endPics").getString(0).startsWith("/btgyh/upload/"));
        assertTrue(row(open(MyWashActivity.class, R.id.my_wash_lv, "冬衣一件"), R.id.my_wash_lv, "冬衣一件").contains("已完成"));
    }

    @Test
    public void aGivenUpWishIsRepublishedAndASentBackOneIsClosedAndDeleted() throws Exception {
        JSONObject owner = Login.as("flow_owner2");
        JSONObject wish = publish("wish", owner, "书包两个");
        Login.as("flow_claimer2");
        claim("wish", wish);
        act(open(MyClaimActivity.class, R.id.my_claim_lv, "书包两个"), R.id.my_claim_lv, "书包两个", "已领取", "发货 放弃认领",
                R.id.wcdr_info_give_up);
        await(wish, 23);
        // Giving up moves the wish to state 23 and clears receiveUserId.
        assertNull(wish.get("receiveUserId"));

        Login.as("flow_owner2");
        act(open(MyWashActivity.class, R.id.my_wash_lv, "书包两个"), R.id.my_wash_lv, "书包两个", "退回", "重新发布 删除",
                R.id.wcdr_info_again);
        // Republishing returns the wish to 19, the state publish gives a new wish, and the list
        // labels it as published again.
        await(wish, 19);
        assertTrue(row(open(MyWashActivity.class, R.id.my_wash_lv, "书包两个"), R.id.my_wash_lv, "书包两个").contains("已发布"));

        Login.as("flow_claimer2");
        claim("wish", wish);
        act(open(MyClaimActivity.class, R.id.my_claim_lv, "书包两个"), R.id.my_claim_lv, "书包两个", "已领取", "发货 放弃认领",
                R.id.wcdr_info_send);
        await(wish, 21);
        Login.as("flow_owner2");
        act(open(MyWashActivity.class, R.id.my_wash_lv, "书包两个"), R.id.my_wash_lv, "书包两个", "已发出", "确认收货 退回",
                R.id.wcdr_info_back_goods);
        await(wish, 23);
        Login.as("flow_claimer2");
        act(open(MyClaimActivity.class, R.id.my_claim_lv, "书包两个"), R.id.my_claim_lv, "书包两个", "退回", "确认归还",
                R.id.wcdr_info_return);
        await(wish, 31);
        Login.as("flow_owner2");
        act(open(MyWashActivity.class, R.id.my_wash_lv, "书包两个"), R.id.my_wash_lv, "书包两个", "被撤销", "删除",
                R.id.wcdr_info_delete);
        // Delete must take the row out of the table; contains compares by map equality with the
        // published object.
        Idle.until("the wish deleted", () -> !Backend.start().table("wish").contains(wish));
        Activity wishes = Robolectric.buildActivity(MyWashActivity.class).setup().get();
        // Waits for the adapter so an empty list is not mistaken for one still loading.
        Idle.until("my wishes", () -> ((ListView) wishes.findViewById(R.id.my_wash_lv)).getAdapter() != null);
        assertFalse(Screen.texts(wishes.getWindow().getDecorView()).contains("书包两个"));
    }

    @Test
    public void aDonationIsGivenUpRepublishedThenSentAndFinished() throws Exception {
        JSONObject owner = Login.as("flow_owner3");
        JSONObject donation = publish("donation", owner, "儿童绘本");
        Login.as("flow_claimer3");
        claim("donation", donation);
        act(open(MyReceiveActivity.class, R.id.my_receive_lv, "儿童绘本"), R.id.my_receive_lv, "儿童绘本", "已领取", "放弃认领",
                R.id.wcdr_info_give_up);
        // A given-up donation reaches state 9; republishing brings it back to 5, the state publish
        // gives a new donation.
        await(donation, 9);

        Login.as("flow_owner3");
        Activity donations = open(MyDonateActivity.class, R.id.my_donate_lv, "儿童绘本");
        assertEquals(String.valueOf(count("donation", "userId", owner.get("userId"))),
                ((TextView) donations.findViewById(R.id.donates)).getText().toString());
        act(donations, R.id.my_donate_lv, "儿童绘本", "退回", "重新发布 删除", R.id.wcdr_info_again);
        await(donation, 5);

        JSONObject claimer = Login.as("flow_claimer3");
        claim("donation", donation);
        Login.as("flow_owner3");
        // For donations the owner sends, unlike wishes, and the claimer then confirms receipt,
        // reaching state 10.
        act(open(MyDonateActivity.class, R.id.my_donate_lv, "儿童绘本"), R.id.my_donate_lv, "儿童绘本", "已领取", "发货",
                R.id.wcdr_info_send);
        await(donation, 7);
        Login.as("flow_claimer3");
        Activity receipts = open(MyReceiveActivity.class, R.id.my_receive_lv, "儿童绘本");
        assertEquals(String.valueOf(count("donation", "receiveUserId", claimer.get("userId"))),
                ((TextView) receipts.findViewById(R.id.receives)).getText().toString());
        act(receipts, R.id.my_receive_lv, "儿童绘本", "已发出", "确认收货 退回", R.id.wcdr_info_end);
        await(donation, 10);
        assertTrue(row(open(MyReceiveActivity.class, R.id.my_receive_lv, "儿童绘本"), R.id.my_receive_lv, "儿童绘本")
                .contains("已完成"));
    }

    @Test
    public void anActionOnAnItemThatIsGoneShowsTheReply() throws Exception {
        JSONObject owner = Login.as("flow_owner4");
        JSONObject wish = publish("wish", owner, "旧台灯");
        Activity detail = tap(open(MyWashActivity.class, R.id.my_wash_lv, "旧台灯"), R.id.my_wash_lv, "旧台灯");
        // Removing the row after the detail has opened makes the delete act on an item that is
        // gone; the screen must show the reply toast and finish.
        Backend.start().table("wish").remove(wish);
        detail.findViewById(R.id.wcdr_info_delete).performClick();
        Idle.toast("记录不存在");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aReturnToMyDonationsTellsTheListOfItsRows() throws Exception {
        JSONObject owner = Login.as("flow_owner5");
        publish("donation", owner, "保温杯");
        ActivityController<MyDonateActivity> controller = Robolectric.buildActivity(MyDonateActivity.class).setup();
        final ListView lv = (ListView) controller.get().findViewById(R.id.my_donate_lv);
        Idle.until("my donations", () -> row(controller.get(), R.id.my_donate_lv, "保温杯") != null);
        // Restarted but not yet resumed, the ListView's own count must already equal its adapter's
        // count; after resume both must settle at exactly 1.
        controller.pause().stop().restart().start();
        assertEquals("rows the list holds on return", lv.getAdapter().getCount(), lv.getCount());
        controller.resume();
        Idle.until("my donations again", () -> lv.getAdapter().getCount() == 1 && lv.getCount() == 1);
    }

    /** A wish or donation as publishing leaves it in the store. */
    static JSONObject publish(String kind, JSONObject owner, String name) throws Exception {
        // Builds the row the way publishing leaves it; the id is the highest existing id plus one,
        // so ids 3 and 7 give 8 and an empty table gives 1.
        JSONArray table = Backend.start().table(kind);
        int id = 0;
        for (Object o : table) {
            id = Math.max(id, ((JSONObject) o).getIntValue(kind + "Id"));
        }
        // new JSONObject(true) makes a fastjson object that keeps insertion order.
        JSONObject row = new JSONObject(true).fluentPut(kind + "Id", id + 1).fluentPut("userId", owner.get("userId"))
                .fluentPut(kind + "Name", name).fluentPut(kind + "Desc", name + "，九成新").fluentPut("loveType", "衣物")
                .fluentPut(kind + "Pic", "/btgyh/upload/placeholder.png").fluentPut("userNickname", owner.get("nickname"))
                .fluentPut("userPic", owner.get("userAvatar")).fluentPut("addressName", owner.get("defaultAddress"))
                .fluentPut("releaseTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .fluentPut("isTop", 0).fluentPut("stateId", kind.equals("wish") ? 19 : 5);
        table.add(row);
        return row;
    }

    // the logged-in user claims it on its detail screen, as the wish and donation lists open it
    private static void claim(String kind, JSONObject row) throws Exception {
        boolean isWish = kind.equals("wish");
        Class<? extends Activity> screen = isWish ? WashListInfoActivity.class : DonationListInfoActivity.class;
        // Wish screens read wishName, wishDesc and wishPic, while donation screens read title,
        // desc and pic, so the extra names switch with the kind.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(kind + "Id", row.getString(kind + "Id")).putExtra(isWish ? "wishName" : "title", row.getString(kind + "Name"))
                .putExtra(isWish ? "wishDesc" : "desc", row.getString(kind + "Desc")).putExtra(isWish ? "wishPic" : "pic", row.getString(kind + "Pic"));
        Activity info = Robolectric.buildActivity(screen, intent).setup().get();
        info.findViewById(isWish ? R.id.wash_list_info_submit : R.id.donation_list_info_submit).performClick();
        // Idling lets the confirm dialog show before the latest dialog is read and its positive
        // button pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A claimed wish must reach state 20 and a claimed donation state 6.
        await(row, isWish ? 20 : 6);
    }

    private static void await(JSONObject row, int state) throws Exception {
        // The description passed to Idle.until names the awaited state for the failure message.
        Idle.until("state " + state, () -> row.getIntValue("stateId") == state);
    }

    /** Opens a list of the 我的 tab and waits for the named item's row. */
    static Activity open(Class<? extends Activity> screen, int listId, String name) throws Exception {
        Activity list = Robolectric.buildActivity(screen).setup().get();
        // Waits only until the named row is on screen, not until the whole list has loaded.
        Idle.until(name + " in " + screen.getSimpleName(), () -> row(list, listId, name) != null);
        return list;
    }

    /**
     * Returns the texts of the first laid-out child whose text contains name, or null; only
     * on-screen children are searched, so a row scrolled out of view yields null.
     */
    static String row(Activity list, int listId, String name) {
        ListView lv = (ListView) list.findViewById(listId);
        for (int i = 0; i < lv.getChildCount(); i++) {
            String texts = Screen.texts(lv.getChildAt(i));
            if (texts.contains(name)) {
                return texts;
            }
        }
        return null;
    }

    static Activity tap(Activity list, int listId, String name) throws Exception {
        ListView lv = (ListView) list.findViewById(listId);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (Screen.texts(lv.getChildAt(i)).contains(name)) {
                // Clicks every on-screen row that matches, passing its adapter position, which is
                // the first visible position plus the child index.
                lv.performItemClick(lv.getChildAt(i), lv.getFirstVisiblePosition() + i, 0);
            }
        }
        // Idles so the click's queued work runs before Screen.next reads the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        return Screen.next(list);
    }

    // the row shows the state's name, its detail offers just these buttons, and the user taps one (with a photo to send or finish)
    private static void act(Activity list, int listId, String name, String state, String buttons, int button) throws Exception {
        // Passing the row text as the message shows the actual label whenever the state check
        // fails.
        assertTrue(row(list, listId, name), row(list, listId, name).contains(state));
        Activity detail = tap(list, listId, name);
        StringBuilder shown = new StringBuilder();
        for (int id : BUTTONS) {
            if (detail.findViewById(id).getVisibility() == View.VISIBLE) {
                // Joins the visible button labels with single spaces in BUTTONS order; for
                // example, send and give up visible give "发货 放弃认领".
                shown.append(shown.length() > 0 ? " " : "").append(((TextView) detail.findViewById(id)).getText());
            }
        }
        assertEquals(buttons, shown.toString());
        // Clears older toasts so the success wait sees only the reply to this tap.
        ShadowToast.reset();
        detail.findViewById(button).performClick();
        // Send and finish need a photo, so one picture is picked after those taps and none after
        // the others.
        if (button == R.id.wcdr_info_send || button == R.id.wcdr_info_end) {
            Screen.pickPictures(detail, 1);
        }
        Idle.toast("成功");
    }

    private static int count(String kind, String key, Object value) throws Exception {
        int n = 0;
        for (Object o : Backend.start().table(kind)) {
            // Compares string forms, so a numeric id and its string form match; a row without the
            // key gives null and is not counted.
            n += String.valueOf(value).equals(((JSONObject) o).getString(key)) ? 1 : 0;
        }
        return n;
    }
}
