/*
 * Shows the signed-in user's profile (name, avatar, usable points, level badge, star row,
 * party-member mark) and opens the matching screen for each menu row. Login flag, user id and
 * token are read from SharedPreferences once per onCreateView; when logged in, onStart and
 * onResume each refresh the profile from the server. getNewUserScore writes the returned fields
 * back into the "userInfo" preferences and redraws the header from them. The host activity must
 * implement FragmentListener: onAttach stores it and gets the push agent, and incoming push
 * notifications are forwarded to it on the UI thread.
 */
package com.fenvavia.batougongyi.fragment;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.view.activity.ExChangeActivity;
import com.fenvavia.batougongyi.view.activity.JfCxActivity;
import com.fenvavia.batougongyi.view.activity.MyClaimActivity;
import com.fenvavia.batougongyi.view.activity.MyDonateActivity;
import com.fenvavia.batougongyi.view.activity.MyHonorActivity;
import com.fenvavia.batougongyi.view.activity.MyReceiveActivity;
import com.fenvavia.batougongyi.view.activity.MyWashActivity;
import com.fenvavia.batougongyi.view.activity.MyYiProjectActivity;
import com.fenvavia.batougongyi.view.activity.PersonAddressManageActivity;
import com.fenvavia.batougongyi.view.activity.PersonNotifyActivity;
import com.fenvavia.batougongyi.view.activity.SettingActivity;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

/**
 * 个人中心
 */

public class PersonCenterFragment extends Fragment implements View.OnClickListener {
    /**
     * 布局View
     */
    private View view = null;
    /**
     * 界面控件
     */
    private CircleImageView userIcon;
    /**
     * The header widgets below are filled from cached preferences in onStart and overwritten when
     * getNewUserScore's response arrives.
     */
    private TextView userNameText;
    private TextView userJf;
    private ScrollView scrollView;


    private RelativeLayout myHonor; //我的荣誉
    private RelativeLayout messageCenter;   //消息中心
    private RelativeLayout myYxm;   //我的公益项目
    private RelativeLayout myLq;   //我的领取
    private RelativeLayout jfcx;   //积分明细
    private RelativeLayout exchange;    //积分兑换
    private RelativeLayout personAddressMan;    //收货地址管理
    private RelativeLayout myWash;  //我的洗衣
    private RelativeLayout myClaim; //我的认领
    private RelativeLayout myDonate;    //我的捐助
    private ImageView userStars;
    private ImageView userLevelImage;
    private ImageView isDang;   //是否是党员
    private BadgeView badgeView;

    private TextView setting;   //设置按钮

    /**
     * Read only in onCreateView, so a login or logout after the view exists is not seen until
     * onCreateView runs again.
     */
    private boolean isLogin;

    private String userId;   //预存储登录信息，方便传值
    /**
     * Sent as the "token" header on the profile request; an empty string is sent when nothing is
     * stored.
     */
    private String token;

    /**
     * 推送相关变量
     */
    private PushAgent mPushAgent;

    /**
     * The inflated view is kept in a field and reused when the fragment's view is created again,
     * while initView and initEvent look up widgets and attach listeners again on each call.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化布局
        if (view == null) {
            // Inflated with a null parent, so the layout is not attached here; returning it from
            // this method attaches it.
            view = inflater.inflate(R.layout.activity_personal_center, null);
        }
        //初始化控件
        initView();
        //登录相关判断
        isLogin = getActivity().getSharedPreferences("isLogin", Context.MODE_PRIVATE).
                getBoolean("isLogin", false);

        // Stored in fields so getNewUserScore can build its request without reading preferences
        // again.
        userId = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("userId", "");
        token = getActivity().getSharedPreferences("token",Context.MODE_PRIVATE)
                .getString("token","");

        // Push setup runs only for a logged-in user, and mPushAgent is already set because
        // onAttach runs before onCreateView.
        if (isLogin) {
            mPushAgent.onAppStart();
            mPushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String s) {
                    // The notification handler is attached only after registration succeeds; on
                    // failure no handler is set and the badge callback never fires.
                    mPushAgent.setMessageHandler(messageHandler);
                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });
        }
        //初始化事件
        initEvent();
        return view;
    }

    /**
     * When logged in, starts a server refresh and at once fills the header from cached
     * preferences, so the user sees the last known values until the response replaces them.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(isLogin) {
            getNewUserScore();
            SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            // Shows the cached "userName" here, while the server response sets the name text from
            // "nickname" instead.
            userNameText.setText(sp.getString("userName", ""));
            userJf.setText(sp.getString("userUseableIntegration", ""));
            // The stored avatar value is appended to the server host, so it is expected to be a
            // path; an empty value loads the bare host URL.
            Glide.with(getActivity()).load("https://www.app-server.example" + sp.getString("userAvatar", "")).into(userIcon);
            //判断是否是中共党员
            String isDangMember = sp.getString("zzMM", "");
            // Any value other than exactly "中共党员" hides the mark, including the empty default.
            if (isDangMember != null) {
                if (isDangMember.equals("中共党员")) {
                    isDang.setVisibility(View.VISIBLE);
                } else {
                    isDang.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Also refreshes the profile; because onStart runs just before onResume, a normal return to
     * this fragment sends two profile requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLogin){
            getNewUserScore();
        }
    }

    /**
     * 初始化控件
     * 都要进行设置监听事件
     */
    private void initView() {
        // Every widget with a listener in initEvent must be found here first, or initEvent will
        // throw on a null view.
        setting = (TextView) view.findViewById(R.id.person_center_setting);

        scrollView = (ScrollView) view.findViewById(R.id.person_scroll);
        scrollView.setSmoothScrollingEnabled(true);

        userIcon = (CircleImageView) view.findViewById(R.id.person_center_icon);
        userNameText = (TextView) view.findViewById(R.id.person_center_name);
        userStars = (ImageView) view.findViewById(R.id.person_center_stars);
        userLevelImage = (ImageView) view.findViewById(R.id.person_center_level);
        userJf = (TextView) view.findViewById(R.id.person_useable_jf_number);
        isDang = (ImageView) view.findViewById(R.id.isDang);
        // Kept hidden until onStart confirms party membership from preferences.
        isDang.setVisibility(View.INVISIBLE);
        jfcx = (RelativeLayout) view.findViewById(R.id.person_jfcx_item);
        myHonor = (RelativeLayout) view.findViewById(R.id.person_myhonor_item);
        messageCenter = (RelativeLayout) view.findViewById(R.id.person_message_item);
        myYxm = (RelativeLayout) view.findViewById(R.id.person_yxm_item);
        personAddressMan = (RelativeLayout) view.findViewById(R.id.person_address_item);
        exchange = (RelativeLayout) view.findViewById(R.id.person_change_item);
        myWash = (RelativeLayout) view.findViewById(R.id.person_my_wash_item);
        myClaim = (RelativeLayout) view.findViewById(R.id.person_renling_item);
        myDonate = (RelativeLayout) view.findViewById(R.id.person_donate_item);
        myLq = (RelativeLayout) view.findViewById(R.id.person_lingqu_item);
        badgeView = (BadgeView) view.findViewById(R.id.person_message_point);
        // The message badge starts hidden and is hidden again when the message centre is opened.
        badgeView.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // All rows share this fragment as listener; onClick tells them apart by view id.
        myHonor.setOnClickListener(this);
        jfcx.setOnClickListener(this);
        messageCenter.setOnClickListener(this);
        myYxm.setOnClickListener(this);
        personAddressMan.setOnClickListener(this);
        exchange.setOnClickListener(this);
        myWash.setOnClickListener(this);
        myClaim.setOnClickListener(this);
        myDonate.setOnClickListener(this);
        myLq.setOnClickListener(this);
        setting.setOnClickListener(this);
    }


    /**
     * 获取最新的个人信息
     */
    private void getNewUserScore() {
        // The body is a JSON object holding only the user id read in onCreateView, for example
        // {"userId":"42"}.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);

        JSONObject jsonObject = new JSONObject(params);
        try {
            // Tagged with this fragment and carrying the stored token; the try block only covers
            // building and sending, since the callback runs later outside it.
            PostRequest<String> stringPostRequest = OkGo.<String>post("https://www.app-server.example/btgyh/mvuser/userScore").tag(this)
                    .headers("token", token);
            stringPostRequest
                    .upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The response can arrive after the fragment is detached, when
                            // getActivity() is null and preferences or Glide cannot be used.
                            if (getActivity() == null) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                String data = response.body();
                                HashMap<String, Object> hashMap = JSON.parseObject(data, HashMap.class);
                                String responseCode = (String) hashMap.get("responseCode");
                                // Only responseCode "1000" updates anything; other codes and
                                // non-successful HTTP responses leave the cached data and screen
                                // unchanged.
                                if (responseCode.equals("1000")) {
                                    JSONObject jsonObject1 = (JSONObject) hashMap.get("userInfo");
                                    String nickname = jsonObject1.getString("nickname");
                                    String phonenumber = jsonObject1.getString("phonenumber");
                                    String gender = jsonObject1.getString("gender");
                                    String userCard = jsonObject1.getString("userCard");
                                    String userAvatar = jsonObject1.getString("userAvatar");
                                    String userName = jsonObject1.getString("userName");
                                    // This local shadows the userId field, so the field used for
                                    // later requests is not changed by the response.
                                    String userId = jsonObject1.getString("userId");
                                    String defaultAddress = jsonObject1.getString("defaultAddress");
                                    String zzMM = jsonObject1.getString("zzMM");
                                    String uClass = jsonObject1.getString("uClass");
                                    int userLevel = jsonObject1.getIntValue("userLevel");
                                    String useLevelImg = jsonObject1.getString("useLevelImg");
                                    String userDesignation = jsonObject1.getString("userDesignation");
                                    String userAge = jsonObject1.getString("userAge");
                                    String userUseableIntegration = jsonObject1.getString("userUseableIntegration");
                                    // Copies each userInfo field into the same preference file
                                    // onStart reads, so the next onStart shows these values before
                                    // the network answers.
                                    SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString("nickname", nickname);
                                    edit.putString("phonenumber", phonenumber);
                                    edit.putString("gender", gender);
                                    edit.putString("userCard", userCard);
                                    edit.putString("userId", userId);
                                    edit.putString("userAvatar", userAvatar);
                                    edit.putString("userName", userName);
                                    edit.putString("defaultAddress", defaultAddress);
                                    edit.putString("zzMM", zzMM);
                                    edit.putString("uClass", uClass);
                                    edit.putString("useLevelImg", useLevelImg);
                                    edit.putInt("userLevel", userLevel);
                                    edit.putString("userDesignation", userDesignation);
                                    edit.putString("userAge", userAge);
                                    edit.putString("userUseableIntegration", userUseableIntegration);
                                    // commit writes synchronously on the main thread before the UI
                                    // is updated.
                                    edit.commit();
                                    //更新UI
                                    userJf.setText(userUseableIntegration);
                                    userNameText.setText(nickname);
                                    Glide.with(getActivity()).load("https://www.app-server.example" + userAvatar)
                                            .into(userIcon);
                                    if (userLevelImage == null) {
                                        String getLevelImgUrl = jsonObject1.getString("useLevelImg");
                                        edit.putString("useLevelImg", getLevelImgUrl);
                                        edit.commit();
                                        Glide.with(getActivity()).load("https://www.app-server.example" + getLevelImgUrl).into(userLevelImage);
                                    } else {
                                        Glide.with(getActivity()).load("https://www.app-server.example" + useLevelImg)
                                                .into(userLevelImage);
                                    }
                                    //更新星星数量
                                    if (userLevel == 16) {
                                        userStars.setBackgroundResource(R.drawable.five_star);
                                    } else if (userLevel % 5 == 1 && userLevel != 16) {
                                        userStars.setBackgroundResource(R.drawable.one_star);
                                    } else if (userLevel % 5 == 2) {
                                        userStars.setBackgroundResource(R.drawable.two_star);
                                    } else if (userLevel % 5 == 3) {
                                        userStars.setBackgroundResource(R.drawable.three_star);
                                    } else if (userLevel % 5 == 4) {
                                        userStars.setBackgroundResource(R.drawable.four_star);
                                    } else {
                                        userStars.setBackgroundResource(R.drawable.five_star);
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row id maps to one activity started from the host; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_center_setting:
                Intent toSetting = new Intent(getActivity(), SettingActivity.class);
                startActivity(toSetting);
                break;
            case R.id.person_myhonor_item:  //我的荣誉
                Intent toHonor = new Intent(getActivity(), MyHonorActivity.class);
                startActivity(toHonor);
                break;
            case R.id.person_jfcx_item: //积分明细
                Intent toJf = new Intent(getActivity(), JfCxActivity.class);
                startActivity(toJf);
                break;
            case R.id.person_message_item:  //消息中心
                Intent toMessage = new Intent(getActivity(), PersonNotifyActivity.class);
                startActivity(toMessage);
                // Hides the badge as the message centre opens, treating pending notifications as
                // seen.
                badgeView.setVisibility(View.INVISIBLE);
                break;
            case R.id.person_change_item:   //积分兑换
                Intent toChange = new Intent(getActivity(), ExChangeActivity.class);
                startActivity(toChange);
                break;
            case R.id.person_address_item:  //地址管理
                Intent toAddress = new Intent(getActivity(), PersonAddressManageActivity.class);
                startActivity(toAddress);
                break;
            case R.id.person_my_wash_item:  //我的洗衣
                Intent toMyWash = new Intent(getActivity(), MyWashActivity.class);
                startActivity(toMyWash);
                break;
            case R.id.person_renling_item:  //我的认领
                Intent toRenling = new Intent(getActivity(), MyClaimActivity.class);
                startActivity(toRenling);
                break;
            case R.id.person_donate_item:   //我的捐助
                Intent toDonate = new Intent(getActivity(), MyDonateActivity.class);
                startActivity(toDonate);
                break;
            case R.id.person_lingqu_item:   //我的领取
                Intent toLq = new Intent(getActivity(),MyReceiveActivity.class);
                startActivity(toLq);
                break;
            case R.id.person_yxm_item:  //我的公益项目
                Intent toYxm = new Intent(getActivity(), MyYiProjectActivity.class);
                startActivity(toYxm);
                break;
            default:
                break;
        }
    }

    /**
     * 监听角标实例化
     */
    UmengMessageHandler messageHandler = new UmengMessageHandler() {
        // Called for each incoming push notification, off the UI thread, so the listener call is
        // posted to the host activity's UI thread.
        @Override
        public Notification getNotification(Context context, UMessage uMessage) {
            Activity activity = getActivity();
            // Skipped while the fragment is detached, so notifications arriving then do not reach
            // the listener.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(true);
                    }
                });
            }
            // The default notification is still built and returned, so the system notification is
            // shown as usual.
            return super.getNotification(context, uMessage);
        }
    };

    /**
     * Runs before onCreateView; a host that does not implement FragmentListener fails here with
     * IllegalArgumentException instead of later in the notification handler.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof FragmentListener)) {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        } else {
            listener = (FragmentListener) activity;
        }
        //获取推送实例
        mPushAgent = PushAgent.getInstance(activity);
    }

    /**
     * 通过绑定activity设置角标
     */
    public interface FragmentListener {
        /**
         * Called with true on the UI thread each time a push notification arrives, letting the
         * host mark new messages.
         */
        void success(boolean isSuccess);
    }

    /**
     * Set in onAttach to the host activity.
     */
    public FragmentListener listener;
}
