/*
 * Shows a bottom popup offering WeChat login through the UMeng share SDK and, once authorized,
 * registers the WeChat account with the backend and routes the user onward. showPopupWindow must
 * run first: it creates the window, wires both buttons to onClick and obtains the UMShareAPI that
 * loginWeChat uses. The SDK's onComplete passes the authorization fields to checkInfoComplete,
 * which posts them with the stored token header. Response code 1000 stores the login flag and user
 * id and opens MainActivity; code 1100 stores the user id and opens WeChatCompleteActivity.
 */
package com.fenvavia.batougongyi.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.base.MainActivity;
import com.fenvavia.batougongyi.view.activity_interface.PopupWindowView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PopupWindowViewImpl implements PopupWindowView, View.OnClickListener {

    private Context context;
    private PopupWindow mPoupWindow;
    private RelativeLayout rl;
    private View parentView;
    private TextView weiChatLogin;
    private View contentView;
    private TextView cancelLogin;
    private TextView yZmLogin;
    private Activity activity;
    private UMShareAPI umShareAPI;

    /**
     * The activity is kept for the SDK authorization call; the context serves inflation,
     * preferences, toasts and navigation.
     */
    public PopupWindowViewImpl(Activity loginActivity, Context context) {
        this.context = context;
        this.activity = loginActivity;
    }

    @Override
    public void showPopupWindow() {
        contentView = LayoutInflater.from(context).inflate(R.layout.activity_popu_window_view_impl, null, false);
        // Focusable and full-screen, so input goes to the popup until it is dismissed.
        mPoupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        mPoupWindow.setFocusable(true);
        mPoupWindow.setAnimationStyle(R.style.pop_anim);
        rl = (RelativeLayout) contentView.findViewById(R.id.rl_popwindow);
        rl.setBackgroundResource(R.color.transPortColor);
        weiChatLogin = (TextView) contentView.findViewById(R.id.weichat_login);
        cancelLogin = (TextView) contentView.findViewById(R.id.cancel_login);
        // The anchor is a freshly inflated login layout; Gravity.BOTTOM with zero offsets places
        // the popup at the bottom edge.
        parentView = LayoutInflater.from(context).inflate(R.layout.activity_login, null);
        mPoupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        weiChatLogin.setOnClickListener(this);
        cancelLogin.setOnClickListener(this);
        // Obtained last; loginWeChat needs it, and it can only be reached through a click on the
        // shown popup.
        umShareAPI = UMShareAPI.get(context);
    }

    @Override
    public void hidePopupWindow() {
        // Precondition: showPopupWindow has run, since mPoupWindow is null until then.
        mPoupWindow.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_login:
                hidePopupWindow();
                break;
            case R.id.weichat_login:
                Toast.makeText(context, "微信登录", Toast.LENGTH_SHORT).show();
                // Authorization is asynchronous, so the popup is dismissed right after the request
                // starts rather than when the SDK answers.
                loginWeChat();
                hidePopupWindow();
                break;
            default:
                break;
        }
    }

    private void loginWeChat(){

        umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            // Copies nine fields from the SDK result map; a key absent from the map yields null
            // and is forwarded unchanged.
            String uid = map.get("uid");
            String openid = map.get("openid");
            String unionId = map.get("unionid");
            String accessToken = map.get("accessToken");
            String refreshToken = map.get("refreshToken");
            String expiration = map.get("expiration");
            String name = map.get("name");
            String iconurl = map.get("iconurl");
            String unionGender = map.get("unionGender");
            checkInfoComplete(uid, openid,unionId,accessToken,refreshToken,expiration,name,iconurl,unionGender);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            // Cancelling the authorization dismisses the popup again.
            hidePopupWindow();
        }
    };

   private void checkInfoComplete(String uid, String openid, String unionId, String accessToken, String refreshToken, String expiration, String name, String iconurl, String unionGender){

       // The stored token, or an empty string if none, goes in the token header.
       SharedPreferences sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
       String token = sp.getString("token", "");
       HashMap<String, Object> hashMap = new HashMap<String, Object>();
       hashMap.put("uid",uid);
       hashMap.put("openid",openid);
       hashMap.put("unionId",unionId);
       hashMap.put("accessToken",accessToken);
       hashMap.put("refreshToken",refreshToken);
       hashMap.put("expiration",expiration);
       hashMap.put("name",name);
       hashMap.put("iconurl",iconurl);
       hashMap.put("unionGender",unionGender);
       JSONObject jsonObject = new JSONObject(hashMap);
       try{
           // tag(this) labels the request with this object so OkGo can find it by tag; the body is
           // the nine fields as JSON.
           OkGo.<String>post("https://service.example/btgyh/mvuser/wcRegister")
                   .tag(this)
                   .upJson(jsonObject.toString())
                   .headers("token", token)
                   .execute(new StringCallback() {
                       @Override
                       public void onSuccess(Response<String> response) {
                           // A response with a code other than 1000 or 1100 falls through with no
                           // toast and no navigation.
                           if (response.isSuccessful()) {
                               String responseData = response.body();
                               HashMap<String, Object> map = JSON.parseObject(responseData, HashMap.class);
                               String message = (String) map.get("message");
                               String responseCode = (String) map.get("responseCode");
                               if (responseCode.equals("1000")) {
                                   Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                   // For code 1000 the id is read from the nested userInfo object,
                                   // whereas code 1100 puts userId at the top level of the
                                   // response.
                                   JSONObject userInfo = (JSONObject) map.get("userInfo");
                                   int userId = userInfo.getIntValue("userId");
                                   SharedPreferences sp = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                                   SharedPreferences.Editor editor = sp.edit();
                                   editor.putBoolean("isLogin", true);
                                   // commit writes synchronously, so the flag and id are stored
                                   // before the next activity starts; the userInfo userId is the
                                   // value PersonNotifyActivity sends with its requests.
                                   editor.commit();
                                   SharedPreferences sp1 = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                   SharedPreferences.Editor editor1 = sp1.edit();
                                   editor1.putString("userId", String.valueOf(userId));
                                   editor1.commit();
                                   context.startActivity(new Intent(context, MainActivity.class));
                               } else if (responseCode.equals("1100")){
                                   Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                   // Cast straight to int, so the id must arrive as a JSON
                                   // integer; it is saved as a string and also passed to the next
                                   // screen as an int extra.
                                   int userId = (int) map.get("userId");
                                   SharedPreferences sp1 = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                   SharedPreferences.Editor editor1 = sp1.edit();
                                   editor1.putString("userId", String.valueOf(userId));
                                   editor1.commit();
                                   Intent intent = new Intent(context, WeChatCompleteActivity.class);
                                   intent.putExtra("userId", userId);
                                   context.startActivity(intent);
                               }
                           }
                       }
                   });
       }catch(Exception e){

       }
   }


}
