/*
 * Fetches announcement data and hands results straight to the announcement activity.
 * loadAnnouncementData posts a paging request through a fresh OkHttp client and passes the
 * returned list to setListData; loadBannerImages posts through OkGo and passes the image list to
 * loadBanner. Both send the token stored in the "token" preferences as a header and act only on
 * responseCode "1000". A non-successful HTTP reply to the list request becomes a toast via the
 * handler.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvavia.batougongyi.model.MoreContentModel;
import com.fenvavia.batougongyi.view.activity.AnnouncementActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AnnouncementPresenterImpl {
    /**
     * Reused for every list request; its fields are overwritten and serialized before each send,
     * so one call's JSON is fixed before the next changes them.
     */
    private MoreContentModel moreContentModel;
    private AnnouncementActivity announcementView;
    private Context context;
    private final static int REQUEST_FAILED = 1;

    /**
     * Created with no looper argument, so it binds to the thread that constructed the presenter;
     * onResponse runs on an OkHttp worker thread and posts here to show the toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAILED:
                    Toast.makeText(context, "网络开小差了", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    public AnnouncementPresenterImpl(Context context, AnnouncementActivity announcementView) {
        this.context = context;
        this.announcementView = announcementView;
        moreContentModel = new MoreContentModel();
    }


    public void loadAnnouncementData(int typeId, int page, int size) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        try {
            final MediaType MEDIATYPE =
                    MediaType.parse("application/json; charset=utf-8");
            // A new client is built on every call, so these timeouts apply to this request only.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                    .build();
            moreContentModel.setTypeId(typeId);
            moreContentModel.setPage(page);
            moreContentModel.setSize(size);
            // The body is the model serialized to JSON by fastjson after the three setters above.
            String json = JSON.toJSONString(moreContentModel);
            Request request = new Request.Builder().post(RequestBody.create(MEDIATYPE, json)).url("https://www.app-backend.example/btgyh/mvindex/notice").header("token", token).build();
            client.newCall(request).
                    enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                // The body can be read only once, so it is saved to a string
                                // before parsing.
                                final String responseData = response.body().string();
                                HashMap<String, Object> responseDataMap = JSON.parseObject(responseData, HashMap.class);
                                String responseCode = (String) responseDataMap.get("responseCode");
                                // Any code other than "1000" is dropped without notice.
                                if (responseCode.equals("1000")) {
                                    JSONArray list = (JSONArray) responseDataMap.get("list");
                                    announcementView.setListData(list);
                                }
                            } else {
                                // Reached only for a non-2xx HTTP reply; the handler shows the
                                // toast.
                                Message message = new Message();
                                message.what = REQUEST_FAILED;
                                handler.sendMessage(message);
                            }


                        }
                    });

        } catch (Exception exception) {

        }
    }


    public void loadBannerImages() {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        try {
            // The request carries only the token header and an empty JSON object body.
            OkGo.<String>post("https://www.app-backend.example/btgyh/mvindex/getNoticeImgList").tag(this).headers("token", token).upJson("{}").execute(new StringCallback() {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                    if (response.isSuccessful()) {
                        String body = response.body();
                        HashMap<String, Object> hashMap = JSON.parseObject(body, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        if (responseCode.equals("1000")) {
                            // On code "1000" the indexImgList array goes unchanged to the
                            // activity's banner.
                            JSONArray indexImgList = (JSONArray) hashMap.get("indexImgList");
                            announcementView.loadBanner(indexImgList);
                        }
                    }
                }
            });
        } catch (Exception exception) {

        }

    }


}
