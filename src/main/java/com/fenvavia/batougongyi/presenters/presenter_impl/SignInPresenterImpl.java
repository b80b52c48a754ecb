/*
 * Calls the sign-in endpoints on behalf of a SingInFragment. One call fetches the current month's
 * signed days and activity days and passes both arrays to the fragment. The other posts today's
 * date to sign in and toasts whatever message the server returns. Both send userId with the stored
 * token as a header, and both show the same network toast on error.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.fragment.SingInFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 签到
 */
public class SignInPresenterImpl {
    private FragmentActivity context;
    private SingInFragment fragment;

    public SignInPresenterImpl(FragmentActivity context, SingInFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    //获取本月签到日期和活动日期
    public void signActiviyDate(String userId) {
        // An empty string is sent when no token has been stored.
        String token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        // The month is formatted as yyyy-MM from the device clock in its default time zone, so it
        // follows local time.
        hashMap.put("month", new SimpleDateFormat("yyyy-MM").format(new Date()));
        OkGo.<String>post(Contant.BASEURL + Contant.GET_SIGN_ACTIVITY)
                .tag(this)
                .headers("token", token)
                .upJson(new JSONObject(hashMap).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        // Only a 1000 code passes the arrays on, and any other code is dropped
                        // silently. A missing key passes null to the fragment.
                        if ("1000".equals(result.getString("responseCode"))) {
                            fragment.setSignDays(result.getJSONArray("signDays"));
                            fragment.setActivityDays(result.getJSONArray("activityDays"));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //今日签到
    public void signDate(String userId) {
        String token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        // Today's date comes from the device clock as yyyy-MM-dd in the default time zone.
        hashMap.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        OkGo.<String>post(Contant.BASEURL + Contant.GET_SING_DATE)
                .tag(this)
                .headers("token", token)
                .upJson(new JSONObject(hashMap).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject result = JSON.parseObject(response.body());
                        // The server's message is shown whatever the response code, so success and
                        // refusal both appear only as this toast. The fragment is not told.
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Shown only for transport or parsing errors reported by OkGo. The
                        // fragment's display is left unchanged.
                        Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
