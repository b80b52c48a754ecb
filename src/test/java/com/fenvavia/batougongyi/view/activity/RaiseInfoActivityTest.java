/*
 * Robolectric tests for the crowd-raise detail screen opened from the small-raise list. help taps
 * the help button, types an amount into the dialog and confirms. The first test checks that an
 * empty amount only gets a toast, and that 20 adds one unpaid order for the user and the first
 * crowd without changing crowdHave. The second test taps help before logging in, goes through a
 * stop/restart cycle around Login.as, and checks the order belongs to the newly logged-in user.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RaiseInfoActivityTest {

    /** Taps 我要帮助, types the amount into the dialog and taps 立即帮助. */
    static void help(Activity detail, String amount) {
        detail.findViewById(R.id.raise_info_submit).performClick();
        // The dialog must be a support AlertDialog. The amount is typed as text, so an empty
        // string exercises the empty-input path.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.donate_raise_dialog_money)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's queued main-thread work, but server replies can still land
        // later, which is why callers wait with Idle.until.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpingMakesAnUnpaidOrderAndSendsItToWeChatPay() throws Exception {
        final Backend backend = Backend.start();
        JSONObject user = Login.as("helper13");
        // The first list item is expected to open this first crowd row. have is kept to show that
        // making an order alone leaves crowdHave unchanged.
        JSONObject crowd = backend.table("crowds").getJSONObject(0);
        String have = crowd.getString("crowdHave");
        Activity raises = SmallRaiseActivityTest.openRaises();
        ListView list = (ListView) raises.findViewById(R.id.small_raise_lv);
        list.performItemClick(null, 0, 0);
        Activity detail = Screen.next(raises);

        final JSONArray orders = backend.table("orders");
        final int before = orders.size();
        help(detail, "");
        // The empty amount is rejected with a toast and adds no order, which the before + 1 check
        // below confirms.
        assertEquals("捐赠金额不能为空", ShadowToast.getTextOfLatestToast());

        // Clearing the log first means the wait below only matches lines from this help tap.
        ShadowLog.clear();
        help(detail, "20");
        // The logged "sendReq failed" line marks the end of the flow for this test; by then the
        // order row must exist.
        Idle.until("the pay request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.msg.contains("sendReq failed")) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(before + 1, orders.size());
        JSONObject order = orders.getJSONObject(before);
        assertEquals(user.get("userId"), order.get("userId"));
        assertEquals(crowd.get("crowdId"), order.get("crowdId"));
        assertEquals("20", order.getString("paymentAmount"));
        assertEquals("unpaid", order.getString("payState"));
        // The prepay id carries the order number as its suffix.
        assertTrue(order.getString("prepayid").endsWith(order.getString("payOrder")));
        assertEquals(have, crowd.getString("crowdHave"));
    }

    @Test
    public void aUserWhoLogsInFromTheDetailHelpsOnReturn() throws Exception {
        final JSONArray orders = Backend.start().table("orders");
        Activity raises = SmallRaiseActivityTest.openRaises();
        ((ListView) raises.findViewById(R.id.small_raise_lv)).performItemClick(null, 0, 0);
        // The intent from the list tap is reused to build a detail screen held by a controller, so
        // it can be paused and restarted around the login.
        Intent open = shadowOf(raises).getNextStartedActivity();
        ActivityController<RaiseInfoActivity> controller = Robolectric.buildActivity(RaiseInfoActivity.class, open).setup();
        Activity detail = controller.get();
        detail.findViewById(R.id.raise_info_submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        controller.pause().stop();
        JSONObject user = Login.as("returner13");
        controller.restart().resume();
        // before is read after the login, so the wait counts only the order made by this tap.
        final int before = orders.size();
        help(detail, "15");
        Idle.until("the order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.size() == before + 1;
            }
        });
        assertEquals(user.get("userId"), orders.getJSONObject(before).get("userId"));
    }
}
