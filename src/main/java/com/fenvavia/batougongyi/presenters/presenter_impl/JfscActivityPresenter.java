/*
 * Feeds the JfscActivity given to the constructor. loadBanner fetches policy images and
 * loadListData fetches a page of goods; each posts through OkGo with a token supplied by the
 * caller rather than read from preferences. On code "1000", each calls a method on the activity.
 * The two calls share no state and can be issued in any order.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.view.activity.JfscActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class JfscActivityPresenter {

    private Context context;
    private Activity activityView;

    public JfscActivityPresenter(Context context, Activity activityView)
    {
        this.context = context;
        this.activityView = activityView;
    }

    /**
     * Builds absolute image URLs by prefixing each item's "noticeImg" path with the server origin,
     * so a path such as "/upload/a.png" becomes the origin followed by that path. The URLs go to
     * playImages and the raw array to getBannerId in the same order, so position i in one matches
     * position i in the other.
     */
    public void loadBanner(String token)
    {
        // Final so the callback can fill it; a fresh list per call keeps repeated loads from
        // piling up URLs.
        final ArrayList<String> arrayList = new ArrayList<>();

        try
        {
            OkGo.<String>post("https://www.server.example/btgyh/mvgoods/getPolicyImgList")
                    .tag(this)
                    .headers("token", token)
                    .upJson("{}")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful())
                            {
                                String body = response.body();
                                HashMap<String, Object> hashMap = JSON.parseObject(body, HashMap.class);
                                String responseCode = (String) hashMap.get("responseCode");
                                if (responseCode.equals("1000"))
                                {
                                    JSONArray imgList = (JSONArray) hashMap.get("ImgList");
                                    // A missing "ImgList" leaves imgList null, and size() then
                                    // throws inside the callback.
                                    for (int i = 0; i< imgList.size(); i++)
                                    {
                                        JSONObject jsonObject = (JSONObject) imgList.get(i);
                                        String noticeImg = jsonObject.getString("noticeImg");
                                        String url = "https://www.server.example" + noticeImg;
                                        arrayList.add(url);
                                    }
                                    ((JfscActivity) activityView).playImages(arrayList);
                                    ((JfscActivity) activityView).getBannerId(imgList);
                                }
                            }

                        }
                    });
        }
        catch (Exception e)
        {
            // Prints only failures raised while building or starting the request; errors inside
            // onSuccess happen later, in the callback.
            e.printStackTrace();
        }
    }

    /**
     * Unlike DonateActivityPresnterImpl.loadListData, page and size go out as JSON numbers. On
     * code "1000", the "goods" array is passed to getGoodsList; other codes and non-2xx replies
     * produce no call to the activity.
     */
    public void loadListData(String token, int page, int size)
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("size", size);
        JSONObject jsonObject = new JSONObject(map);

        try
        {
            OkGo.<String>post("https://www.server.example/btgyh/mvgoods/getGoodsList")
                    .tag(this)
                    .headers("token", token)
                    .upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful())
                            {
                                String body = response.body();
                                HashMap<String, Object> hashMap = JSON.parseObject(body, HashMap.class);
                                String responseCode = (String) hashMap.get("responseCode");
                                if (responseCode.equals("1000"))
                                {
                                    JSONArray goods = (JSONArray) hashMap.get("goods");
                                    ((JfscActivity) activityView).getGoodsList(goods);
                                }
                            }
                        }
                    });
        }
        catch (Exception e)
        {}
    }
}
