/*
 * Shows the customer-service help screen: a list of automatic answers fetched from the server,
 * plus one row that dials the service phone and one that opens the message board. onCreateView
 * inflates the layout once, wires the clicks and starts loadHelperCenterData, which posts an empty
 * JSON body to the GET_AUTO endpoint on an OkHttp background thread. Results come back through the
 * handler field as Message codes: 4 carries the answer array that builds the list, 500 shows a
 * network toast, and 1, 2 and 3 are only logged. The phone row gets its click listener only after
 * a successful reply, because the number comes from that reply.
 */
package com.fenvavia.batougongyi.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.HelperCenterLvAdapter;
import com.fenvavia.batougongyi.contants.Contant;
import com.fenvavia.batougongyi.view.activity.MyMessageBoardActivity;
import com.fenvavia.batougongyi.view.salf_view.ListViewForScrollView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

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

/**
 * Acts as its own listener for list-item taps and for the question row; the phone row gets a
 * separate anonymous listener instead.
 */
public class KeFuFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
    /**
     * Cached root view, kept across onCreateView calls so the layout is inflated and the data
     * requested only the first time.
     */
    private View view;
    private ListViewForScrollView listView;
    private ScrollView scrollView;
    /**
     * Read from SharedPreferences in loadHelperCenterData and sent as the token header; it is an
     * empty string when nothing is stored.
     */
    private String token;
    /**
     * Message code for an IOException from the call; the other codes (2, 3, 4 and 500) are written
     * as literals in the senders and in handleMessage.
     */
    private static final int FILED = 1;
    private LinearLayout callPhone;
    private LinearLayout tw;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the saved view is returned as it is, so the listeners and the loaded list
        // are not set up a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_help_center, container, false);
            listView = (ListViewForScrollView) view.findViewById(R.id.helper_list_view);
            scrollView = (ScrollView) view.findViewById(R.id.helper_scroll_view);
            callPhone = (LinearLayout) view.findViewById(R.id.call_helper_phone_ll);
            tw = (LinearLayout) view.findViewById(R.id.call_helper_tiwen_ll);
            initEvent();//初始化事件
            loadHelperCenterData();//渲染数据
        }
        return view;
    }

    /**
     * Posts an empty JSON object to BASEURL + GET_AUTO with the stored token and routes every
     * outcome to handler; nothing here blocks the calling thread.
     */
    private void loadHelperCenterData() {
        //获取token令牌
        token = getActivity().getSharedPreferences("token",Context.MODE_PRIVATE).getString("token","");
        try {
            MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)//连接超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//读取时间
                    .writeTimeout(10, TimeUnit.SECONDS)//写入时间
                    .build();
            //创建一个请求消息
            Request request = new Request.Builder()
                    .post(RequestBody.create(MEDIA_TYPE_JSON,"{}"))
                    .header("token",token)
                    .url(Contant.BASEURL + Contant.GET_AUTO)
                    .build();
            Call call = client.newCall(request);
            // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks below run
            // off the main thread and must not touch views directly.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Code FILED (1) carries the IOException, which handleMessage only logs.
                    Message message = handler.obtainMessage();
                    message.what = FILED;
                    message.obj = e;
                    handler.sendMessage(message);
                }
                //响应返回
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isSuccessful is true only for HTTP status 200 to 299; any other status falls
                    // through to code 500.
                    if(response.isSuccessful()){
                        // string() reads the whole body in one go and can be called only once per
                        // response.
                        String responseData = response.body().string();
                        HashMap<String,Object> data = JSON.parseObject(responseData,HashMap.class);
                        String responseCode = (String) data.get("responseCode");
                        // The server reports its own result in responseCode. Only "1000" counts as
                        // success; any other value sends code 3 with the server's message text.
                        if(responseCode.equals("1000")){
                            //获取电话号码
                            final String adminPhone = (String) data.get("adminPhone");
                            // getActivity() returns null once the fragment is detached, and
                            // returning here also skips sendList, so no list is built for a screen
                            // that is gone.
                            if (getActivity() == null) {
                                return;
                            }
                            // The listener is set on the UI thread because onResponse runs on a
                            // background thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callPhone.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showCallPhoneDialog(adminPhone);
                                        }
                                    });
                                }
                            });
                            //数据处理
                            JSONArray dataArray = (JSONArray) data.get("auto");
                            // The auto array goes through handler as code 4, so the adapter is
                            // created on the handler's looper thread rather than here.
                            sendList(dataArray);
                        }else {
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            message.obj = data.get("message");
                            handler.sendMessage(message);
                        }
                    }else {
                        Message message = new Message();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions raised while building the client, the request or the call land here
            // and are sent as code 2; failures of the call itself arrive in onFailure.
            Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = e;
            handler.sendMessage(message);
        }
    }
    private void sendList(JSONArray dataArray) {
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = dataArray;
        handler.sendMessage(message);
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment; every result of loadHelperCenterData passes through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case FILED:
                    Log.d("IOException:",msg.obj.toString());
                    break;
                case 2:
                    Log.d("Exception:",msg.obj.toString());
                    break;
                case 3:
                    Log.d("Message:",msg.obj.toString());
                    break;
                case 4:
                    // HelperCenterLvAdapter builds rows from the answer array, and
                    // SlideExpandableListAdapter wraps it with the ids of each row's toggle button
                    // and expandable area.
                    HelperCenterLvAdapter adapter = new HelperCenterLvAdapter(getActivity(), (JSONArray) msg.obj);
                    SlideExpandableListAdapter slideExpandableListAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
                    listView.setAdapter(slideExpandableListAdapter);
                    // Scrolls the outer ScrollView back to the top after the list content is
                    // replaced.
                    scrollView.smoothScrollTo(0,0);
                    break;
                case 500:
                    // The fragment may be detached by the time this message arrives, and without
                    // an activity there is no context for the toast.
                    if (getActivity() == null) {
                        break;
                    }
                    Toast.makeText(getActivity(),"网络开小差了！",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initEvent() {
        //开启平滑滚动
        scrollView.setSmoothScrollingEnabled(true);
        listView.setOnItemClickListener(this);
        tw.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Only the question row registers this listener, so only its id is handled, and a tap on it
     * opens MyMessageBoardActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.call_helper_tiwen_ll:
                startActivity(new Intent(getActivity(), MyMessageBoardActivity.class));
                break;
        }
    }

    /**
     * 电话号码弹出框
     * @param phoneNumber
     */
    private void showCallPhoneDialog(final String phoneNumber) {
        // The dialog only shows the number. The cancel button needs no code because an AlertDialog
        // closes itself when any of its buttons is pressed.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("拨打客服电话")
                .setMessage(phoneNumber)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user, so no call permission is needed. For
                        // example, the number 12345 becomes the URI tel:12345.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +phoneNumber ));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).create();
        alertDialog.show();
    }
}
