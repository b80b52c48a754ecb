/*
 * Talks to the app server for the WeChat profile-completion screen. Each method builds an OkGo
 * POST with a JSON body and a "token" header, tagged with this presenter, and handles the reply
 * asynchronously. Two loaders turn a JSON array of objects into a list of name strings and hand it
 * to the hosting activity, which must be a WeChatCompleteActivity because the callbacks cast to
 * it. confirmWeChatInfo submits the filled-in fields and, on success, saves a login flag and the
 * returned user record to shared preferences, then opens MainActivity and closes the current
 * screen. Only responseCode "1000" leads anywhere; other codes and unsuccessful responses produce
 * no callback.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.base.MainActivity;
import com.fenvavia.batougongyi.utils.RequestStringCallBack;
import com.fenvavia.batougongyi.view.activity.WeChatCompleteActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class WeChatCompletePresenterImpl {
    /**
     * Kept for use in the response callbacks: cast to WeChatCompleteActivity to deliver the lists,
     * and finished after a successful submit.
     */
    private Activity activity;
    private Context context;
    public WeChatCompletePresenterImpl(Activity activity, Context context){
        this.activity = activity;
        this.context = context;
    }

    /**
     *加载政治面貌
     */
    public void loadZzmmList(String token){
        // The try only covers building and enqueueing the request; onSuccess runs later, so an
        // exception thrown while parsing the reply is not caught here.
        try {
            PostRequest<String> post = OkGo.<String>post("https://www.app-server.example/btgyh/mvuser/getZzmmList").tag(this);
            PostRequest<String> stringPostRequest = post.upJson("{}");
            PostRequest<String> headers = stringPostRequest.headers("token", token);
            headers.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()){
                        String data = response.body();
                        // fastjson parses into a HashMap whose nested arrays and objects arrive as
                        // JSONArray and JSONObject, which is why the casts below work.
                        HashMap<String, Object> dataMap = JSON.parseObject(data, HashMap.class);
                        String responseCode = (String) dataMap.get("responseCode");
                        // Expects responseCode as a JSON string; any value other than "1000" ends
                        // the callback without notifying the activity.
                        if (responseCode.equals("1000")){
                            JSONArray zzmmList = (JSONArray) dataMap.get("zzmmList");
                            ArrayList<String> zzmmNameList = new ArrayList<>();
                            // Keeps server order with one entry per item, e.g.
                            // [{"zzmmName":"A"},{"zzmmName":"B"}] yields ["A","B"]; an item
                            // lacking the key adds null.
                            for (int i = 0;i < zzmmList.size();i++){
                                JSONObject item = zzmmList.getJSONObject(i);
                                String zzmmName = (String) item.get("zzmmName");
                                zzmmNameList.add(zzmmName);
                            }
                            ((WeChatCompleteActivity)activity).loadZzmm(zzmmNameList);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadZzmmList, but it reads usclassList entries by usclassName and delivers the
     * names through loadLb.
     */
    public void loadLbList(String token){
        try {
            PostRequest<String> post = OkGo.<String>post("https://www.app-server.example/btgyh/mvuser/getUsclassList").tag(this);
            PostRequest<String> stringPostRequest = post.upJson("{}");
            PostRequest<String> headers = stringPostRequest.headers("token", token);
            headers.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()){
                        String data = response.body();
                        HashMap<String, Object> dataMap = JSON.parseObject(data, HashMap.class);
                        String responseCode = (String) dataMap.get("responseCode");
                        if (responseCode.equals("1000")){
                            JSONArray usclassList = (JSONArray) dataMap.get("usclassList");
                            ArrayList<String> usClassNameList = new ArrayList<>();
                            for (int i = 0;i < usclassList.size();i++){
                                JSONObject item = usclassList.getJSONObject(i);
                                String usclassName = (String) item.get("usclassName");
                                usClassNameList.add(usclassName);
                            }
                            ((WeChatCompleteActivity)activity).loadLb(usClassNameList);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 微信完善信息
     */
    public void confirmWeChatInfo(String token,String userId,String zzmmName,String usclassName,String userName,String userAdressStr,String userCard,String tel){
        // Every field goes out as a string, userId included; because the map is a HashMap, the key
        // order in the JSON body is not fixed.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId",userId);
        hashMap.put("zzmmName",zzmmName);
        hashMap.put("usclassName",usclassName);
        hashMap.put("userName",userName);
        hashMap.put("userAdressStr",userAdressStr);
        hashMap.put("userCard",userCard);
        hashMap.put("tel",tel);
        JSONObject jsonObject = new JSONObject(hashMap);
        try {
            PostRequest<String> request = OkGo.<String>post("https://www.app-server.example/btgyh/mvuser/wcComplete").tag(this);
            PostRequest<String> post = request.upJson(jsonObject.toString());
            PostRequest<String> headers = post.headers("token", token);
            // Uses RequestStringCallBack constructed with the activity instead of a plain
            // StringCallback; only onSuccess is overridden here.
            headers.execute(new RequestStringCallBack(activity) {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()){
                        String data = response.body();
                        HashMap<String, Object> dataMap = JSON.parseObject(data, HashMap.class);
                        String responseCode = (String) dataMap.get("responseCode");
                        if (responseCode.equals("1000")){          //判断状态编码是否为1000
                            String message = (String) dataMap.get("message");      //如果是则给一个提示
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            SharedPreferences isLoginShared = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);    //下面是登陆状态缓存
                            SharedPreferences.Editor editor = isLoginShared.edit();
                            editor.putBoolean("isLogin",true);
                            // commit writes synchronously, so the login flag is on disk before
                            // MainActivity starts below.
                            editor.commit();
                            // On success userInfo must be present as an object; each field is read
                            // and copied into the "userInfo" preferences file under the same key
                            // name.
                            JSONObject userInfo = (JSONObject) dataMap.get("userInfo");      //取出用户信息数据
                            String nickname = userInfo.getString("nickname");
                            String phonenumber = userInfo.getString("phonenumber");
                            String gender = userInfo.getString("gender");
                            String userCard = userInfo.getString("userCard");
                            String userAvatar = userInfo.getString("userAvatar");
                            String userName = userInfo.getString("userName");
                            // getIntValue yields a primitive that is turned back into a string for
                            // storage, e.g. 42 becomes "42".
                            int userId = userInfo.getIntValue("userId");
                            String defaultAddress = userInfo.getString("defaultAddress");
                            String zzMM = userInfo.getString("zzMM");
                            String uClass = userInfo.getString("uClass");
                            String userLevel = userInfo.getString("userLevel");
                            String userDesignation = userInfo.getString("userDesignation");
                            String userAge = userInfo.getString("userAge");
                            String userUseableIntegration = userInfo.getString("userUseableIntegration");
                            // A missing field reads as null from getString, and putString with
                            // null removes that key, so absent fields clear any earlier cached
                            // value.
                            SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("nickname",nickname);
                            edit.putString("phonenumber",phonenumber);
                            edit.putString("gender",gender);
                            edit.putString("userCard",userCard);
                            edit.putString("userId",String.valueOf(userId));
                            edit.putString("userAvatar",userAvatar);
                            edit.putString("userName",userName);
                            edit.putString("defaultAddress",defaultAddress);
                            edit.putString("zzMM",zzMM);
                            edit.putString("uClass",uClass);
                            edit.putString("userLevel",userLevel);
                            edit.putString("userDesignation",userDesignation);
                            edit.putString("userAge",userAge);
                            edit.putString("userUseableIntegration",userUseableIntegration);
                            edit.commit();
                            // Starting MainActivity and then finishing this activity removes the
                            // completion screen from the back stack.
                            context.startActivity(new Intent(context,MainActivity.class));
                            activity.finish();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
