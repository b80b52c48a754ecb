/*
 * Helpers that fill and submit the wish and donation forms, then wait until the Backend holds the
 * new row. item builds a form with the loveList category names as an extra and fills it through
 * wishForm or donationForm. It then polls stored until a row with the given name appears and waits
 * for the form to finish. Every poll reads through snapshot, which copies a table while holding
 * the Backend's lock. pick, photos, rows and shown are small helpers for dialogs, the picture
 * picker and lists.
 */
package com.fenvavia.batougongyi.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.Idle;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.Screen;
import com.fenvavia.batougongyi.server.Backend;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Publishes wishes and donations through their own forms, started with the extras WashActivity and DonateActivity send. */
class Publish {
    /**
     * Returns one loveName per loveList row, in row order, so an empty table gives an empty array.
     */
    static String[] categories() throws Exception {
        JSONArray love = Backend.start().table("loveList");
        String[] names = new String[love.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = love.getJSONObject(i).getString("loveName");
        }
        return names;
    }

    /** Fills the donation form (category and way from their dialogs) and submits it. */
    static SendDonateActivity donationForm(Activity send, String name, int category, int photos) throws Exception {
        ((EditText) send.findViewById(R.id.send_donate_title)).setText(name);
        ((EditText) send.findViewById(R.id.send_donate_goods_desc)).setText(name + "，八成新");
        // Each spinner opens a dialog. pick taps inside it and idles the looper, so the first
        // choice is applied before the next spinner opens.
        send.findViewById(R.id.donate_spinner).performClick();
        pick(R.id.lb_dialog_grid, category);
        send.findViewById(R.id.donate_way_spinner).performClick();
        // The donation way is always the first entry of its dialog.
        pick(R.id.ways_list_dialog, 0);
        // With a count of 0, photos returns at once and the form is submitted without pictures.
        photos(send, R.id.donate_grid_view, photos);
        send.findViewById(R.id.send_donate_conmmit).performClick();
        // The cast hands back the same activity and throws if send is not a SendDonateActivity.
        return (SendDonateActivity) send;
    }

    /**
     * Same steps as donationForm minus the way dialog; the category dialog opens from a text view
     * here.
     */
    static SendWashActivity wishForm(Activity send, String name, int category, int photos) throws Exception {
        ((EditText) send.findViewById(R.id.send_wash_title)).setText(name);
        ((EditText) send.findViewById(R.id.send_wash_desc)).setText(name + "，谢谢");
        send.findViewById(R.id.send_wash_sort_text).performClick();
        pick(R.id.lb_dialog_grid, category);
        photos(send, R.id.gridView, photos);
        send.findViewById(R.id.send_wash_submit).performClick();
        return (SendWashActivity) send;
    }

    /** A donation or wish published by the logged-in user; returns its stored row. */
    static JSONObject item(String kind, String name, int category) throws Exception {
        // Any kind other than "wish" builds the donation form. kind also names the table and the
        // <kind>Name column that stored searches.
        Class<? extends Activity> form = kind.equals("wish") ? SendWashActivity.class : SendDonateActivity.class;
        // The form gets the current category names as a String[] extra under the key "categray".
        Activity send = Robolectric.buildActivity(form, new Intent(RuntimeEnvironment.getApplication(), form)
                .putExtra("categray", categories())).setup().get();
        if (kind.equals("wish")) {
            wishForm(send, name, category, 0);
        } else {
            donationForm(send, name, category, 0);
        }
        // The row is found before the wait for the form to close, and that found row is what the
        // caller gets back.
        JSONObject row = stored(kind, name);
        Idle.until("the form closes", send::isFinishing);
        return row;
    }

    static JSONObject stored(final String kind, final String name) throws Exception {
        // A one-element array lets the anonymous Callable hand its result out, because captured
        // locals must be effectively final.
        final JSONObject[] row = new JSONObject[1];
        Idle.until(name + " stored", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll scans a fresh copy; if several rows share the name, the last match
                // wins.
                for (Object o : snapshot(kind)) {
                    if (name.equals(((JSONObject) o).getString(kind + "Name"))) {
                        row[0] = (JSONObject) o;
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** A copy of a table, taken while the stand-in answers no request. */
    static JSONArray snapshot(String table) throws Exception {
        Backend backend = Backend.start();
        synchronized (backend) {
            // The rows are copied while the lock is held, so callers can iterate the result while
            // requests keep appending to the live table.
            return new JSONArray(new java.util.ArrayList<>(backend.table(table)));
        }
    }

    /** Taps an item of the list or grid in the dialog shown last. */
    static void pick(int list, int position) {
        // Works only with a platform android.app AlertDialog. The list id is looked up inside that
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AdapterView<?> view = (AdapterView<?>) dialog.findViewById(list);
        // The item view passed is null, so only the position and id reach the click listener.
        view.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the grid's add cell and picks pictures in the system picker. */
    static void photos(Activity form, int grid, int count) throws Exception {
        if (count == 0) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView cells = (AbsListView) form.findViewById(grid);
        // After idling lays out the grid, its last child is taken to be the add cell.
        int add = cells.getChildCount() - 1;
        cells.performItemClick(cells.getChildAt(add), add, add);
        Screen.pickPictures(form, count);
    }

    /** What each row of a list shows, a block per row. */
    static String rows(AdapterView<?> list) {
        // Row views are built fresh from the adapter rather than read off the screen, so rows out
        // of view count too. A null adapter yields an empty string.
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // The "--\n" line follows every row, the last one included.
            out.append(Screen.texts(adapter.getView(i, null, list))).append("--\n");
        }
        return out.toString();
    }

    static int shown(AdapterView<?> list) {
        // Counts adapter rows, or 0 while no adapter is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
