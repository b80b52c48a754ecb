/*
 * Shows a sign-in calendar for the current month and lets a logged-in user sign in on today's
 * date. onCreateView inflates the layout once, formats today as yyyy-MM-dd and fills the date
 * label. Only when the login flag is set does it read the stored user id, ask the presenter for
 * sign-in data and install the click handler; onStart repeats that request. The presenter reports
 * back through setSignDays and setActivityDays, which turn day numbers into full dates of the
 * current month and apply them to the calendar on the UI thread.
 */
package com.fenvavia.batougongyi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.presenters.presenter_impl.SignInPresenterImpl;
import com.fenvavia.batougongyi.view.salf_view.SignCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SingInFragment extends Fragment {
    private View view = null;
    private SignCalendar calendarView;
    private TextView dateText;
    private String sysMonth;
    private String sysYear;
    private String sysDay;
    private boolean isLogin;
    private ArrayList<String> signDayList;//签到的天数
    private String userId;
    private SharedPreferences sharedPreferences;
    private SignInPresenterImpl presenter;
    private ArrayList<String> startDays;
    private ArrayList<String> endDays;
    /**
     * Current date as yyyy-MM-dd; the click handler compares tapped dates to it, and initView
     * splits it into year, month and day.
     */
    private String today;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //判断是否登录
        isLogin = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE).getBoolean("isLogin", false);

        // The inflated view is kept in the field, so later calls reuse it instead of inflating
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_sing_in, null);

        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        today = formatter.format(curDate);
        // initView must run after today is set, since it splits that string.
        initView();
        if (isLogin) {
            sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            userId = sharedPreferences.getString("userId", "");
            presenter = new SignInPresenterImpl(getActivity(), this);
            presenter.signActiviyDate(userId);
            initEvent();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on sharedPreferences and presenter set in onCreateView; both exist whenever
        // isLogin was true there.
        if (isLogin) {
            userId = sharedPreferences.getString("userId", "");
            presenter.signActiviyDate(userId);
            initEvent();
        }
    }

    private void initView() {
        calendarView = (SignCalendar) view.findViewById(R.id.sign_calendar);
        dateText = (TextView) view.findViewById(R.id.sign_date_text);
        String[] split = today.split("-");
        sysYear = split[0];
        sysMonth = split[1];
        sysDay = split[2];
        dateText.setText(split[0] + "年" + split[1] + "月" + split[2] + "日");
    }

    private void initEvent() {

        calendarView.setOnCalendarClickListener(new SignCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                // Only a tap on today's cell does anything: it sends the sign-in request and marks
                // the cell at once, without waiting for the reply.
                if (dateFormat.equals(today)) {
                    presenter.signDate(userId);
                    calendarView.addMark(dateFormat, R.drawable.red_selected);
                }


            }
        });

    }


    //签到的天数
    public void setSignDays(JSONArray signDays) {
        // The list is replaced on each call, and each entry is the server's day string appended to
        // the current year and month, so "07" becomes sysYear-sysMonth-07.
        signDayList = new ArrayList<>();
        for (int i = 0; i < signDays.size(); i++) {
            String signDay = signDays.getString(i);
            signDayList.add(sysYear + "-" + sysMonth + "-" + signDay);
        }
        // Calendar changes are posted to the UI thread so this method can be called from a network
        // callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calendarView.addMarks(signDayList, R.drawable.red_selected);
            }
        });

    }

    //活动开始的时间和结束的时间
    public void setActivityDays(JSONArray activityDays) {
        // The set drops days repeated by overlapping ranges; the list built from it has no fixed
        // order.
        Set<String> set = new HashSet<>();
        for (int i = 0; i < activityDays.size(); i++) {
            //开始日和结束日
            String start = ((JSONObject) activityDays.get(i)).getString("start");
            String end = ((JSONObject) activityDays.get(i)).getString("end");

            // Each entry is an inclusive start..end day range; start 8 and end 11 yield days 08,
            // 09, 10 and 11, with days below 10 padded to two digits.
            int intStart = Integer.valueOf(start);
            int intEnd = Integer.valueOf(end);
            for (int j = intStart; j <= intEnd; j++) {
                String dateDay;
                if (j < 10) {
                    dateDay = "0" + String.valueOf(j);
                } else {
                    dateDay = String.valueOf(j);
                }

                set.add(sysYear + "-" + sysMonth + "-" + dateDay);
            }
        }
        final ArrayList<String> activtiyList = new ArrayList<>(set);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calendarView.setCalendarDaysBgColor(activtiyList, R.drawable.fen);
            }
        });
    }
}
