/*
 * Loads three sets of home-screen data from the server: banner images, user and page-view counts,
 * and a three-item notice list. Each one is sent as its own asynchronous OkHttp POST with a token
 * header. OkHttp delivers replies on a worker thread, so each callback passes its result to the
 * handler, either as a Message whose what code picks the MainFragment method or as a posted
 * Runnable. The handler is built with the no-argument constructor, so it runs on the looper of
 * whichever thread creates this presenter. Every view call casts mainView to MainFragment, so the
 * view passed in must be one.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvavia.batougongyi.fragment.MainFragment;
import com.fenvavia.batougongyi.presenters.presenter.MainActivityPresenter;
import com.fenvavia.batougongyi.view.activity_interface.MainActivityView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainFragmentImpl implements MainActivityPresenter {

    private MainActivityView mainView;
    private Context context;
    /**
     * Refreshed from the "token" preferences file by loadImage and loadVolunteerNum just before
     * each request; loadListItem reads its own local copy and leaves this field as it was.
     */
    private String token;
    /**
     * These are the what codes the handler routes on, and 500 is used directly for non-2xx HTTP
     * replies. PAGER_COUNT carries the page-view count, not a page number.
     */
    private static final int PAGER_COUNT = 10;
    private static final int USER_COUNT = 0;
    private static final int SUCCESS = 1;
    private static final int FILED = 2;
    private static final int CONSULT_LIST = 3;

    /**
     * Handles worker-thread results on the handler's looper. SUCCESS carries the banner reply's
     * message text but needs no UI work, so its case is empty.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 500:
                    Toast.makeText(context, "服务器开小差了！", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    break;
                case FILED:
                    Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
                    break;
                case USER_COUNT:
                    ((MainFragment)mainView).showUserCount(msg.obj.toString());
                    break;
                case PAGER_COUNT:
                    ((MainFragment)mainView).showWatchCount(msg.obj.toString());
                    break;
                case CONSULT_LIST:
                    ((MainFragment)mainView).showConsultItem((JSONArray) msg.obj);
                    break;
            }
        }
    };

    public MainFragmentImpl(Context context, MainActivityView mainView) {
        this.context = context;
        this.mainView = mainView;
    }

    @Override
    public void loadImage() {
        // If no token has been stored, an empty string is sent as the token header.
        SharedPreferences sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");

        try {
            final MediaType MEDIA_TYPE_JSON
                    = MediaType.parse("application/json; charset=utf-8");

            // A new client is built on every call, with a 15 s connect timeout and 10 s read and
            // write timeouts; the other two methods use the same settings.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();

            // The body is a fixed JSON object, and only its typeId value sets this request apart
            // from the other index calls.
            String json = "{\"typeId\":26}";

            Request request = new Request.Builder().post(RequestBody.create(MEDIA_TYPE_JSON, json))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/mvindex/getIndexImgList").build();
            // enqueue returns at once, and the callbacks below run on an OkHttp worker thread, not
            // the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection failures and timeouts end up as the image-load failure toast
                    // through FILED.
                    Message message = handler.obtainMessage();
                    message.what = FILED;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // A 2xx reply is parsed here on the worker thread, and the view is only
                        // reached through the handler.
                        responseJson(response.body().string());
                    } else {
                        // Any non-2xx status becomes code 500, whatever the actual status was.
                        Message message = new Message();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building or queuing the request ends the same way as a network
            // failure.
            Message message = handler.obtainMessage();
            message.what = FILED;
            handler.sendMessage(message);
        }
    }

    /**
     * Parses the banner reply. On responseCode "1000" it turns each indexImgList entry's noticeImg
     * path into an absolute URL and passes both the raw list and the URLs to the fragment; any
     * other code produces no message.
     */
    private void responseJson(String response) {
        HashMap<String, Object> result = JSON.parseObject(response, HashMap.class);
        if (((String) result.get("responseCode")).equals("1000")) {
            String message = result.get("message").toString();
            final ArrayList<String> uri = new ArrayList<>();
            final JSONArray indexImgList = (JSONArray) result.get("indexImgList");
            for (int i = 0; i < indexImgList.size(); i++) {
                String noticeImg = indexImgList.getJSONObject(i).getString("noticeImg");
                uri.add("https://www.server.example" + noticeImg);
            }
            // 回调在网络线程，轮播图交给主线程
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((MainFragment)mainView).loadBannerId(indexImgList);
                    ((MainFragment) mainView).playImages(uri);
                }
            });
            // This is queued after the Runnable above on the same looper, so it is handled once
            // the banner has been set.
            Message msg = Message.obtain();
            msg.what = SUCCESS;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }


    @Override
    public void loadVolunteerNum() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");

        try {
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();

            String json = "{\"typeId\":1}";

            Request request = new Request.Builder().post(RequestBody.create(MEDIA_TYPE_JSON, json))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/mvindex/usercount").build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String data = response.body().string();
                        HashMap<String, Object> result = JSON.parseObject(data, HashMap.class);
                        if (((String) result.get("responseCode")).equals("1000")) {
                            // fastjson returns Integer for whole numbers within int range, and
                            // these casts depend on that.
                            Integer usercount = (Integer) result.get("usercount");
                            Message message = handler.obtainMessage();
                            message.what = USER_COUNT;
                            message.obj = usercount;
                            handler.sendMessage(message);
                            Message mess = handler.obtainMessage();
                            Integer viewCount = (Integer) result.get("pageViewCounts");
                            mess.what = PAGER_COUNT;
                            mess.obj = viewCount;
                            handler.sendMessage(mess);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void loadListItem() {
        // This local token hides the field, so the call does not change the field.
        String token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
        try {
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();

            String json = "{\"typeId\":27, \"page\":0, \"size\":3}";
            Request request = new Request.Builder().post(RequestBody.create(MEDIA_TYPE_JSON, json))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/mvindex/notice").build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String mess = response.body().string();
                        HashMap<String, Object> result = JSON.parseObject(mess, HashMap.class);
                        if (((String) result.get("responseCode")).equals("1000")) {
                            final JSONArray list = (JSONArray) result.get("list");

                            // Posting a Runnable that captures the final list runs the view update
                            // on the handler's looper.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainFragment) mainView).showConsultItem(list);
                                }
                            });
                        }
                    } else {
                        Message message = new Message();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
