/*
 * Builds the home screen: a banner carousel, a four-cell grid, eight shortcut icons, a notice
 * list, scroll-to-top/bottom buttons and alternating volunteer/watcher counters, each opening
 * another activity when tapped. onCreateView binds and starts StepService, reads the login flag
 * and version code, then runs initView, initListener and initEvent in that order, because the
 * later steps use the widgets and the presenter that initView creates. The MainFragmentImpl
 * presenter loads data and calls back into showConsultItem, playImages, loadBannerId and the count
 * setters, which store the JSON arrays that the click handlers later index by position. One
 * Handler carries both the list update and the endless fade loop, and onDestroy clears it and
 * unbinds the service.
 */
package com.fenvavia.batougongyi.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.adapter.MainGridAdapter;
import com.fenvavia.batougongyi.adapter.MainListViewAdapter;
import com.fenvavia.batougongyi.presenters.presenter_impl.MainFragmentImpl;
import com.fenvavia.batougongyi.services.StepService;
import com.fenvavia.batougongyi.utils.APKVersionCodeUtils;
import com.fenvavia.batougongyi.utils.BannerImageLoad;
import com.fenvavia.batougongyi.utils.UpdateUtil;
import com.fenvavia.batougongyi.view.activity.AnnouncementActivity;
import com.fenvavia.batougongyi.view.activity.DonateActivity;
import com.fenvavia.batougongyi.view.activity.DonateStepsActivity;
import com.fenvavia.batougongyi.view.activity.GySchoolActivity;
import com.fenvavia.batougongyi.view.activity.JfscActivity;
import com.fenvavia.batougongyi.view.activity.LoginActivity;
import com.fenvavia.batougongyi.view.activity.MoreContentActivity;
import com.fenvavia.batougongyi.view.activity.SameLbWishAndDonateActivity;
import com.fenvavia.batougongyi.view.activity.SmallRaiseActivity;
import com.fenvavia.batougongyi.view.activity.VollenterCallActivity;
import com.fenvavia.batougongyi.view.activity.WashActivity;
import com.fenvavia.batougongyi.view.activity.YiAreaActivity;
import com.fenvavia.batougongyi.view.activity.YiProjectActivity;
import com.fenvavia.batougongyi.view.activity.YiSaleSpaceActivity;
import com.fenvavia.batougongyi.view.activity.YzxInfoActivity;
import com.fenvavia.batougongyi.view.activity.ZyzcActivity;
import com.fenvavia.batougongyi.view.activity_interface.MainActivityView;
import com.fenvavia.batougongyi.view.salf_view.RecycleViewForScrollView;
import com.lzy.okgo.utils.HttpUtils;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.melnykov.fab.ScrollDirectionListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

/**
 * 主页
 */
public class MainFragment extends Fragment implements MainActivityView ,AdapterView.OnItemClickListener, View.OnClickListener,OnBannerListener, MainListViewAdapter.OnRecycleItemClickListener {

      /**
       * Carousel fed by playImages; its click positions are resolved against bannerJsonArray.
       */
      private Banner banner;

      private GridView gridView;

      private TextView mainSearch;

      private EditText searchContent;

      /**
       * Holds the notice list; its adapter is replaced on every showConsultItem call.
       */
      private RecycleViewForScrollView mainRecyclerView;

      private ObservableScrollView scrollView;

      /**
       * Eight shortcut icons, each routed by view id in onClick.
       */
      private ImageView zyz,xwzc,ym,axjb,jfsc,gydt,gyzc,gyxt;
      /**
       * Written only by the two message handlers below from the "step" entry of a what==1 message;
       * the step-donation screen is sent stepCount instead.
       */
      private int step;
      private TextView userNum,watchNumber,moreContent;
      private Messenger messenger;
    //宫格图标
      private int[] images = {R.drawable.wxy,R.drawable.wjz,R.drawable.wgg,R.drawable.yxm};
      //图标名字
      private String[] titles = {"微心愿","微捐赠","微公告","益项目"};

      /**
       * Declared but not read or written by any method shown here.
       */
      private boolean isTop = false;
      //定义一个view容器
     private View view = null;

      //定义要设置动画的图标
      private LinearLayout volunteerNumLl,watchNumLl;

      /**
       * Created in initView; onStart and initEvent both call it, so initView must run first.
       */
      private MainFragmentImpl presenter;

      private LinearLayout centerContent;

      /**
       * Latest notice list from showConsultItem; the list item click indexes it by the adapter
       * position.
       */
      private JSONArray jsonArray = null;
      /**
       * Parallel to the banner images; OnBannerClick reads noticeId and noticeImg at the clicked
       * index.
       */
      private JSONArray bannerJsonArray = null;
      private FloatingActionButton topFab,bottomFab;//悬浮按钮
      /**
       * Shared by the list update in showConsultItem and the fade loop; onDestroy clears every
       * message and runnable on it.
       */
      private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                  switch (msg.what){
                        case 0:
                              // Shown for a what==0 message; none of the methods shown here sends
                              // one.
                              Toast.makeText(getActivity(),"正在建设中，敬请期待！",Toast.LENGTH_SHORT).show();
                              break;
                  }
            }
      };


      /**
       * Passed to UpdateUtil in initEvent; re-read in onStart and onCreateView so it matches the
       * installed package.
       */
      private int version_id = 0;

      /**
       * Stops showOrHideAnimation from starting a second 8000 ms loop when onCreateView runs again
       * on the same fragment instance.
       */
      private boolean isStart = false;
      /**
       * Cached from the "isLogin" preference; onClick re-reads it before using it.
       */
      private boolean isLogin;
      /**
       * Step count copied from StepService once, when the binding connects; stays 0 until then and
       * is passed as the "steps" extra.
       */
      private int stepCount;

      /**
       * Result of bindService, so onDestroy unbinds only when binding actually succeeded.
       */
      private boolean isBind = false;// 是否绑定

      /**
       * Returns the same inflated view on every call, but still re-binds the service and re-runs
       * the setup steps each time.
       */
      @Nullable
      @Override
      public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflating only once keeps the existing widgets, and their state, when the fragment's
            // view is recreated.
            if (view == null){
                  //这里要利用view容器将布局inflate
                  view = inflater.inflate(R.layout.main_fragment_layout,null);
            }
            // Binding starts here, before the views are set up, so stepCount may already be filled
            // by the time the step icon is tapped.
            setupService();
            // The login flag is read here and again when step donation is tapped, so a login that
            // happens while this fragment stays alive is seen.
            isLogin = getActivity().getSharedPreferences("isLogin",Context.MODE_PRIVATE).getBoolean("isLogin",false);
            version_id = APKVersionCodeUtils.getVersionCode(getActivity());
            // The order matters: initListener and initEvent both need the fields and the presenter
            // that initView assigns.
            initView();
            initListener();
            initEvent();
            return view;
      }

      @Override
      public void onStart() {
            super.onStart();
            // Reloads the notice list every time the fragment becomes visible, in addition to the
            // load in initEvent.
            presenter.loadListItem();
            // Uses the search view's window token; mainSearch is set in initView, which runs in
            // onCreateView before onStart.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(mainSearch.getWindowToken(), 0);

            version_id = APKVersionCodeUtils.getVersionCode(getActivity());
      }

      @Override
      public void onDestroy() {
            super.onDestroy();
            // 停止循环的动画
            handler.removeCallbacksAndMessages(null);
            // Unbinding is done only when bindService returned true; the service was also started
            // with startService, so it can keep running afterwards.
            if (isBind) {// 如果绑定
                  getActivity().unbindService(conn);
            }
      }

      /**
       * 初始化view
       */
      private void initView() {
            volunteerNumLl = (LinearLayout) view.findViewById(R.id.volunteer_number_ll);
            watchNumLl = (LinearLayout) view.findViewById(R.id.watch_number_ll);
            // The watcher counter starts fully transparent, so the volunteer counter is the one
            // shown until the first cross-fade.
            watchNumLl.setAlpha(0);
            watchNumber = (TextView) view.findViewById(R.id.watch_number);

            centerContent = (LinearLayout) view.findViewById(R.id.main_center_content);
            banner = (Banner) view.findViewById(R.id.carousel_image); // 轮播图
            gridView = (GridView) view.findViewById(R.id.main_grid_view);

            //搜索
            mainSearch = (TextView) view.findViewById(R.id.main_search);
            searchContent = (EditText) view.findViewById(R.id.editText);

            mainRecyclerView = (RecycleViewForScrollView) view.findViewById(R.id.main_list_view);
            scrollView = (ObservableScrollView) view.findViewById(R.id.main_scroll);
            scrollView.setSmoothScrollingEnabled(true);
            moreContent = (TextView)view.findViewById(R.id.more_content);

            //定义各个按钮
            zyz = (ImageView) view.findViewById(R.id.zyz);
            xwzc = (ImageView) view.findViewById(R.id.xwzc);
            ym = (ImageView) view.findViewById(R.id.ymkj);
            axjb = (ImageView) view.findViewById(R.id.axjb);
            jfsc = (ImageView) view.findViewById(R.id.jfsc);
            gydt = (ImageView) view.findViewById(R.id.gydt);
            gyzc = (ImageView) view.findViewById(R.id.gyzc);
            gyxt = (ImageView) view.findViewById(R.id.gyxt);
            // The presenter gets this fragment as its view and calls back into the show and load
            // methods below.
            presenter = new MainFragmentImpl(getActivity(),this);
            //志愿者数量
            userNum = (TextView) view.findViewById(R.id.volunteer_number);

            topFab = (FloatingActionButton)view.findViewById(R.id.top_fab);
            bottomFab = (FloatingActionButton)view.findViewById(R.id.bottom_fab);

            // Must run after both buttons and the scroll view are found, since it attaches to the
            // scroll view.
            initFloatActionBar();
      }

      /**
       * Makes the two semi-transparent buttons mutually exclusive: scrolling down offers the
       * jump-to-bottom button, scrolling up offers the jump-to-top button.
       */
      private void initFloatActionBar() {
            topFab.setAlpha(0.7f);
            bottomFab.setAlpha(0.7f);
            // Starting state at the top of the page: only the jump-to-bottom button is visible.
            topFab.hide();
            bottomFab.show();
            // Only topFab is attached, but the listener toggles both buttons, so one scroll
            // listener drives the pair.
            topFab.attachToScrollView(scrollView, new ScrollDirectionListener() {
                  @Override
                  public void onScrollDown() {
                        bottomFab.show();
                        bottomFab.setVisibility(View.VISIBLE);
                        topFab.hide();
                        topFab.setVisibility(View.INVISIBLE);
                  }

                  @Override
                  public void onScrollUp() {
                        topFab.show();
                        topFab.setVisibility(View.VISIBLE);
                        bottomFab.hide();
                        bottomFab.setVisibility(View.INVISIBLE);
                  }
            });
      }


      /**
       * Wires the two buttons to full scrolls of the page scroll view.
       */
      private void initListener(){
            //置顶
            topFab.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        scrollView.fullScroll(View.FOCUS_UP);//滑动到顶部
                  }
            });
            //置底
            bottomFab.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        scrollView.fullScroll(View.FOCUS_DOWN);//滑动到底部
                  }
            });
      }

      /**
       * 这里表示对view进行点击事件
       */
      private void initEvent() {
            //更新版本
            UpdateUtil updateUtil = new UpdateUtil(getActivity(), version_id, "main");
            // Starts the version check with the code read in onCreateView; the "main" tag is
            // passed as given.
            updateUtil.initVersion();

            //轮播图
            presenter.loadImage();
            // Three asynchronous loads whose results reach this fragment through playImages,
            // loadBannerId, showUserCount/showWatchCount and showConsultItem.
            presenter.loadVolunteerNum();
            presenter.loadListItem();
            gridView.setOnItemClickListener(this);
            showGridItem();
            mainSearch.setOnClickListener(this);
            moreContent.setOnClickListener(this);
            banner.setOnBannerListener(this);
            zyz.setOnClickListener(this);
            xwzc.setOnClickListener(this);
            ym.setOnClickListener(this);
            axjb.setOnClickListener(this);
            jfsc.setOnClickListener(this);
            gydt.setOnClickListener(this);
            gyzc.setOnClickListener(this);
            gyxt.setOnClickListener(this);
            // Starts the fade loop last, once both counter layouts are in place.
            showOrHideAnimation();
      }

      /**
       * 设置gridview
       */
      @Override
      public void showGridItem() {
            // Images and titles are parallel arrays; onItemClick relies on their order to pick the
            // screen for positions 0 to 3.
            gridView.setAdapter(new MainGridAdapter(getActivity(),images,titles));
      }


      /**
       * 设置主页面列表 item
       * @param list
       */
      public void showConsultItem(final JSONArray list){
            // Stored before the UI update so the item click handler already sees the new list.
            jsonArray = list;
            // Posting to the shared handler runs the RecyclerView update on that handler's thread
            // instead of the caller's.
            handler.post(new Runnable() {
                  @Override
                  public void run() {
                        // A fresh layout manager and adapter are built on every call, so each call
                        // fully replaces the displayed list.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        mainRecyclerView.setLayoutManager(layoutManager);
                        MainListViewAdapter adapter = new MainListViewAdapter(getActivity(),list);
                        adapter.setOnItemClickListener(MainFragment.this);
                        mainRecyclerView.setAdapter(adapter);
                  }
            });
      }

      /**
       * 播放图像
       * @param images
       */
      public void playImages(final ArrayList<String> images){
            // A null or empty list leaves the carousel unstarted and shows a fixed background
            // picture instead.
            if (null!=images&&images.size()>0) {
                  // Banner setup is pushed to the UI thread, since the presenter may call this
                  // from a network callback.
                  HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                              BannerImageLoad bil = new BannerImageLoad();
                              banner.setImageLoader(bil);
                              banner.setImages(images);
//                              设置banner样式
                              banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
//                              设置轮播时间间隔
                              banner.setDelayTime(2000);
//                              设置自动轮播
                              banner.isAutoPlay(true);
//                              设置动画
                              banner.setBannerAnimation(Transformer.DepthPage);
//                              设置指示器位置
                              banner.setIndicatorGravity(BannerConfig.CENTER);
                              // start is called after every setting, so the loader, images, style,
                              // 2000 ms interval and depth-page animation apply from the first
                              // frame.
                              banner.start();
                        }
                  });
            }else {
                  // Fallback picture used when no banner URLs were returned.
                  banner.setBackgroundResource(R.drawable.main_picture);
            }

      }

      //显示志愿者数量
      public void showUserCount(String userCount){
            // Called by the presenter with a ready-to-display string.
            userNum.setText(userCount);
      }

      //显示关注者数量
      public void showWatchCount(String watchNum){
            watchNumber.setText(watchNum);
      }


      /**
       * Builds a cross-fade between the volunteer and watcher counters with four 2000 ms alpha
       * animators. Trace from a start at 8000 ms: the watcher fades in and the volunteer fades out
       * until 10000, both hold until 12000, then they fade back until 14000, and the next cycle
       * begins at 16000, an 8000 ms period.
       */
      private void showOrHideAnimation(){
            // Separate show and hide animators per layout let each direction run while the other
            // layout fades the opposite way.
            final ObjectAnimator volunteerHideAnimator = ObjectAnimator.ofFloat(volunteerNumLl,"alpha",1.0f,0);
            final ObjectAnimator volunteerShowAnimator = ObjectAnimator.ofFloat(volunteerNumLl,"alpha",0,1.0f);
            volunteerShowAnimator.setDuration(2000);
            volunteerHideAnimator.setDuration(2000);
            final ObjectAnimator watchShowAnimator = ObjectAnimator.ofFloat(watchNumLl,"alpha",0,1.0f);
            final ObjectAnimator watchHideAnimator = ObjectAnimator.ofFloat(watchNumLl,"alpha",1.0f,0);
            watchShowAnimator.setDuration(2000);
            watchHideAnimator.setDuration(2000);
            // When the forward fade ends, the reverse fade is scheduled 2000 ms later, which is
            // the hold time on the watcher count.
            volunteerHideAnimator.addListener(new Animator.AnimatorListener() {
                  @Override
                  public void onAnimationStart(Animator animator) {

                  }

                  @Override
                  public void onAnimationEnd(Animator animator) {
                        // Posted on the shared handler so onDestroy also cancels a pending reverse
                        // fade.
                        handler.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                    watchHideAnimator.start();
                                    volunteerShowAnimator.start();
                              }
                        },2000);

                  }

                  @Override
                  public void onAnimationCancel(Animator animator) {

                  }

                  @Override
                  public void onAnimationRepeat(Animator animator) {

                  }
            });
            // Schedules the same reverse fade as the listener above; either forward animator
            // finishing triggers it.
            watchShowAnimator.addListener(new Animator.AnimatorListener() {
                  @Override
                  public void onAnimationStart(Animator animator) {

                  }

                  @Override
                  public void onAnimationEnd(Animator animator) {
                        // Restarts the same two animator objects, so each cycle reuses them rather
                        // than creating new ones.
                        handler.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                    watchHideAnimator.start();
                                    volunteerShowAnimator.start();
                              }
                        },2000);

                  }

                  @Override
                  public void onAnimationCancel(Animator animator) {

                  }

                  @Override
                  public void onAnimationRepeat(Animator animator) {

                  }
            });

            // The guard is set only after the first post, so later calls leave the running loop
            // alone.
            if (!isStart){
                  Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                              watchShowAnimator.start();
                              volunteerHideAnimator.start();
                              // The runnable re-posts itself every 8000 ms until onDestroy removes
                              // it from the handler.
                              handler.postDelayed(this,8000);
                        }
                  };
                  // The first cross-fade waits a full 8000 ms, leaving the volunteer count on
                  // screen at first.
                  handler.postDelayed(runnable,8000);
                  isStart = true;
            }
      }

      /**
       * 获取GridView中点击Item 位置
       * @param adapterView
       * @param view
       * @param position
       * @param id
       */
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions follow the titles array: 0 wish, 1 donation, 2 announcement, 3 project;
            // any other position does nothing.
            switch (position){
                  case 0:
                        startActivity(new Intent(getActivity(), WashActivity.class));
                        break;
                  case 1:
                        startActivity(new Intent(getActivity(), DonateActivity.class));
                        break;
                  case 2:
                        startActivity(new Intent(getActivity(), AnnouncementActivity.class));
                        break;
                  case 3:
                        startActivity(new Intent(getActivity(), YiProjectActivity.class));
                        break;
            }
      }

      /**
       * 跳转到其他页面
       * @param view
       */
      @Override
      public void onClick(View view) {
            Message msg = new Message();
            switch (view.getId()){
                  //搜索
                  case R.id.main_search:
                        // The search text comes from the separate EditText, while the tapped view
                        // is only the trigger.
                        String string = searchContent.getText().toString();
                        // Empty or null text only shows a prompt; otherwise the raw text is passed
                        // on as the "key" extra.
                        if (TextUtils.isEmpty(string)){
                              Toast.makeText(getActivity(),"请输入搜索内容！",Toast.LENGTH_SHORT).show();
                        }else {
                              Intent intent = new Intent(getActivity(),SameLbWishAndDonateActivity.class);
                              intent.putExtra("key",string);
                              startActivity(intent);
                        }
                        break;
                  case R.id.zyz:
                        startActivity(new Intent(getActivity(), VollenterCallActivity.class));
                        break;
                  case R.id.xwzc:
                        startActivity(new Intent(getActivity(), SmallRaiseActivity.class));
                        break;
                  case R.id.ymkj:
                        //跳转到益卖空间
                        startActivity(new Intent(getActivity(), YiSaleSpaceActivity.class));
                        break;
                  case R.id.axjb:
                        // Re-read on every tap so a login made after onCreateView is honoured
                        // without recreating the fragment.
                        isLogin = getActivity().getSharedPreferences("isLogin",Context.MODE_PRIVATE).getBoolean("isLogin",false);
                        if (isLogin){
                              Intent intent = new Intent(getActivity(), DonateStepsActivity.class);
                              // Sends the count taken at service connection time, not a live
                              // value; if the binding has not connected yet, 0 is sent.
                              intent.putExtra("steps",stepCount);
                              startActivity(intent);
                        }else {
                              //未登录则跳转到登录页面
                              startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                        break;
                  case R.id.jfsc:
                        startActivity(new Intent(getActivity(), JfscActivity.class));
                        break;
                  case R.id.gydt:
                        startActivity(new Intent(getActivity(), YiAreaActivity.class));
                        break;
                  case R.id.gyzc:
                        //跳转到志愿者注册页面
                        startActivity(new Intent(getActivity(), ZyzcActivity.class));
                        break;
                  case R.id.gyxt:
                        //跳转到公益学堂
                        startActivity(new Intent(getActivity(), GySchoolActivity.class));
                        break;
                  case R.id.more_content:
                        //跳转到更多详情
                        startActivity(new Intent(getActivity(), MoreContentActivity.class));
                        break;
            }



      }

      /**
       * Must be called with entries in the same order as the images given to playImages, since
       * clicks map by index.
       */
      public void loadBannerId(JSONArray imageId){
            this.bannerJsonArray = imageId;
      }

      /**
       * 跳转轮播图详细内容
       * @param position
       */
      @Override
      public void OnBannerClick(int position) {
            // Both values are looked up at the same index; a position past the array's end throws,
            // and a null array throws too.
            String noticeId = ((JSONObject)bannerJsonArray.get(position)).getString("noticeId");
            String noticeImg = ((JSONObject)bannerJsonArray.get(position)).getString("noticeImg");
            Intent intent = new Intent(getActivity(),YzxInfoActivity.class);
            intent.putExtra("noticeId",noticeId);
            intent.putExtra("noticeImg",noticeImg);
            startActivity(intent);
      }

      /**
       * 列表点击跳转详细内容
       * @param view
       * @param position
       */
      @Override
      public void onItemClick(View view, int position) {
            // With a loaded list, noticeId and noticeImg at the tapped position are sent to the
            // detail screen.
            if (null!=jsonArray&&jsonArray.size()>0){

                  String noticeId = ((JSONObject)jsonArray.get(position)).getString("noticeId");
                  String noticeImg = ((JSONObject)jsonArray.get(position)).getString("noticeImg");
                  Intent intent = new Intent(getActivity(),YzxInfoActivity.class);
                  intent.putExtra("noticeId",noticeId);
                  intent.putExtra("noticeImg",noticeImg);
                  startActivity(intent);
            }else {
                  // The reload is asynchronous, so the lookup below still reads the current
                  // jsonArray, not the reloaded one.
                  presenter.loadListItem();
                  String noticeId = ((JSONObject)jsonArray.get(position)).get("noticeId").toString();
                  String noticeImg = ((JSONObject)jsonArray.get(position)).get("noticeImg").toString();
                  Intent intent = new Intent(getActivity(),YzxInfoActivity.class);
                  intent.putExtra("noticeId",noticeId);
                  intent.putExtra("noticeImg",noticeImg);
                  startActivity(intent);
            }
      }


      /**
       * 步数计算
       */
      // 接收当前步数
      private Messenger mGetReplyMessenger = new Messenger(new Handler() { // 当服务创建，发送消息得回馈者
            // Messenger whose handler stores the "step" value from what==1 replies; any other
            // message code is ignored.
            @Override
            public void handleMessage(Message msg) {
                  switch (msg.what) {
                        case 1:
                              // Only the "step" entry of the data bundle is read.
                              step = msg.getData().getInt("step");
                              break;
                  }
            }
      });

      /**
       * Same handling as the messenger above, writing the same step field.
       */
      private Handler handlerMsg = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                  switch (msg.what) {
                        case 1:
                              step = msg.getData().getInt("step");
                  }
            }
      };

      /**
       * 安卓4.4及以上版本，查看手机是否支持计步传感器
       *
       * @param context
       * @return
       */
      @TargetApi(Build.VERSION_CODES.KITKAT)
      public static boolean isSupportStepCountSensor(Context context) {
            // Returns true when the device exposes either a step counter or a step detector
            // sensor; the annotation marks these sensor types as available from Android 4.4.
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);// API 19 新特性，不去计算历史数据
            // Either sensor is enough; only when both are missing is false returned.
            if (countSensor != null || detectorSensor != null) {
                  return true;
            }
            return false;
      }

      /**
       * 用于查询应用服务（application Service）的状态的一种interface，
       * 更详细的信息可以参考Service 和 context.bindService()中的描述，
       * 和许多来自系统的回调方式一样，ServiceConnection的方法都是进程的主线程中调用的。
       */
      ServiceConnection conn = new ServiceConnection() {
            // Casting to StepService.StepBinder works only because the service runs in this
            // process and returns that binder type.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                  // 获取服务对象
                  StepService.StepBinder binder = (StepService.StepBinder) service;
                  // Takes a direct reference to the service through the local binder.
                  StepService stepService = binder.getService();
                  // The count is read once per connection; later steps are not pushed into
                  // stepCount by this callback.
                  stepCount = stepService.getStepCount();
            }

            // Left empty, so stepCount keeps the last value read if the service goes away.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
      };

      /**
       * 开启计步服务
       */
      private void setupService() {
            // Binds and starts the same service; the started state keeps it alive independently of
            // this fragment's binding.
            Intent intent = new Intent(getActivity(), StepService.class);
            // BIND_AUTO_CREATE creates the service if needed; the boolean result is kept for
            // onDestroy.
            isBind = getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
            // Called after the bind, so the service is both bound and started.
            getActivity().startService(intent);
      }

}
