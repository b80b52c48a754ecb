/*
 * Seeds thirteen messages in the store, twelve for the signed-in user and one for userId 0. The
 * test checks that the notification list shows a first page of ten, newest first, and that
 * scrolling its ScrollView to the bottom loads the remaining two of the user's messages.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.ScrollView;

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

@RunWith(RobolectricTestRunner.class)
public class PersonNotifyActivityTest {

    private static void waitForRows(final ListView list, final int count) throws Exception {
        Idle.until(count + " messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs a non-null adapter and an exact count, so it stops waiting neither before
                // the first load nor partway through a later one.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void messagesArePagedNewestFirst() throws Exception {
        JSONObject user = Login.as("msg8");
        Backend backend = Backend.start();
        // as a claim of the user's wish leaves them, and one for someone else
        for (int i = 1; i <= 13; i++) {
            // msgId follows the table size, so the ids run in sequence. The minute is 10 + i, so
            // message 12 is stamped 10:22.
            backend.table("msgs").add(new JSONObject(true).fluentPut("msgId", backend.table("msgs").size() + 1)
                    .fluentPut("userId", i == 13 ? 0 : user.getIntValue("userId")).fluentPut("msgTitle", "认领通知" + i)
                    .fluentPut("msgContent", "您发布的“心愿" + i + "”已被认领").fluentPut("msgTime", "2026-12-01 10:" + (10 + i) + ":00"));
        }
        Activity notify = Robolectric.buildActivity(PersonNotifyActivity.class).setup().get();
        ListView list = (ListView) notify.findViewById(R.id.notify_lv);
        waitForRows(list, 10);
        String first = Screen.texts(list.getAdapter().getView(0, null, list));
        // Message 12 is the user's newest, since message 13 belongs to userId 0. Its title,
        // content and time must all appear in row 0.
        assertTrue(first, first.contains("认领通知12") && first.contains("您发布的“心愿12”已被认领") && first.contains("2026-12-01 10:22:00"));

        ScrollView scroll = (ScrollView) notify.findViewById(R.id.notify_load_more);
        // The offset is far past the content, which reaches the bottom and triggers the next page.
        scroll.scrollTo(0, 100000);
        waitForRows(list, 12);
        // The trailing newline keeps "认领通知1" from also matching 10, 11 or 12 in the last row.
        assertTrue(Screen.texts(list.getAdapter().getView(11, null, list)).contains("认领通知1\n"));
    }
}
