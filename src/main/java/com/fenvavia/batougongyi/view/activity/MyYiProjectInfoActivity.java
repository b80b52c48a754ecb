/*
 * Shows one project's detail page in a WebView and, based on how the screen was opened and the
 * project's state, offers one action button: revoke, delete or leave. The extras sent by
 * MyYiProjectActivity and the stored token and userId drive the screen. initEvent loads the page
 * and sets up the button, onClick picks a confirmation dialog, and confirming the dialog posts the
 * action through sendProjectAction. OkHttp delivers the reply on a worker thread, and the callback
 * passes it to handler as code 100 or 500 so the toast is shown on the main thread.
 */
package com.fenvavia.batougongyi.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyYiProjectInfoActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView back;
    private WebView webView;
    private TextView oneBt;
    private LinearLayout twoBt;
    private TextView greenBt;
    private TextView grayBt;

    /**
     * Read from the "token" preferences and sent as a header with both the page load and the
     * action request.
     */
    private String token;
    private String projectId;
    private String stateId;
    private String type;
    private String userId;
    private String projectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yi_project_info);
        SharedPreferences sp = getSharedPreferences("token",MODE_PRIVATE);
        token = sp.getString("token","");
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        userId = sharedPreferences.getString("userId","");
        Intent intent = getIntent();
        // initEvent and onClick call equals on type and stateId, so the launching intent must
        // supply both extras.
        type = intent.getStringExtra("type");
        projectId = intent.getStringExtra("projectId");
        stateId = intent.getStringExtra("stateId");
        projectName = intent.getStringExtra("projectName");
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initEvent runs again on every start, so the page reloads and the button state is
        // recomputed each time the screen returns; setting the same listeners again just replaces
        // them.
        initEvent();
    }

    private void initView(){
        back = (ImageView)findViewById(R.id.my_yi_project_info_back);
        webView = (WebView)findViewById(R.id.my_yi_project_info_web_view);
        oneBt = (TextView)findViewById(R.id.my_yi_project_info_one_bt);
        twoBt = (LinearLayout)findViewById(R.id.my_yi_project_info_two_bt);
        greenBt = (TextView)findViewById(R.id.my_yi_project_info_green_bt);
        grayBt = (TextView)findViewById(R.id.my_yi_project_info_gray_bt);
    }

    private void initEvent(){
        back.setOnClickListener(this);
        oneBt.setOnClickListener(this);
        /*get请求携带token*/
        Map<String,String> tokenMap = new HashMap<>();
        tokenMap.put("token",token);
        String webUrl = "https://api.charity.example/btgyh/mvproject/detail?projectId=";
        webView.loadUrl(webUrl + projectId,tokenMap);

        // Example: opened from the initiated tab with stateId "14", the button reads "revoke
        // project", and with "40" it reads "delete project". From the joined tab, "15" gives
        // "leave activity". Any other pair hides the button with INVISIBLE, which keeps its layout
        // space.
        if(type.equals("myProject")){
            if(stateId.equals("14")){
                oneBt.setVisibility(View.VISIBLE);
                oneBt.setText("撤销项目");
            }else if(stateId.equals("40")){
                oneBt.setVisibility(View.VISIBLE);
                oneBt.setText("删除项目");
            }else{
                oneBt.setVisibility(View.INVISIBLE);
            }
        }else if(type.equals("myJoinProject")){
            if(stateId.equals("15")){
                oneBt.setVisibility(View.VISIBLE);
                oneBt.setText("退出活动");
            }else{
                oneBt.setVisibility(View.INVISIBLE);
            }
        }else{
            oneBt.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.my_yi_project_info_back:
                finish();
                break;
            case R.id.my_yi_project_info_one_bt:
                // The dialog is chosen by stateId alone. The third argument is the key that
                // showAlertDialog matches to pick the endpoint.
                if(stateId.equals("14")){
                    showAlertDialog("是否撤销活动？",projectName,"撤销");
                }else if(stateId.equals("15")){
                    showAlertDialog("是否退出活动？",projectName,"取消");
                }else if(stateId.equals("40")){
                    showAlertDialog("是否删除项目？",projectName,"删除");
                }
                break;
            default:
                break;
        }
    }


    /**
     * message is the dialog title and projectName its body. The negative button only closes the
     * dialog.
     */
    private void showAlertDialog(final String message, String projectName, final String flag){
        AlertDialog dialog = new AlertDialog.Builder(MyYiProjectInfoActivity.this).setTitle(message).setMessage(projectName).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                // Leaving posts to mvproject/cancelSignup, while revoking and deleting both post
                // to mvproject/deletePorject. finish() runs right after the request is queued, so
                // the screen closes without waiting, and the result arrives later as a toast from
                // handler.
                if(flag.equals("取消")){
                    sendProjectAction("mvproject/cancelSignup","myJoinProject");
                    finish();
                }else if(flag.equals("撤销")){
                    sendProjectAction("mvproject/deletePorject","myProject");
                    finish();
                }else if(flag.equals("删除")){
                    sendProjectAction("mvproject/deletePorject","myProject");
                    finish();
                }

            }
        }).create();
        dialog.show();
    }

    private void sendProjectAction(String url, final String type){
        try{
            final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            // Each call builds its own client with a 15 s connect timeout and 10 s read and write
            // timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(10,TimeUnit.SECONDS)
                    .writeTimeout(10,TimeUnit.SECONDS)
                    .build();

            Map<String,Object> map = new HashMap<>();
            map.put("userId",userId);
            map.put("projectId",projectId);
            JSONObject jsonObject = new JSONObject(map);
            // The JSON body holds userId and projectId. The token travels as a header, and the
            // endpoint path is appended to the fixed base URL.
            Request request = new Request.Builder().post(RequestBody.create(MEDIA_TYPE_JSON,jsonObject.toString())).header("token",token).url("https://api.charity.example/btgyh/" + url).build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = handler.obtainMessage();
                    message.what = 500;
                    handler.sendMessage(message);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A 2xx reply sends code 100 only when responseCode is "1000", and any other
                    // responseCode sends nothing. A non-2xx status or a transport failure sends
                    // 500.
                    if(response.isSuccessful()){
                        String responseData = response.body().string();
                        Map<String,Object> map = JSON.parseObject(responseData,HashMap.class);
                        String responseCode = (String)map.get("responseCode");
                        if(responseCode.equals("1000")){
                            Message message = handler.obtainMessage();
                            message.what = 100;
                            handler.sendMessage(message);
                        }
                    }else{
                        Message message = handler.obtainMessage();
                        message.what = 500;
                        handler.sendMessage(message);
                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Created as a field without a Looper, so it binds to the thread that constructs the activity,
     * which is the main thread; OkHttp callbacks can then show toasts through it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 100 shows "operation succeeded". 500 shows a toast saying the network is having
                // trouble.
                case 100:
                    Toast.makeText(MyYiProjectInfoActivity.this,"操作成功！",Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(MyYiProjectInfoActivity.this,"网络开小差了！",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
