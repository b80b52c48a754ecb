/*
 * Loads one page of the user's score records through OkGo and hands the resulting array to
 * JfCxActivity.getJsonArray, with a slot index chosen from the requested list type. The token
 * comes from the "token" preferences, and OkGo's error callback shows a network-error toast.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.view.activity.JfCxActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;

public class JfcxPresenterImpl {

    private Context context;
    private Activity activityView;

    public JfcxPresenterImpl(Context context, Activity activityView)
    {
        this.context = context;
        this.activityView = activityView;
    }

    /**
     * Page and size are stored as Integer values, so fastjson posts them as JSON numbers: page 1
     * and size 20 become "page":1 and "size":20. listType is final because the anonymous callback
     * reads it after this method has returned.
     */
    public void loadJfGetData(String userId, int page, int size, final String listType)
    {
        SharedPreferences sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");

        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("page", page);
        map.put("size", size);
        map.put("listType", listType);
        JSONObject jsonObject = new JSONObject(map);

        try
        {
            OkGo.<String>post("https://www.server.example/btgyh/mvscore/scoreList")
                    .headers("token", token)
                    .tag(this)
                    .upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        // Adds nothing beyond the superclass behaviour.
                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                        }
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful())
                            {
                                String body = response.body();
                                HashMap<String, Object> hashMap = JSON.parseObject(body, HashMap.class);
                                String responseCode = (String) hashMap.get("responseCode");
                                // Only code "1000" reaches the activity; other codes and non-2xx
                                // replies are dropped without a message.
                                if (responseCode.equals("1000"))
                                {
                                    JSONArray scoreList = (JSONArray) hashMap.get("scoreList");
                                    // Maps the type to a slot: "list" gives 0, "get" gives 1, and
                                    // any other string gives 2.
                                    if (listType.equals("list"))
                                    {
                                        ((JfCxActivity) activityView).getJsonArray(0, scoreList);
                                    }
                                    else if (listType.equals("get"))
                                    {
                                        ((JfCxActivity) activityView).getJsonArray(1, scoreList);
                                    }
                                    else
                                    {
                                        ((JfCxActivity) activityView).getJsonArray(2, scoreList);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        catch (Exception e)
        {}
    }
}
