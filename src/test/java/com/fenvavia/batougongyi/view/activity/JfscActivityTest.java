/*
 * Robolectric tests of the points mall. openGood opens the mall and waits for both the goods grid
 * and the banner. It then clicks the first good and returns the mall and the goods screen.
 * exchange presses the exchange button, picks a dialog button and waits for the given toast. The
 * first test gives the user 450 points. It checks the banner link and the delivery-way choice. It
 * then makes one exchange, one exchange donated through the platform, and one exchange refused for
 * lack of points, checking points, stock, logs, score rows and donations after each. The second
 * test checks that a logged-out exchange opens the login screen.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JfscActivityTest {

    // the mall, and the goods screen of its first good
    private static Activity[] openGood() throws Exception {
        // Returns a two-element array in a fixed order: index 0 is the mall, index 1 is the goods
        // screen started by the grid click.
        final Activity mall = Robolectric.buildActivity(JfscActivity.class).setup().get();
        final GridView grid = (GridView) mall.findViewById(R.id.jfsc_grid_view);
        final ViewGroup banner = (ViewGroup) mall.findViewById(R.id.jfsc_banner);
        Idle.until("the goods and the banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The banner counts as loaded once the ViewPager inside it has at least one page.
                return grid.getAdapter() != null && ((ViewPager) banner.getChildAt(0)).getChildCount() > 0;
            }
        });
        // Passes a fresh view for position 0, because the click only needs the position and id,
        // not an attached child.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return new Activity[]{mall, Screen.next(mall)};
    }

    private static void exchange(Activity good, int button, final String reply) throws Exception {
        good.findViewById(R.id.jfsc_goods_info_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Idle.toast(reply);
    }

    @Test
    public void exchangingSpendsPointsAndStockAndCanPublishADonation() throws Exception {
        JSONObject user = Login.as("shopper");
        // Sets a known balance so the later sums can be exact: 450 less one price, then less two.
        user.put("userUseableIntegration", 450);
        Backend backend = Backend.start();
        JSONObject goods = backend.table("goods").getJSONObject(0);
        int stock = goods.getIntValue("goodsCount"), price = goods.getIntValue("goodsPrice");
        Activity[] screens = openGood();

        ((ViewPager) ((ViewGroup) screens[0].findViewById(R.id.jfsc_banner)).getChildAt(0)).getChildAt(0).performClick();
        String url = shadowOf((WebView) Screen.next(screens[0]).findViewById(R.id.jfsc_banner_list_info_web_view)).getLastLoadedUrl();
        // Every notice with typeId 31 must match the URL of the banner's first page.
        for (Object o : backend.table("notices")) {
            if (((JSONObject) o).getIntValue("typeId") == 31) {
                assertTrue(url, url.endsWith("mvindex/detail?noticeId=" + ((JSONObject) o).get("noticeId")));
            }
        }

        Activity good = screens[1];
        assertEquals(goods.getString("goodsDesc"), ((TextView) good.findViewById(R.id.jfsc_goods_info_name)).getText().toString());
        good.findViewById(R.id.jfsc_goods_info_ways).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("志愿者配送", ((TextView) good.findViewById(R.id.jfsc_goods_info_ways)).getText().toString());

        // Table sizes taken before exchanging give the index where each new row is expected.
        int logs = backend.table("buyLogs").size(), donations = backend.table("donation").size();
        exchange(good, DialogInterface.BUTTON_POSITIVE, "兑换成功");
        assertEquals(450 - price, user.getIntValue("userUseableIntegration"));
        assertEquals(stock - 1, goods.getIntValue("goodsCount"));
        JSONObject log = backend.table("buyLogs").getJSONObject(logs);
        assertEquals(user.get("userId"), log.get("userId"));
        assertEquals(goods.get("goodsName"), log.get("goodsName"));
        assertEquals(price, log.getIntValue("buyScore"));
        assertEquals("志愿者配送", log.get("donationWay"));
        JSONArray scores = backend.table("scores");
        JSONObject pay = scores.getJSONObject(scores.size() - 1);
        assertEquals("pay", pay.get("scoreType"));
        assertEquals(price, pay.getIntValue("score"));
        // A plain exchange must not add a donation row.
        assertEquals(donations, backend.table("donation").size());

        // The neutral button exchanges and donates the good in the user's name, costing the same
        // price.
        exchange(good, DialogInterface.BUTTON_NEUTRAL, "兑换成功，已转交平台以您的名义捐出");
        assertEquals(450 - 2 * price, user.getIntValue("userUseableIntegration"));
        JSONObject donation = backend.table("donation").getJSONObject(donations);
        assertEquals(user.get("userId"), donation.get("userId"));
        assertEquals(goods.get("goodsName"), donation.get("donationName"));
        assertEquals(user.get("defaultAddress"), donation.get("addressName"));
        // The donation uses the user's default address and is stored with state 5.
        assertEquals(5, donation.getIntValue("stateId"));

        // not enough points left: the reply's message, and nothing changes
        exchange(good, DialogInterface.BUTTON_POSITIVE, "积分不足，无法兑换");
        // The refusal needs the price to exceed what is left. For example, a price of 200 leaves
        // 450 - 400 = 50, which is too little. Stock is 2 lower because both earlier exchanges
        // took one item.
        assertEquals(450 - 2 * price, user.getIntValue("userUseableIntegration"));
        assertEquals(stock - 2, goods.getIntValue("goodsCount"));
        assertEquals(logs + 2, backend.table("buyLogs").size());
    }

    @Test
    public void loggedOutExchangeOpensLogin() throws Exception {
        // No Login.as call here, so no user is logged in when the exchange button is pressed.
        Backend.start();
        Activity good = openGood()[1];
        good.findViewById(R.id.jfsc_goods_info_submit).performClick();
        // Only the next started activity is checked; no dialog is expected before it.
        assertEquals(LoginActivity.class.getName(), shadowOf(good).getNextStartedActivity().getComponent().getClassName());
    }
}
