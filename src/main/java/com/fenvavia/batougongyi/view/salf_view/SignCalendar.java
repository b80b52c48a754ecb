/*
 * The whole grid is built in the constructor for the month the device clock is in at that moment.
 * It never changes afterwards. Each day cell is kept in dayViews under its "yyyy-MM-dd" string.
 * addMark, addMarks and setCalendarDaysBgColor look cells up by that string and quietly skip any
 * date that is not in the map. Clicking a day passes its week row (0 is the first row under the
 * header), its column and its date string to the listener set at that time.
 */
package com.fenvavia.batougongyi.view.salf_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of the current month, a row per week. Days can be marked with an icon and given a background.
 */
public class SignCalendar extends LinearLayout {
    /**
     * Indexed by column 0 to 6, so column 0 lines up with DAY_OF_WEEK 1, the value that first is
     * computed from below.
     */
    private static final String WEEK = "日一二三四五六";
    private HashMap<String, TextView> dayViews = new HashMap<>();
    private OnCalendarClickListener listener;

    public SignCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs 1 to 7, so first is 0 to 6: the number of blank cells before day 1 in
        // the first row.
        int first = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String month = new SimpleDateFormat("yyyy-MM-").format(calendar.getTime());

        LinearLayout weekRow = addRow();
        for (int col = 0; col < 7; col++) {
            addCell(weekRow, String.valueOf(WEEK.charAt(col)));
        }
        // Ceiling of (leading blanks + days) / 7. Example: first 5 and 31 days give (5 + 31 + 6) /
        // 7 = 6 rows.
        int rows = (first + days + 6) / 7;
        for (int row = 0; row < rows; row++) {
            LinearLayout rowView = addRow();
            for (int col = 0; col < 7; col++) {
                // Example: with first 5, row 0 col 5 gives day 1, and row 1 col 0 gives day 3.
                int day = row * 7 + col - first + 1;
                // Blank cells keep the grid aligned; they get no click listener and no map entry,
                // so marks can never land on them.
                if (day < 1 || day > days) {
                    addCell(rowView, "");
                    continue;
                }
                // The month prefix plus a two-digit day, so the key matches strings such as those
                // built with a yyyy-MM-dd format.
                final String date = month + (day < 10 ? "0" + day : String.valueOf(day));
                // Copied into finals so the anonymous listener can capture them.
                final int r = row;
                final int c = col;
                TextView cell = addCell(rowView, String.valueOf(day));
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCalendarClick(r, c, date);
                        }
                    }
                });
                dayViews.put(date, cell);
            }
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        // Zero width with weight 1 makes the seven cells of a row share its width equally.
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets only the bottom compound drawable and clears the other three. A drawableRes of 0
     * removes the mark.
     */
    public void addMark(String date, int drawableRes) {
        TextView cell = dayViews.get(date);
        if (cell != null) {
            cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawableRes);
        }
    }

    public void addMarks(List<String> dates, int drawableRes) {
        for (String date : dates) {
            addMark(date, drawableRes);
        }
    }

    /**
     * Unknown dates are skipped, as with marks; for a known date, the background resource replaces
     * whatever the cell had.
     */
    public void setCalendarDaysBgColor(List<String> dates, int drawableRes) {
        for (String date : dates) {
            TextView cell = dayViews.get(date);
            if (cell != null) {
                cell.setBackgroundResource(drawableRes);
            }
        }
    }

    public interface OnCalendarClickListener {
        /**
         * dateFormat is the same yyyy-MM-dd string the cell is stored under.
         */
        void onCalendarClick(int row, int col, String dateFormat);
    }
}
