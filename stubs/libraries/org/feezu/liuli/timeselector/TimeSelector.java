// Stand-in for feezu TimeSelector (not the real library): hands on to the platform DatePickerDialog, then TimePickerDialog, within the start and end times.
package org.feezu.liuli.timeselector;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeSelector {
    public interface ResultHandler {
        void handle(String time);
    }

    public enum MODE {
        YMD, YMDHM
    }

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private MODE mode = MODE.YMDHM;
    private boolean isLoop = true;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        try {
            start.setTime(format.parse(startDate));
            end.setTime(format.parse(endDate));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setIsLoop(boolean isLoop) {
        // The flag is stored but never read in this stub, while the real TimeSelector hands it to
        // its scroll wheels so they wrap round.
        this.isLoop = isLoop;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void show() {
        selected.setTimeInMillis(Math.min(Math.max(System.currentTimeMillis(), start.getTimeInMillis()), end.getTimeInMillis()));
        // Two platform dialogs, date and then time, take the place of the real TimeSelector's
        // single custom dialog of scroll wheels.
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                selected.set(year, month, dayOfMonth);
                if (mode == MODE.YMD) {
                    deliver();
                    return;
                }
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        selected.set(Calendar.MINUTE, minute);
                        deliver();
                    }
                }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE), true).show();
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        dialog.show();
    }

    private void deliver() {
        long time = Math.min(Math.max(selected.getTimeInMillis(), start.getTimeInMillis()), end.getTimeInMillis());
        handler.handle(format.format(time));
    }
}
