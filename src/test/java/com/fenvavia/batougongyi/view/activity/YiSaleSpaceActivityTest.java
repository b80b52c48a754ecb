/*
 * Exercises the sale screen reached from the main screen's R.id.ymkj button against the test
 * backend. It covers the goods grid and its banner, buying or donating a good, refusal of a sold
 * good, and loading further pages by pulling the grid up. The constructor starts the backend and
 * keeps its sells table, which the helpers and tests share. openSale runs first in each test, and
 * order, pullUp and grid all work on the screen it returns. Purchases are judged by rows added to
 * the backend's orders table and by a log line written when the pay request is sent.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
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
import com.fenvavia.batougongyi.start.StartApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YiSaleSpaceActivityTest {
    private final Backend backend;
    private final JSONArray sells;

    /**
     * JUnit 4 builds a new instance for each test, so each test starts its own backend and reads
     * its sells table.
     */
    public YiSaleSpaceActivityTest() throws Exception {
        backend = Backend.start();
        sells = backend.table("sells");
    }

    private Activity openSale() throws Exception {
        Activity main = StartApp.launchMain();
        main.findViewById(R.id.ymkj).performClick();
        final Activity sale = Screen.next(main);
        final GridView grid = grid(sale);
        Idle.until("the goods", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page holds at most 10 goods, so with 3 sells the grid must show 3 and
                // with 25 it must show 10.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == Math.min(10, sells.size());
            }
        });
        return sale;
    }

    /**
     * Scans the pull-to-refresh container's children for the first GridView, which is the grid the
     * goods are shown in.
     */
    private static GridView grid(Activity sale) {
        ViewGroup refresh = (ViewGroup) sale.findViewById(R.id.yi_sale_space_grid_view);
        for (int i = 0; ; i++) {
            if (refresh.getChildAt(i) instanceof GridView) {
                return (GridView) refresh.getChildAt(i);
            }
        }
    }

    /** Opens a good from the grid, then its order screen, and taps 立即购买: the pay dialog. */
    private AlertDialog order(Activity sale, int position) throws Exception {
        GridView grid = grid(sale);
        // position is also passed as the item id, and the sell at the same index of the table is
        // the one expected on the info screen.
        grid.performItemClick(null, position, position);
        Activity info = Screen.next(sale);
        JSONObject sell = sells.getJSONObject(position);
        int[] shown = {R.id.yi_sale_goods_info_title, R.id.yi_sale_goods_info_price, R.id.yi_sale_goods_info_sort,
                R.id.yi_sale_goods_info_up_time, R.id.yi_sale_goods_info_description};
        String texts = "";
        for (int id : shown) {
            texts += ((TextView) info.findViewById(id)).getText() + "|";
        }
        // The price is formatted through getFloat, so a stored 20 must show as "20.0". Only the
        // part of sellStart before the first space must show as the up time.
        assertEquals(sell.getString("sellTitle") + "|" + sell.getFloat("sellPrice") + "|" + sell.getString("class") + "|"
                + sell.getString("sellStart").split(" ")[0] + "|" + sell.getString("sellDesc") + "|", texts);
        info.findViewById(R.id.yi_sale_goods_info_submit).performClick();
        Activity submit = Screen.next(info);
        submit.findViewById(R.id.submit_yi_sale_goods_buy).performClick();
        // The pay dialog is taken as the latest dialog Robolectric recorded, so it must be the
        // last dialog the buy tap shows.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The wait ends only when a log message containing "sendReq failed" is present and the orders
     * table has exactly the given size. Clearing the log afterwards stops the next wait from
     * matching this request's message.
     */
    private void waitForPayRequest(final int orders) throws Exception {
        Idle.until("the pay request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.msg.contains("sendReq failed")) {
                        return backend.table("orders").size() == orders;
                    }
                }
                return false;
            }
        });
        ShadowLog.clear();
    }

    @Test
    public void goodsAreBoughtOrDonatedAsUnpaidOrdersSentToWeChatPay() throws Exception {
        JSONObject user = Login.as("buyer13");
        Activity sale = openSale();
        // Every sell is read back from the grid, so this test needs the sells table to have no
        // more rows than the first page shows.
        for (int i = 0; i < sells.size(); i++) {
            String cell = Screen.texts(grid(sale).getAdapter().getView(i, null, grid(sale)));
            // A sell priced 12 must show as its title, then "￥", then "12.0", each followed by a
            // newline.
            assertEquals(sells.getJSONObject(i).getString("sellTitle") + "\n￥\n" + sells.getJSONObject(i).getFloat("sellPrice") + "\n", cell);
        }

        ViewPager pager = (ViewPager) ((ViewGroup) sale.findViewById(R.id.yi_sale_space_banner)).getChildAt(0);
        JSONArray banners = new JSONArray();
        for (Object o : backend.table("notices")) {
            if (((JSONObject) o).getIntValue("typeId") == 32 && ((JSONObject) o).getBooleanValue("banner")) {
                banners.add(o);
            }
        }
        assertEquals(banners.size(), pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Activity banner = Screen.next(sale);
        // The banner opens a web view whose last loaded URL must end with the detail path carrying
        // the first banner notice's id.
        assertTrue(shadowOf((WebView) banner.findViewById(R.id.yi_sale_space_banner_info_web_view)).getLastLoadedUrl()
                .endsWith("/btgyh/mvindex/detail?noticeId=" + banners.getJSONObject(0).get("noticeId")));

        // This array is read again after both purchases, so the backend must grow the table in
        // place for the new rows to sit at before and before + 1.
        JSONArray orders = backend.table("orders");
        int before = orders.size();
        ShadowLog.clear();
        // The positive button buys and the neutral button donates. Their orders must land in that
        // sequence, which is the order kinds below expects.
        order(sale, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPayRequest(before + 1);
        // The second order call reopens the good from the grid, so the sale screen must still work
        // after the first payment attempt.
        order(sale, 0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForPayRequest(before + 2);
        String[] kinds = {"buySell", "sellToDonation"};
        for (int i = 0; i < 2; i++) {
            JSONObject row = orders.getJSONObject(before + i);
            assertEquals(kinds[i], row.getString("orderKind"));
            assertEquals(user.get("userId"), row.get("userId"));
            assertEquals(sells.getJSONObject(0).get("sellId"), row.get("sellId"));
            // The amount is compared with the price as a string, so it must equal the price
            // exactly as the sells table holds it.
            assertEquals(sells.getJSONObject(0).getString("sellPrice"), row.getString("paymentAmount"));
            assertEquals("unpaid", row.getString("payState"));
        }
    }

    @Test
    public void aSoldGoodIsRefusedWithTheReplysMessage() throws Exception {
        Login.as("buyer13");
        Activity sale = openSale();
        int before = backend.table("orders").size();
        // The good at index 1 is expected to be sold already. Buying it must show the toast and
        // add no order row.
        order(sale, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.toast("该商品已售出");
        assertEquals(before, backend.table("orders").size());
    }

    /** Drags the grid up past its end, as the user does to load more. */
    private static void pullUp(Activity sale) {
        PullToRefreshBase<?> refresh = (PullToRefreshBase<?>) sale.findViewById(R.id.yi_sale_space_grid_view);
        // These three nested-scroll calls replay a drag on the grid: accept the scroll, report 40
        // pixels of vertical scroll the grid did not consume, then stop.
        refresh.onNestedScrollAccepted(grid(sale), grid(sale), View.SCROLL_AXIS_VERTICAL);
        refresh.onNestedScroll(grid(sale), 0, 0, 0, 40);
        refresh.onStopNestedScroll(grid(sale));
    }

    @Test
    public void aPullUpWhileAPageLoadsLeavesLaterPullUpsLoading() throws Exception {
        final Activity sale = openSale();
        // The current adapter is kept so the wait can spot the next page, which arrives as a
        // different adapter instance rather than as a count change.
        final Object shown = grid(sale).getAdapter();
        pullUp(sale);
        pullUp(sale); // again while that page is loading
        Idle.until("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(sale).getAdapter() != shown;
            }
        });
        // The new sell gets an id of 100 plus the table size and reuses the first sell's pictures.
        // A later pull-up must load it, which shows the pull made during loading did not leave
        // pull-up loading blocked.
        JSONObject added = new JSONObject(true).fluentPut("sellId", 100 + sells.size()).fluentPut("sellTitle", "编织围巾")
                .fluentPut("sellPics", sells.getJSONObject(0).get("sellPics")).fluentPut("sellPrice", 20.0)
                .fluentPut("class", "手工艺品").fluentPut("sellDesc", "志愿者手工编织").fluentPut("sellStart", "2024-03-05 09:00:00");
        sells.add(added);
        try {
            pullUp(sale);
            Idle.until("the added good", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return grid(sale).getAdapter().getCount() == sells.size();
                }
            });
        } finally {
            // Removing the added row in finally restores the sells table even when the wait fails.
            sells.remove(added);
        }
    }
}
