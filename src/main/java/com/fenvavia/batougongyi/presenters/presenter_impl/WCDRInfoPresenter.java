/*
 * Sends order actions to the server and reports each outcome to the user as a Toast. The server
 * path is a fixed base address plus the caller's url segment, and every request carries the stored
 * token in a "token" header. sendGoods and endGoods send a multipart OkGo request with a form
 * field named by type and the given files. The other methods each build their own OkHttpClient and
 * post a one-entry JSON object. Every callback turns the reply into a Message for the shared
 * handler: server code "1000" becomes 100, any other code becomes 200, and an HTTP or transport
 * failure becomes 500.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class WCDRInfoPresenter {
    /**
     * Context used only to show the Toasts raised from the handler.
     */
    private Context context;
    /**
     * Sent unchanged as the "token" header on every request; it is fixed at construction, so a new
     * token needs a new presenter.
     */
    private String token;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the presenter, so it
     * should be created on the UI thread. Network callbacks post here and never touch the UI
     * directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 100 and 200 both show the server's own message text. What 500 ignores obj,
            // because failure messages are sent without one.
            switch (msg.what) {
                case 100:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(context, "服务器开小差了！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Both values are stored as given, and every request method reads them later.
     */
    public WCDRInfoPresenter(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    /*
     * 发货
     * */
    public void sendGoods(String url, String idNum, String type, ArrayList<File> list) {
        // Anything thrown while building or queuing the request is caught and dropped, so that
        // case shows no Toast.
        try {
            // The endpoint is the base plus url, so "order/send" posts to ".../btgyh/order/send".
            // params(type, idNum) makes the caller choose the field name: type "orderId" with
            // idNum "42" sends orderId=42. tag(this) groups the request under this presenter in
            // OkGo. All files in list go under the single field "files".
            PostRequest postRequest = OkGo.<String>post("https://www.server.example/btgyh/" + url)
                    .headers("token", token).tag(this).params(type, idNum).addFileParams("files", list);
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // HTTP-level success only; the business result is decided next from
                    // responseCode.
                    if (response.isSuccessful()) {
                        String responseData = response.body();
                        // The body is parsed into a plain map. responseCode and message are cast
                        // to String, so the server must send them as JSON strings.
                        HashMap<String, Object> data = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) data.get("responseCode");
                        String resMsg = (String) data.get("message");
                        // "1000" is the only code treated as success (what 100). Every other code
                        // goes to what 200, which still shows the server's message.
                        if (responseCode.equals("1000")) {
                            Message message = handler.obtainMessage();
                            message.what = 100;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 200;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        }
                    } else {
                        // A non-success HTTP status shows the fixed server-error text, not any
                        // body content.
                        Message message = handler.obtainMessage();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }

                // OkGo's error path, such as a timeout or no network, also maps to what 500.
                @Override
                public void onError(Response<String> response) {
                    Message message = handler.obtainMessage();
                    message.what = 500;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {

        }
    }

    /*
     * 放弃接单
     * */
    public void giveUpGoods(String url, String idNum, String type) {
        // As in sendGoods, exceptions raised while setting up the call are swallowed without any
        // Toast.
        try {
            //MEDIA_TYPE_JSON:json数据类型
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            // A new client is built on each call, so no connection pool or settings are shared
            // between calls.
            OkHttpClient client;

            // Connecting may take up to 15 s; reading and writing are each capped at 10 s before
            // onFailure fires.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .build();
            // The body is one key/value pair, type to idNum. For example, type "id" and idNum "7"
            // give {"id":"7"}.
            HashMap<String, Object> map = new HashMap<>();
            map.put(type, idNum);
            final JSONObject jsonObject = new JSONObject(map);
            // The same base-plus-url rule as sendGoods, but here the payload is JSON and the token
            // is set with header().
            final Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/" + url)
                    .build();
            // enqueue runs the callbacks on an OkHttp worker thread, which is why the results go
            // through the handler instead of calling Toast here.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Message message = handler.obtainMessage();
                    message.what = 500;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // string() reads the whole body and can be called only once per response.
                        String responseData = response.body().string();
                        HashMap<String, Object> data = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) data.get("responseCode");
                        String resMsg = (String) data.get("message");
                        // The same "1000" test as the other methods; the message text is forwarded
                        // in both branches.
                        if (responseCode.equals("1000")) {
                            Message message = handler.obtainMessage();
                            message.what = 100;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 200;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        }
                    } else {
                        // A non-2xx status is handled like a network failure (what 500).
                        Message message = handler.obtainMessage();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /*
     * 重新发送
     * */
    public void reSend(String url, String idNum, String type) {
        // Same request and callback flow as giveUpGoods; only the url the caller passes differs.
        try {
            //MEDIA_TYPE_JSON:json数据类型
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client;

            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .build();
            HashMap<String, Object> map = new HashMap<>();
            // The JSON body is {type: idNum}, as in giveUpGoods.
            map.put(type, idNum);
            final JSONObject jsonObject = new JSONObject(map);
            final Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/" + url)
                    .build();
            // Results reach the handler as 100, 200 or 500, exactly as in giveUpGoods.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Message message = handler.obtainMessage();
                    message.what = 500;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        HashMap<String, Object> data = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) data.get("responseCode");
                        String resMsg = (String) data.get("message");
                        if (responseCode.equals("1000")) {
                            Message message = handler.obtainMessage();
                            message.what = 100;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 200;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });

        } catch (Exception e) {

        }
    }
    /*
     * 退货退款
     * */
    public void backGoods(String url, String idNum, String type) {
        // Same flow as giveUpGoods: a fresh client, a one-field JSON body and the token header.
        try {
            //MEDIA_TYPE_JSON:json数据类型
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client;

            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .build();
            HashMap<String, Object> map = new HashMap<>();
            map.put(type, idNum);
            final JSONObject jsonObject = new JSONObject(map);
            final Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/" + url)
                    .build();
            // Callback mapping is identical: "1000" gives 100, other codes 200, failures 500.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Message message = handler.obtainMessage();
                    message.what = 500;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        HashMap<String, Object> data = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) data.get("responseCode");
                        String resMsg = (String) data.get("message");
                        if (responseCode.equals("1000")) {
                            Message message = handler.obtainMessage();
                            message.what = 100;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 200;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /*
    * 删除
    * */
    public void delGoods(String url, String idNum, String type) {
        // Same flow as giveUpGoods, using the caller's url for the delete endpoint.
        try {
            //MEDIA_TYPE_JSON:json数据类型
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client;

            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .build();
            HashMap<String, Object> map = new HashMap<>();
            map.put(type, idNum);
            final JSONObject jsonObject = new JSONObject(map);
            final Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/" + url)
                    .build();
            // Outcome reporting matches giveUpGoods; a failure shows no detail beyond the generic
            // text.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Message message = handler.obtainMessage();
                    message.what = 500;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        HashMap<String, Object> data = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) data.get("responseCode");
                        String resMsg = (String) data.get("message");
                        if (responseCode.equals("1000")) {
                            Message message = handler.obtainMessage();
                            message.what = 100;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 200;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });

        } catch (Exception e) {

        }
    }
    /*
    * 已经完成
    * */
    public void endGoods(String url, String idNum, String type,ArrayList<File> list) {
        // Same multipart form as sendGoods: the type/idNum field plus every file under "files".
        try {
            PostRequest postRequest = OkGo.<String>post("https://www.server.example/btgyh/" + url)
                    .headers("token", token).tag(this).params(type, idNum).addFileParams("files",list);
            // Success and error mapping is the same as in sendGoods.
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()) {
                        String responseData = response.body();
                        HashMap<String, Object> data = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) data.get("responseCode");
                        String resMsg = (String) data.get("message");
                        if (responseCode.equals("1000")) {
                            Message message = handler.obtainMessage();
                            message.what = 100;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 200;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }

                // Timeouts and network errors become what 500.
                @Override
                public void onError(Response<String> response) {
                    Message message = handler.obtainMessage();
                    message.what = 500;
                    handler.sendMessage(message);
                }
            });

        } catch (Exception e) {

        }
    }

    /*
    * 已归还
    * */
    public void returnGoods(String url, String idNum, String type) {
        // Same JSON flow as giveUpGoods; only the endpoint segment changes.
        try {
            //MEDIA_TYPE_JSON:json数据类型
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client;

            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .build();
            HashMap<String, Object> map = new HashMap<>();
            map.put(type, idNum);
            final JSONObject jsonObject = new JSONObject(map);
            final Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString()))
                    .header("token", token)
                    .url("https://www.server.example/btgyh/" + url)
                    .build();
            // Results reach the handler exactly as in giveUpGoods.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Message message = handler.obtainMessage();
                    message.what = 500;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        HashMap<String, Object> data = JSON.parseObject(responseData, HashMap.class);
                        String responseCode = (String) data.get("responseCode");
                        String resMsg = (String) data.get("message");
                        if (responseCode.equals("1000")) {
                            Message message = handler.obtainMessage();
                            message.what = 100;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 200;
                            message.obj = resMsg;
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });

        } catch (Exception e) {

        }
    }


}
