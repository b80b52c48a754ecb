/*
 * Logs in a stored user, opens the service tab of a freshly launched main activity, and checks the
 * FAQ rows against the Backend "auto" table, one question line and one answer line per row. It
 * then checks that confirming the hotline dialog starts a dial intent and that an empty question
 * is refused with a toast. Finally, it checks that a typed question adds one row to the "services"
 * table carrying the logged-in user's id.
 */
package com.fenvavia.batougongyi.fragment;

import static org.junit.Assert.assertEquals;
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
import com.fenvavia.batougongyi.start.StartApp;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeFuFragmentTest {

    @Test
    public void faqHotlineAndAQuestionToTheService() throws Exception {
        // The arrays Backend returns stay live: the services array read below grows when the app's
        // request is handled, and the final wait relies on that.
        final Backend backend = Backend.start();
        // Logging in first means the question submitted later is sent as this user.
        JSONObject user = Login.as("asker13");
        Activity main = StartApp.launchMain();
        main.findViewById(R.id.main_tab_kefu).performClick();
        // Runs the tab switch's fragment transaction so the FAQ list exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        final JSONArray auto = backend.table("auto");
        final ListView faq = (ListView) main.findViewById(R.id.helper_list_view);
        Idle.until("the FAQ", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return faq.getAdapter() != null && faq.getAdapter().getCount() == auto.size();
            }
        });
        for (int i = 0; i < auto.size(); i++) {
            // getView with a null convertView builds a fresh row. Its texts must be exactly the
            // question and the answer, each followed by a newline, with no other text views in the
            // row.
            assertEquals(auto.getJSONObject(i).getString("question") + "\n" + auto.getJSONObject(i).getString("answer") + "\n",
                    Screen.texts(faq.getAdapter().getView(i, null, faq)));
        }

        // the hotline: the seeded adminPhone, dialled
        main.findViewById(R.id.call_helper_phone_ll).performClick();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog is what starts the dial screen; idling lets a posted start run
        // before the intent is read.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(dial.toString(), Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0472-5120000", dial.getDataString());

        main.findViewById(R.id.call_helper_tiwen_ll).performClick();
        Activity board = Screen.next(main);
        // Submitting with the edit box untouched must only toast; one idle is enough for that
        // toast to appear.
        board.findViewById(R.id.my_message_board_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提问内容不能为空，请输入要提问的内容！", ShadowToast.getTextOfLatestToast());

        final JSONArray services = backend.table("services");
        // Captured before submitting, so the new row is expected at index before, appended at the
        // end.
        final int before = services.size();
        ((EditText) board.findViewById(R.id.my_message_board_edit_text)).setText("兑换的商品多久能寄到？");
        board.findViewById(R.id.my_message_board_submit).performClick();
        Idle.until("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the new row and the success toast, since either may come first.
                return services.size() == before + 1 && "提问成功，客服会尽快回复您".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Both sides are read as strings, so a numeric userId on either row still compares equal.
        assertEquals(user.getString("userId"), services.getJSONObject(before).getString("userId"));
        assertEquals("兑换的商品多久能寄到？", services.getJSONObject(before).getString("serviceContent"));
    }
}
