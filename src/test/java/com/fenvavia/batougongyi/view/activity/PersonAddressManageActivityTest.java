/*
 * Drives the address list, add and edit screens against the Backend addresses table. The tests
 * check the stored fields, the refusal of duplicates and incomplete input, and how the default
 * moves between rows, the user row and the userInfo preferences. list waits for an exact row
 * count, pickArea accepts the area dialog's default choice, add fills AddAddressActivity from the
 * intent the list screen started, and mine collects one user's rows in table order. The rows that
 * mine returns are the table's own objects, so changes the screens make show on the test's
 * references.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonAddressManageActivityTest {
    /**
     * Prefix of a stored addressName when the area is picked through the dialog.
     */
    private static final String KUNQU = "内蒙古-包头市-昆都仑区-";
    /**
     * A longer prefix with street and community levels. It is only put on a seeded row, to check
     * that saving keeps it.
     */
    private static final String QINGSHAN = "内蒙古-包头市-青山区-万青路街道-青松社区-";

    private static ListView list(final Activity manage, final int rows) throws Exception {
        final ListView list = (ListView) manage.findViewById(R.id.person_address_lv);
        Idle.until(rows + " addresses", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs a non-null adapter, so even a wait for 0 rows waits for the first load.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }


    // the picker's default choice is 内蒙古-包头市-昆都仑区; its coordinates come from the geocoding stand-in
    private static void pickArea(Activity screen, int selector) {
        screen.findViewById(selector).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the dialog's button posted before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity add(Activity manage, String name, String detail, boolean setDefault) {
        manage.findViewById(R.id.person_address_add).performClick();
        // The add screen is built from the intent the list screen started, so it receives the same
        // extras. Reading the intent this way also consumes it.
        Activity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.add_address_user_name)).setText(name);
        ((EditText) add.findViewById(R.id.add_address_phone)).setText("13800001111");
        ((EditText) add.findViewById(R.id.add_address_info_detail)).setText(detail);
        pickArea(add, R.id.add_address_area_selector);
        // The box is only ticked here. With setDefault false it is left as the screen set it.
        if (setDefault) {
            ((CheckBox) add.findViewById(R.id.add_address_is_default)).setChecked(true);
        }
        add.findViewById(R.id.add_address_save).performClick();
        // The add screen is returned so the caller can inspect its box or press save again.
        return add;
    }

    private static JSONArray mine(JSONObject user) throws Exception {
        JSONArray rows = new JSONArray();
        for (Object o : Backend.start().table("addresses")) {
            // Compared with equals on the userId values. Each call builds a new array but holds
            // the same row objects, in table order.
            if (user.get("userId").equals(((JSONObject) o).get("userId"))) {
                rows.add(o);
            }
        }
        return rows;
    }

    @Test
    public void addedAddressesAreListedAndTheDefaultMoves() throws Exception {
        final JSONObject user = Login.as("addresser");
        Activity manage = Robolectric.buildActivity(PersonAddressManageActivity.class).setup().get();
        list(manage, 0);

        // the box starts ticked, as an untouched box saves the address as the default one
        Activity added = add(manage, "张三", "钢铁大街1号", false);
        // setDefault was false, yet the box is ticked.
        assertTrue(((CheckBox) added.findViewById(R.id.add_address_is_default)).isChecked());
        Idle.toast("地址添加成功！");
        // first is the live table row, so the later loss of its default flag shows on it.
        JSONObject first = mine(user).getJSONObject(0);
        assertEquals(KUNQU + "钢铁大街1号", first.get("addressName"));
        // The coordinates come from pickArea and are compared to within 1e-6.
        assertEquals(40.6619, first.getDoubleValue("addressLatitude"), 1e-6);
        assertEquals(109.8226, first.getDoubleValue("addressLongitude"), 1e-6);
        assertEquals(1, first.getIntValue("addressDefault"));
        // Saving a default address also writes it into the user row.
        assertEquals(KUNQU + "钢铁大街1号", user.get("defaultAddress"));

        // refused: the same address again (1033 with its message), and an empty name (the screen's own check)
        added = add(manage, "张三", "钢铁大街1号", false);
        Idle.toast("该地址已存在");
        // Clearing the toasts makes the next Idle.toast depend on the second save from the same
        // screen, not on the toast already shown.
        ShadowToast.reset();
        added.findViewById(R.id.add_address_save).performClick();
        Idle.toast("该地址已存在");
        add(manage, "", "阿尔丁大街2号", false);
        Idle.toast("信息不完善，请完善信息！");
        // Neither refused save stored a row.
        assertEquals(1, mine(user).size());

        add(manage, "李四", "阿尔丁大街2号", true);
        Idle.until("the second address", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mine(user).size() == 2;
            }
        });
        // Saving 李四 as the default cleared the flag on the first row.
        assertEquals(0, first.getIntValue("addressDefault"));
        assertEquals(KUNQU + "阿尔丁大街2号", user.get("defaultAddress"));
        // A new list screen loads both rows from the store.
        ListView list = list(Robolectric.buildActivity(PersonAddressManageActivity.class).setup().get(), 2);
        View second = list.getAdapter().getView(1, null, list);
        // Screen.texts yields each text of the row followed by a newline.
        assertEquals("李四\n13800001111\n" + KUNQU + "阿尔丁大街2号\n默认地址\n编辑\n删除\n", Screen.texts(second));
        assertTrue(((CheckBox) second.findViewById(R.id.person_lv_item_default)).isChecked());
    }

    @Test
    public void editingAndDeletingAddresses() throws Exception {
        JSONObject user = Login.as("editor");
        JSONArray table = Backend.start().table("addresses");
        String[] details = {"钢铁大街1号", "阿尔丁大街2号", "文化路21号"};
        for (int i = 0; i < 3; i++) {
            // Ids come from the table size, so each insert gets a new one: on an empty table, 100,
            // 101 and 102. Only the middle row is the default.
            table.add(new JSONObject().fluentPut("addressId", 100 + table.size()).fluentPut("userId", user.get("userId"))
                    .fluentPut("addressUser", "王五").fluentPut("addressPhone", "13800003333").fluentPut("addressName", (i == 2 ? QINGSHAN : KUNQU) + details[i])
                    .fluentPut("addressDefault", i == 1 ? 1 : 0).fluentPut("addressLongitude", 0.0).fluentPut("addressLatitude", 0.0));
        }
        JSONObject first = mine(user).getJSONObject(0), second = mine(user).getJSONObject(1), third = mine(user).getJSONObject(2);
        Activity manage = Robolectric.buildActivity(PersonAddressManageActivity.class).setup().get();
        ListView list = list(manage, 3);

        // getView builds a new view for row 0, and its edit area is clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.person_lv_item_edit_ll).performClick();
        Activity edit = Screen.next(manage);
        assertEquals(details[0], ((EditText) edit.findViewById(R.id.edit_address_info_detail)).getText().toString());
        pickArea(edit, R.id.edit_address_area_selector);
        ((EditText) edit.findViewById(R.id.edit_address_user_name)).setText("王小五");
        edit.findViewById(R.id.edit_address_save).performClick();
        Idle.toast("地址修改成功！");
        assertEquals("王小五", first.get("addressUser"));
        assertEquals(40.6619, first.getDoubleValue("addressLatitude"), 1e-6);
        // Editing the non-default row with a new area updates its name and coordinates but not its
        // default flag.
        assertEquals(0, first.getIntValue("addressDefault"));

        ((EditText) edit.findViewById(R.id.edit_address_info_detail)).setText(details[1]);
        edit.findViewById(R.id.edit_address_save).performClick();
        Idle.toast("该地址已存在");
        ShadowToast.reset();
        edit.findViewById(R.id.edit_address_save).performClick();
        Idle.toast("该地址已存在");
        // picking the area again only takes its coordinates: nothing is saved until 保存 is tapped
        ((EditText) edit.findViewById(R.id.edit_address_info_detail)).setText("新华路3号");
        pickArea(edit, R.id.edit_address_area_selector);
        // Twenty rounds of 100 ms sleeps with looper idles give about two seconds for any late
        // reply to land before the name is checked as unchanged.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(KUNQU + details[0], first.get("addressName"));

        // saved again with the area not picked: the street and community stay with 青山区 alone; the
        // default address, saved again, is the one the phone keeps
        for (final JSONObject row : new JSONObject[]{first, second, third}) {
            // The position is looked up through mine each time, so the row clicked is the current
            // one.
            list.getAdapter().getView(mine(user).indexOf(row), null, list).findViewById(R.id.person_lv_item_edit_ll).performClick();
            edit = Screen.next(manage);
            ((EditText) edit.findViewById(R.id.edit_address_phone)).setText("13800004444");
            edit.findViewById(R.id.edit_address_save).performClick();
            // Each save is awaited through its own row's phone before the next edit.
            Idle.until("the new phone", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "13800004444".equals(row.get("addressPhone"));
                }
            });
        }
        assertEquals(KUNQU + details[0], first.get("addressName"));
        // The third row keeps its longer prefix after a save without picking the area.
        assertEquals(QINGSHAN + details[2], third.get("addressName"));
        // The second row is the default, and its address is what ends up in the userInfo
        // preferences.
        assertEquals(KUNQU + details[1], manage.getSharedPreferences("userInfo", 0).getString("defaultAddress", ""));

        // Row 0 is the first row, which is not the default, so it is deleted and two rows remain.
        list.getAdapter().getView(0, null, list).findViewById(R.id.person_lv_item_delete_ll).performClick();
        Idle.toast("删除成功");
        assertEquals(2, mine(user).size());
        // Row 0 is now the default row, so the delete is refused and the row stays.
        list.getAdapter().getView(0, null, list).findViewById(R.id.person_lv_item_delete_ll).performClick();
        Idle.toast("默认地址不能删除");
        assertEquals(second, mine(user).getJSONObject(0));
        assertFalse(mine(user).contains(first));
    }
}
