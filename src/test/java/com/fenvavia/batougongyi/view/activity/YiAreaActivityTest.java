/*
 * Checks that the screen opened from the main screen's R.id.gydt button lists one row per row of
 * the backend's bases table, and that each row's texts are that base's name, address and phone.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;
import com.fenvavia.batougongyi.start.StartApp;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YiAreaActivityTest {

    @Test
    public void theMapListsEveryBaseWithItsAddressAndPhone() throws Exception {
        final JSONArray bases = Backend.start().table("bases");
        Activity main = StartApp.launchMain();
        main.findViewById(R.id.gydt).performClick();
        Activity map = Screen.next(main);
        final ListView list = (ListView) map.findViewById(R.id.yi_area_lv);
        // Waiting for a non-null adapter keeps the count check below from reading a list that has
        // not been filled yet.
        Idle.until("the bases", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(bases.size(), list.getAdapter().getCount());
        for (int i = 0; i < bases.size(); i++) {
            JSONObject base = bases.getJSONObject(i);
            // The expected string puts a newline after each of the three fields, so the row must
            // show name, address and phone in that order.
            assertEquals(base.getString("baseName") + "\n" + base.getString("baseAddress") + "\n" + base.getString("basePhone") + "\n",
                    Screen.texts(list.getAdapter().getView(i, null, list)));
        }
    }
}
