/*
 * Fetches the data for the project screen and hands it to YiProjectActivity, using one request for
 * the banner images and one for a page of the project list. Both read the saved token from the
 * "token" preferences, send it as a header, post JSON to Contant.BASEURL plus an endpoint, and
 * parse the reply into a map. Only a responseCode equal to the string "1000" passes data on to the
 * view; other codes are dropped without feedback.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.view.activity.YiProjectActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 益项目
 */
public class YiProjectPresenterImpl {
    /**
     * context is used for the preferences lookup and the error toast; view receives the parsed
     * results on success.
     */
    private Context context;
    private YiProjectActivity view;

    public YiProjectPresenterImpl(Context context, YiProjectActivity view) {
        this.context = context;
        this.view = view;
    }

    //轮播图
    public void loadBannerImages() {
        String token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        OkGo.<String>post(Contant.BASEURL + Contant.GET_TOP_PROJECT_LIST)
                .tag(this)
                .headers("token", token)
                .upJson("{}")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The banner request has no onError override, so a failed request shows
                        // the user no message.
                        HashMap<String, Object> hashMap = JSON.parseObject(response.body(), HashMap.class);
                        if ("1000".equals(hashMap.get("responseCode"))) {
                            view.loadBanner((JSONArray) hashMap.get("indexImgList"));
                        }
                    }
                });
    }

    //项目列表
    public void loadListData(String page, String size) {
        String token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        // page and size go into the body as the strings given, e.g. {"page":"1","size":"10"}.
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("size", size);
        OkGo.<String>post(Contant.BASEURL + Contant.GET_PROJECT_LIST)
                .tag(this)
                .headers("token", token)
                .upJson(new JSONObject(params).toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        HashMap<String, Object> hashMap = JSON.parseObject(response.body(), HashMap.class);
                        if ("1000".equals(hashMap.get("responseCode"))) {
                            // The array is read under the key "projectLIst", spelled exactly this
                            // way; a reply without that key hands null to the view.
                            view.setListData((JSONArray) hashMap.get("projectLIst"));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(context, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
