/*
 * Loads the user's projects for a MyYiProjectActivity, either the ones the user started or the
 * ones joined. Both public methods feed one private request builder, which posts page, size and
 * userId as JSON with the stored token as a header. On a 1000 response it hands the returned array
 * to the matching adapter setup on the activity.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.view.activity.MyYiProjectActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 我的益项目：我发起的、我报名的
 */
public class MyYiProjectPresenterImpl {
    private Context context;
    private MyYiProjectActivity view;

    public MyYiProjectPresenterImpl(Context context, MyYiProjectActivity view) {
        this.context = context;
        this.view = view;
    }

    public void loadMyProject(int page, int size, String userId) {
        loadProjects(Contant.MY_PROJECT_LIST, page, size, userId, true);
    }

    public void loadJoinProject(int page, int size, String userId) {
        loadProjects(Contant.MY_JOIN_PROJECT_LIST, page, size, userId, false);
    }

    /**
     * isMine is final so the callback can read it to choose which of the activity's lists to fill.
     */
    private void loadProjects(String path, int page, int size, String userId, final boolean isMine) {
        // An empty string is sent when no token has been stored.
        String token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", size);
        params.put("userId", userId);
        OkGo.<String>post(Contant.BASEURL + path)
                .tag(this)
                .headers("token", token)
                .upJson(new JSONObject(params).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        HashMap<String, Object> hashMap = JSON.parseObject(response.body(), HashMap.class);
                        // Any other response code is dropped with no message to the user.
                        if ("1000".equals(hashMap.get("responseCode"))) {
                            // The array is read from the projectLIst key. When that key is absent,
                            // null is passed to the view.
                            JSONArray list = (JSONArray) hashMap.get("projectLIst");
                            if (isMine) {
                                view.initMyInitiatedAdapter(list);
                            } else {
                                view.initMySignAdapter(list);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Only transport errors reach here. They show a toast, and the view is not
                        // told.
                        Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
