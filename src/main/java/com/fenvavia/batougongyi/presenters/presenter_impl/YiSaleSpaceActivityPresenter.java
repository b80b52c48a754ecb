/*
 * Fetches data for the sale-space screen: banner images and a paged sell list, each through an
 * OkGo POST that carries the token header and a JSON body. loadBanner adds the server host to each
 * returned image path and passes both the URL list and the raw array to the activity, which must
 * be a YiSaleSpaceActivity because the callbacks cast to it. loadListData sends page and size and
 * reports the sells array, or null when the code is not "1000" or the request fails.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.view.activity.YiSaleSpaceActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class YiSaleSpaceActivityPresenter {
    private Context context;
    private Activity activityView;
    public YiSaleSpaceActivityPresenter(Context context, Activity activityView){
        this.context = context;
        this.activityView = activityView;
    }

    public void loadBanner(String token){
        // A new list is made on each call and filled inside the callback, so each banner load
        // delivers only its own URLs.
        final ArrayList<String> arrayList = new ArrayList<>();
        try {
            PostRequest<String> post = OkGo.<String>post("https://www.app-server.example/btgyh/mvsell/getPolicyImgList").tag(this);
            PostRequest<String> headers = post.headers("token", token);
            PostRequest<String> stringPostRequest = headers.upJson("{}");
            stringPostRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()){
                        String data = response.body();
                        HashMap<String, Object> hashMap = JSON.parseObject(data, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        // Only "1000" is handled; any other code leaves the banner untouched and
                        // makes no callback.
                        switch (responseCode){
                            case "1000":
                                // The key is "ImgList" with a capital I; the array keeps server
                                // order and is passed unchanged to getBannerId, so its indices
                                // line up with the URL list.
                                JSONArray imgList = (JSONArray) hashMap.get("ImgList");
                                for (int i = 0;i < imgList.size();i++){
                                    JSONObject jsonObject = (JSONObject) imgList.get(i);
                                    String img = jsonObject.getString("noticeImg");
                                    arrayList.add("https://www.app-server.example" + img);
                                }
                                ((YiSaleSpaceActivity)activityView).playImages(arrayList);
                                ((YiSaleSpaceActivity)activityView).getBannerId(imgList);
                                break;
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void loadListData(String token,int page,int size){
        HashMap<String, Object> map = new HashMap<>();
        // Produces a body such as {"page":1,"size":10}; the values are passed through unchecked.
        map.put("page",page);
        map.put("size",size);
        JSONObject requesJsonObject = new JSONObject(map);
        try {
            PostRequest<String> request = OkGo.<String>post("https://www.app-server.example/btgyh/mvsell/getSellList").tag(this);
            PostRequest<String> post = request.headers("token", token);
            PostRequest<String> stringPostRequest = post.upJson(requesJsonObject.toString());
            stringPostRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()){
                        String data = response.body();
                        HashMap<String, Object> responseHashMap = JSON.parseObject(data, HashMap.class);
                        String responseCode = (String) responseHashMap.get("responseCode");
                        switch (responseCode){
                            case "1000":
                                JSONArray sells = (JSONArray) responseHashMap.get("sells");
                                ((YiSaleSpaceActivity)activityView).getSellsList(sells);
                                break;
                            // null tells the activity that the page could not be loaded; onError
                            // below sends the same signal.
                            default:
                                ((YiSaleSpaceActivity)activityView).getSellsList(null);
                                break;
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    ((YiSaleSpaceActivity)activityView).getSellsList(null);
                }
            });
        }catch (Exception e){

        }
    }
}
