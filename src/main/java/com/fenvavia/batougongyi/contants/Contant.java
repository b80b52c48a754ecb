/*
 * Holds the server address and the relative endpoint paths that request code joins into full URLs,
 * as KeFuFragment does with BASEURL + GET_AUTO before it posts. Every member is a public static
 * final String built only from literals and other constants, so each is a compile-time constant
 * that the compiler copies into callers, and callers must be recompiled after a value changes.
 * Most paths have no leading slash and go after BASEURL. A few detail and agreement paths begin
 * with /btgyh/ and so go after IP_ADDRESS instead. Some names share one path: GF_SIGN and
 * PROJECT_USER_SIGN are both mvproject/signup, UPDATE_APP and GET_VERSION are both
 * mvindex/getVersion, and DONATION_DETAIL and DONATION_INFO are both /btgyh/mvdonation/detail.
 */
package com.fenvavia.batougongyi.contants;

/**
 * Only static fields are declared, so callers use the class by name and never need an instance,
 * although the implicit public constructor still allows one. Paths with the same first segment,
 * such as mvwish or mvdonation, are spread through the class rather than kept together, so search
 * by value before adding a path that may already exist under another name.
 */
public class Contant {
    /*1. 网络请求url */
    public static final String IP_ADDRESS = "https://www.charity-app.example";
    /**
     * BASEURL ends with a slash and the relative paths start without one, so plain concatenation
     * gives exactly one separator: BASEURL + LOGIN becomes IP_ADDRESS followed by
     * /btgyh/mvuser/login. A path that already starts with /btgyh/, such as WISH_INFO, would
     * repeat the segment after BASEURL as /btgyh//btgyh/mvwish/detail, which is why those paths
     * are joined to IP_ADDRESS.
     */
    public static final String BASEURL = IP_ADDRESS + "/btgyh/";
    //登陆
    public static final String LOGIN = "mvuser/login";
    //token令牌
    public static final String GETTOKEN = "token/gettoken";
    //发送手机信息用于推送
    public static final String SEND_DEVICE_TOKEN="mvuser/getVersion";
    //微信登陆
    public static final String WE_CHAT_LOGIN="mvuser/wcRegister";
    //微信新用户注册设置用户名和密码
    public static final String WE_CHAT_COMPLETE="mvuser/wcComplete";
    //注册
    public static final String REGISTER = "mvuser/register";
    //重置密码
    public static final String RESET_PASSWORD = "mvuser/resetPassword";
    //获取公告轮播图片
    public static final String GET_ANNOUNCE_BANNER = "mvindex/getNoticeImgList";
    //获取优秀标兵政策轮播图片
    public static final String GET_POLICY_BANNER = "mvntice/getPolicyImgList";
    //获取小孩公益活动轮播图片
    public static final String GET_STUDENT_IMAGE = "mvntice/getStudentImgList";
    //获取义卖活动轮播图片
    public static final String YI_SALE_BANNER = "mvsell/getPolicyImgList";
    //获取乐捐公告政策
    public static final String GET_POLICY_LIST = "mvntice/policyNotice";
    //获取志愿者招募政策
    public static final String GET_VOLUNTEER_LIST = "mvproject/volunteerList";
    //获取志愿者招募轮播图片
    public static final String GET_VOLUNTEER_IMAGE = "mvproject/volunteerImgList";
    //获取小孩公益活动
    public static final String GET_STUDENT_LIST = "mvntice/studentNotice";
    //获取步骤历史列表
    public static final String HISTORY_STEPS_LIST = "mvstep/stepHistory";
    //获取用户积分等级信息
    public static final String GET_USER_SCORE="mvuser/userScore";
    //积分评量历史轮播图
    public static final String HISTORY_STEPSD_BANNER = "mvstep/getStepImgList";
    //获取捐赠列表
    public static final String GET_DONATION_LIST = "mvdonation/getdonationlist";
    //获取首页点击次数
    public static final String GET_VIEWPAGER_COUNT = "mvindex/pageViewUpdate";
    //获取捐赠被认领的列表
    public static final String MY_DONATION_RECEIVE_LIST = "mvdonation/getReceiveDonationList";
    //获取公共的图片
    public static final String IMAGE = "mvindex/getIndexImgList";
    //获取返认领返审核详情
    public static final String ZC_AND_XT_DETAIL = "mvindex/detail";
    //获取义卖分类
    public static final String YI_AREA_LIST = "mvbase/getbaselist";
    //提交问答题目
    public static final String SUBMIT_QUESTIONS = "mvcustom/getservice";
    //项目报名
    public static final String GF_SIGN = "mvproject/signup";
    //项目发起
    public static final String SEND_PROJECT = "mvproject/saveProject";
    //项目发起我的项目
    public static final String MY_PROJECT_LIST = "mvproject/myPorjectList";
    //取消报名
    public static final String CANCLE_SIGN = "mvproject/cancelSignup";
    //删除志愿者项目
    public static final String DEL_PROJECT = "mvproject/deletePorject";
    //志愿者项目报名
    public static final String PROJECT_USER_SIGN = "mvproject/signup";
    //获取我要的乐捐列表
    public static final String MY_DONATION_LIST = "mvdonation/getMyDonationList";
    //主页搜索
    public static final String MAIN_SEARCH = "mvindex/search";
    //义卖提交
    public static final String BUY_SELL = "mvsell/buySell";
    //字典公用
    public static final String GET_LB_LIST = "mvuser/getUsclassList";
    //积分商场轮播图片
    public static final String JFSC_BANNER = "mvgoods/getPolicyImgList";
    //积分商场商品列表
    public static final String JFSC_GOODS_LIST = "mvgoods/getGoodsList";
    //积分商场新建新地址
    public static final String SAVE_NEW_ADDRESS = "mvaddress/save";
    //积分商场更新地址
    public static final String EDIT_ADDRESS = "mvaddress/update";
    //积分商场删除地址
    public static final String DEL_ADDRESS = "mvaddress/delete";
    //积分商场获取地址列表
    public static final String GET_ADDRESS_LIST = "mvaddress/list";
    //兑换积分商品
    public static final String CONFIRM_CHANGE_GOODS = "mvgoods/buy";
    //获取兑换列表
    public static final String CHANGE_CENTER_LIST = "mvgoods/buyLog";
    //义卖变乐捐商品
    public static final String CHANGE_TO_DONATE = "mvsell/sellToDonation";
    //获取乐捐结果搜索列表
    public static final String SEARCH_DONATION = "mvdonation/searchDonation";
    //通过类别获取乐捐结果列表
    public static final String GET_DONATION_BY_CLASS = "mvdonation/getDonationByClass";
    //开始乐捐
    public static final String START_DONATIOIN = "mvdonation/startDonation";
    //乐捐认领
    public static final String RECEIVE_DONATION = "mvdonation/receiveDonation";
    //我要认领乐捐
    public static final String GET_CLAIM_DONATE = "mvdonation/getDonation";
    //完成乐捐认领
    public static final String END_DONATIOIN = "mvdonation/endDonation";
    //重新开始乐捐
    public static final String BEGIN_DONATIOIN = "mvdonation/againDonation";
    //放弃乐捐
    public static final String GIVE_UP_DONATIOIN = "mvdonation/giveupDonation";
    //归还乐捐
    public static final String BACK_DONATIOIN = "mvdonation/backDonation";
    //乐捐详情
    public static final String DONATION_DETAIL = "/btgyh/mvdonation/detail";
    //完成的乐捐列表
    public static final String GET_RANKING_DONATION = "mvdonation/finishList";
    //删除乐捐
    public static final String DEL_DONATIOIN = "mvdonation/deleteDonation";
    //乐捐类别排行版
    public static final String DONATE_LB_CHART = "mvdonation/typeList";
    //乐捐汉字的结果排行版
    public static final String GET_RANKING_WISH = "mvwish/finishList";
    //乐捐步骤
    public static final String DONATE_STEPS = "mvstep/stepList";
    //乐捐步骤详情
    public static final String DONATE_STEPS_DETAIL = "/btgyh/mvstep/detail";
    //乐捐步骤提交
    public static final String DONATE_STEPS_SUBMIT = "mvstep/step";
    //乐捐放弃提交
    public static final String GIVE_UP_WISH = "mvwish/giveupWish";
    //乐捐归还提交
    public static final String BACK_WISH = "mvwish/backWish";
    //乐捐类别请求
    public static final String WISH_LB_CHART = "mvwish/typeList";

    //我的认领
    public static final String MY_CLAIM_LIST = "mvwish/getReceiveWishList";
    //我要捐 我的乐捐列表
    public static final String MY_WISH_LIST = "mvwish/getMyWishList";
    //乐捐详情
    public static final String WISH_INFO = "/btgyh/mvwish/detail";
    //乐捐结束
    public static final String END_WISH = "mvwish/endWish";
    //乐捐重新开始
    public static final String BEGIN_WISH = "mvwish/againWish";
    //乐捐删除
    public static final String DEL_WISH = "mvwish/deleteWish";
    //乐捐开始
    public static final String START_WISH = "mvwish/startWish";
    //添加乐捐
    public static final String ADD_WISH = "mvwish/addWish";
    //捐赠详情
    public static final String DONATION_INFO = "/btgyh/mvdonation/detail";
    //获取签到日期
    public static final String GET_SING_DATE = "mvactivity/sigin";
    //获取爱心列表
    public static final String GET_LOVE_LIST = "mvwish/getLoveList";
    //获取我的消息
    public static final String GET_MSG_LIST = "mvusmsg/getMsg";
    //自动回复
    public static final String GET_AUTO = "mvcustom/getauto";
    //通过分类获取乐捐列表
    public static final String GET_WASH_CLASS_LIST = "mvwish/getWishByClass";
    //获取乐捐
    public static final String GET_CLAIM_WISH = "mvwish/getWish";
    //分页获取乐捐列表
    public static final String GET_WASH_LIST = "mvwish/getWishListByPage";
    //搜索乐捐
    public static final String GET_WASH_SEARCH_RESULT = "mvwish/searchWish";
    //获取新街？在收
    public static final String GET_XWZC_LIST = "mvcrowd/crowdList";
    //获取新街轮播图
    public static final String GET_XWZC_BANNER = "mvcrowd/getIndexImgList";
    //获取点赞量
    public static final String USERCOUNT = "mvindex/usercount";
    //获取我要的悬赏详情
    public static final String RAISE_INFO = "/btgyh/mvcrowd/detail";
    //发起新街在收
    public static final String INIT_RAISE = "mvcrowd/crowdApply";
    //捐助新街在收
    public static final String DONATE_RAISE = "mvcrowd/crowdUp";
    //完成捐赠
    public static final String GET_FINSH_DONATE = "mvdonation/finishDonation";
    //完成乐捐
    public static final String GET_FINSH_WISH = "mvwish/finishWish";
    //获取政治面貌
    public static final String GET_ZZMM_LIST = "mvuser/getZzmmList";
    //获取积分列表
    public static final String GET_SCORE_LIST = "mvscore/scoreList";
    //获取排名
    public static final String GET_RAKING_LIST = "mvtop/topList";
    //获取支付结果
    public static final String ORDER_QUERY = "mvpay/orderQuery";
    //注册协议
    public static final String REGISTER_XIEYI = "/btgyh/mvuser/regist";
    //获取项目列表
    public static final String GET_PROJECT_LIST = "mvproject/getprojectlist";
    //获取项目详情
    public static final String GET_PROJECT_INFO = "/btgyh/mvproject/detail";
    //获取我参与的项目
    public static final String MY_JOIN_PROJECT_LIST = "mvproject/addPorjectList";
    //获取首页公告
    public static final String NOTICE = "mvindex/notice";
    //上传错误日志
    public static final String UP_LOAD_LOG = "mvuser/uploadLog";
    //修改个人信息
    public static final String MODITY_PERSON_INFO = "mvuser/updateUser";
    //获取首页义卖列表
    public static final String YI_SALE_LIST = "mvsell/getSellList";
    //获取附近的乐捐
    public static final String GET_NEARBY_WISH = "mvwish/nearbyWish";
    //获取附近的捐赠
    public static final String GET_NEARBY_DONATE = "mvdonation/nearbyDonation";
    //获取项目轮播图片
    public static final String GET_TOP_PROJECT_LIST = "mvproject/projectImgList";
    //跳转活动
    public static final String GET_SIGN_ACTIVITY = "mvactivity/activity";
    //根据版本号跟新app
    public static final String UPDATE_APP = "mvindex/getVersion";
    //获取版本号
    public static final String GET_VERSION = "mvindex/getVersion";
    //添加捐赠
    public static final String ADD_DONATION = "mvdonation/saveDonation";
    //获取捐赠数量
    public static final String DONATION_NUMBER = "mvdonation/count";
    //获取乐捐数量
    public static final String GET_WASH_NUMBER = "mvwish/count";
    //乐捐认领
    public static final String RECEIVE_WISH = "mvwish/receiveWish";
    //退回乐捐
    public static final String RETURN_WISH = "mvwish/returnWish";
    //发送验证码
    public static final String SEND_YZM = "mvuser/identifyingCode";
    //志愿者项目详情
    public static final String VOLUNTEER_CALL_DETAIL = "mvproject/detail";
}
