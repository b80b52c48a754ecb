/*
 * Hosts five bottom tabs that switch fragments inside one content container. On creation it first
 * posts to the token endpoint, storing the returned token when the code is 1000, and then shows
 * the first tab on both success and error. Each tab's fragment is created on its first selection
 * and added once, then only hidden or shown, so fragments keep their state between switches. One
 * index ties tabs, fragments and current together, so the arrays must stay in the same order.
 */
package com.fenvavia.batougongyi.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.fragment.KeFuFragment;
import com.fenvavia.batougongyi.fragment.MainFragment;
import com.fenvavia.batougongyi.fragment.PersonCenterFragment;
import com.fenvavia.batougongyi.fragment.RankingFragment;
import com.fenvavia.batougongyi.fragment.SingInFragment;
import com.fenvavia.batougongyi.view.activity.LoginActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 主界面：首页、排行、签到、客服、我的
 */
public class MainActivity extends AppCompatActivity implements PersonCenterFragment.FragmentListener, View.OnClickListener {

    private TextView[] tabs = new TextView[5];
    /**
     * Filled lazily by showTab. fragments[i] always belongs to tabs[i].
     */
    private Fragment[] fragments = new Fragment[5];
    private View meDot;
    /**
     * -1 means no tab has been shown yet, so the first showTab has nothing to hide or recolor.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs[0] = (TextView) findViewById(R.id.main_tab_home);
        tabs[1] = (TextView) findViewById(R.id.main_tab_ranking);
        tabs[2] = (TextView) findViewById(R.id.main_tab_sign);
        tabs[3] = (TextView) findViewById(R.id.main_tab_kefu);
        tabs[4] = (TextView) findViewById(R.id.main_tab_me);
        meDot = findViewById(R.id.main_tab_me_dot);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Until the callback runs, the content stays empty and current stays -1. A tab tapped
        // before then is shown at once, and the later showTab(0) then switches to the home tab.
        loadToken();
    }

    //获取token后显示首页
    private void loadToken() {
        OkGo.<String>post(Contant.BASEURL + Contant.GETTOKEN)
                .tag(this)
                .upJson("{}")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed into a map. responseCode is compared as a string, so
                        // a numeric value would not match.
                        HashMap<String, Object> map = JSON.parseObject(response.body(), HashMap.class);
                        if ("1000".equals(map.get("responseCode"))) {
                            SharedPreferences.Editor editor = getSharedPreferences("token", Context.MODE_PRIVATE).edit();
                            editor.putString("token", (String) map.get("token"));
                            // commit writes synchronously, unlike apply, so the token is stored
                            // before showTab runs.
                            editor.commit();
                        }
                        // Runs even when the code is not 1000, in which case any previously stored
                        // token stays in place.
                        showTab(0);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(MainActivity.this, "网络开小差了！", Toast.LENGTH_SHORT).show();
                        showTab(0);
                    }
                });
    }

    private void showTab(int index) {
        // Reselecting the shown tab returns early, so no transaction is built.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The previous fragment is hidden rather than removed, and its label goes back to grey.
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setTextColor(Color.parseColor("#666666"));
        }
        // Indexes 0 to 3 pick their fragment explicitly. Any other index falls to the default
        // branch and creates the personal center fragment.
        if (fragments[index] == null) {
            switch (index) {
                case 0:
                    fragments[index] = new MainFragment();
                    break;
                case 1:
                    fragments[index] = new RankingFragment();
                    break;
                case 2:
                    fragments[index] = new SingInFragment();
                    break;
                case 3:
                    fragments[index] = new KeFuFragment();
                    break;
                default:
                    fragments[index] = new PersonCenterFragment();
                    break;
            }
            transaction.add(R.id.main_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // commit schedules the transaction to run later, while the tab color and current update
        // immediately.
        transaction.commit();
        tabs[index].setTextColor(Color.parseColor("#D32F2F"));
        current = index;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                showTab(i);
                // The me tab is switched to first, and then a login screen is started on top if
                // the isLogin flag is not true. An absent flag reads as false.
                if (i == 4 && !getSharedPreferences("isLogin", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }
        }
    }

    //有新消息时在“我的”上显示红点
    @Override
    public void success(boolean isSuccess) {
        // Invoked through PersonCenterFragment.FragmentListener. true shows the dot on the me tab
        // and false hides it.
        meDot.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
    }
}
