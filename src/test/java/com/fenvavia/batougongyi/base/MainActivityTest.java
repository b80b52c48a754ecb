/*
 * Launches the main activity through StartApp and waits until the news RecyclerView has rows, then
 * checks the screen against the Backend store. A token must be saved, the volunteer count must
 * equal the users table size, and the three newest type-27 notices must appear while the fourth
 * does not. It then taps each bottom tab in turn and expects that tab's fragment class to be the
 * only visible fragment.
 */
package com.fenvavia.batougongyi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.fragment.KeFuFragment;
import com.fenvavia.batougongyi.fragment.MainFragment;
import com.fenvavia.batougongyi.fragment.PersonCenterFragment;
import com.fenvavia.batougongyi.fragment.RankingFragment;
import com.fenvavia.batougongyi.fragment.SingInFragment;
import com.fenvavia.batougongyi.server.Backend;
import com.fenvavia.batougongyi.start.StartApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeTabShowsWhatTheBackendHoldsAndEveryTabOpens() throws Exception {
        final Activity main = StartApp.launchMain();
        final RecyclerView news = (RecyclerView) main.findViewById(R.id.main_list_view);
        Idle.until("the news list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled through Idle.until, which runs the main looper, so the reply reaching the
                // adapter is seen without a fixed delay.
                return news.getAdapter() != null && news.getAdapter().getItemCount() > 0;
            }
        });

        assertFalse(main.getSharedPreferences("token", 0).getString("token", "").isEmpty());
        Backend backend = Backend.start();
        // The label must show the users row count as plain digits; for example, 12 stored users
        // give the text "12".
        assertEquals(String.valueOf(backend.table("users").size()),
                ((TextView) main.findViewById(R.id.volunteer_number)).getText().toString());
        List<JSONObject> newest = new ArrayList<>();
        for (Object o : backend.table("notices")) {
            if (((JSONObject) o).getIntValue("typeId") == 27) {
                // Adding at index 0 reverses store order, so the last stored type-27 notice comes
                // first; the test treats that as newest first.
                newest.add(0, (JSONObject) o);
            }
        }
        String shown = Screen.texts(news);
        // get(3) below needs at least four type-27 notices in the store. With fewer, the test
        // stops with an index error instead of an assertion.
        for (JSONObject notice : newest.subList(0, 3)) {
            assertTrue(shown, shown.contains(notice.getString("noticeTitle")));
        }
        assertFalse(shown, shown.contains(newest.get(3).getString("noticeTitle")));

        // Home comes last, so the loop also checks that returning from another tab leaves only
        // MainFragment visible.
        Object[][] tabs = {{R.id.main_tab_ranking, RankingFragment.class}, {R.id.main_tab_sign, SingInFragment.class},
                {R.id.main_tab_kefu, KeFuFragment.class}, {R.id.main_tab_me, PersonCenterFragment.class},
                {R.id.main_tab_home, MainFragment.class}};
        for (Object[] tab : tabs) {
            main.findViewById((Integer) tab[0]).performClick();
            // Tab clicks commit fragment transactions that run on the main looper; idling it lets
            // them take effect before visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            List<Class<?>> visible = new ArrayList<>();
            for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    visible.add(fragment.getClass());
                }
            }
            // A singleton list fails both when no fragment is visible and when an earlier tab's
            // fragment stays visible beside the new one.
            assertEquals(Collections.singletonList(tab[1]), visible);
        }
    }
}
