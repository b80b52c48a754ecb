package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

// Backend stand-in, crowd-raising, the charity sale, the sign-in tab, the service tab and the charity map.
// Payment is WeChat's: orders are made unpaid with the fields WeChat pay needs; nothing here marks one paid.
class RaiseAndSale implements Backend.Area {
    static final int RUNNING = 48, DONE = 49, SALE_BANNER = 32;

    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            case "mvcrowd/getIndexImgList":
                JSONArray images = new JSONArray();
                for (Object o : b.rows("crowds", "isTop", 1)) {
                    JSONObject c = (JSONObject) o;
                    images.add(new JSONObject(true).fluentPut("crowdId", c.get("crowdId")).fluentPut("crowdImg", c.get("crowdImg")));
                }
                return ok("indexImgList", images);
            case "mvcrowd/crowdList":
                // pinned first, then the newest
                List<Object> crowds = new ArrayList<Object>(b.rows("crowds", "isTop", 1));
                for (Object o : newest(b.table("crowds"))) {
                    if (!crowds.contains(o)) {
                        crowds.add(o);
                    }
                }
                return ok("crowdList", page(crowds, q));
            case "mvcrowd/crowdApply":
                if (user == null) {
                    return fail("1041", "请先登录后再发起众筹");
                }
                JSONArray pics = q.containsKey("files") ? q.getJSONArray("files") : new JSONArray();
                String pic = pics.isEmpty() ? PLACEHOLDER : pics.getString(0);
                b.add("crowds", "crowdId", "userId", user.get("userId"), "crowdName", q.getString("crowdName"),
                        "crowdText", q.getString("crowdText"), "crowdTarget", q.getFloatValue("crowdTarget"), "crowdHave", 0,
                        "crowdTime", q.getString("crowdTime"), "crowdStart", now("yyyy-MM-dd HH:mm:ss"), "crowdPics", pic,
                        "crowdImg", pic, "crowdPicList", pics, "isTop", 0, "crowdState", RUNNING);
                return ok("message", "众筹发起成功");
            case "mvcrowd/crowdUp":
                JSONObject crowd = b.find("crowds", "crowdId", q.get("crowdId"));
                if (user == null) {
                    return fail("1001", "请先登录");
                }
                if (crowd == null || crowd.getIntValue("crowdState") == DONE) {
                    return fail("1001", "该众筹已结束");
                }
                if (q.getFloatValue("crowdcordMoney") <= 0) {
                    return fail("1001", "捐赠金额不正确");
                }
                return order(b, user, "crowdId", crowd.get("crowdId"), "crowdUp", q.getString("crowdcordMoney"));
            case "mvsell/getPolicyImgList":
                return ok("ImgList", b.banners(SALE_BANNER));
            case "mvsell/getSellList":
                return ok("sells", page(b.table("sells"), q));
            case "mvsell/buySell":
            case "mvsell/sellToDonation":
                JSONObject sell = b.find("sells", "sellId", q.get("sellId"));
                if (user == null) {
                    return fail("1001", "请先登录");
                }
                if (sell == null || sell.getBooleanValue("sold")) {
                    return fail("1001", "该商品已售出");
                }
                return order(b, user, "sellId", sell.get("sellId"), path.substring(7), sell.getString("sellPrice"));
            case "mvactivity/sigin":
                String today = now("yyyy-MM-dd");
                boolean signed = false;
                for (Object o : b.rows("signins", "userId", q.get("userId"))) {
                    signed |= today.equals(((JSONObject) o).getString("signDate"));
                }
                if (user == null) {
                    return fail("1001", "请先登录");
                }
                if (!signed) {
                    b.add("signins", "signId", "userId", user.get("userId"), "signDate", today);
                    b.score(user, b.db.getIntValue("signScore"), "每日签到", "get");
                    return ok("message", "签到成功");
                }
                return fail("1001", "今天已经签到过了");
            case "mvactivity/activity":
                JSONArray days = new JSONArray();
                String month = q.containsKey("month") ? q.getString("month") : now("yyyy-MM");
                for (Object o : b.rows("signins", "userId", q.get("userId"))) {
                    String date = ((JSONObject) o).getString("signDate");
                    if (date.startsWith(month)) {
                        days.add(date.substring(8));
                    }
                }
                return ok("signDays", days, "activityDays", b.table("activityDays"));
            case "mvbase/getbaselist":
                return ok("baseList", b.table("bases"));
            case "mvcustom/getauto":
                return ok("adminPhone", b.db.getString("adminPhone"), "auto", b.table("auto"));
            case "mvcustom/getservice":
                b.add("services", "serviceId", "userId", q.get("userId"), "serviceContent", q.getString("serviceContent"),
                        "serviceTime", now("yyyy-MM-dd HH:mm:ss"), "serviceState", "待回复");
                return ok("message", "提问成功，客服会尽快回复您");
            default:
                return null;
        }
    }

    // an unpaid order and the fields the app hands to WeChat pay (amounts and all fields as strings)
    private static JSONObject order(Backend b, JSONObject user, String key, Object id, String kind, String amount) {
        String payOrder = now("yyyyMMddHHmmss") + String.format("%04d", b.table("orders").size() + 1);
        // The prepayid is made here from the local order number, whereas WeChat pay issues the
        // prepay id to the merchant's server from its unified order call.
        String prepayid = "wx" + payOrder, noncestr = md5(payOrder).substring(0, 16), timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        b.add("orders", "orderId", "payOrder", payOrder, "userId", user.get("userId"), key, id, "orderKind", kind,
                "paymentAmount", amount, "prepayid", prepayid, "payState", "unpaid", "orderTime", now("yyyy-MM-dd HH:mm:ss"));
        String appid = "YOUR_WECHAT_APP_ID", partnerid = "1900000109", packageValue = "Sign=WXPay";
        // The sign is the uppercase MD5 of these six fields alone, whereas WeChat pay's MD5 sign
        // for an app payment appends "&key=" and the merchant's API key to this string before
        // hashing.
        String sign = md5("appid=" + appid + "&noncestr=" + noncestr + "&package=" + packageValue + "&partnerid=" + partnerid
                + "&prepayid=" + prepayid + "&timestamp=" + timestamp).toUpperCase();
        return ok("appid", appid, "partnerid", partnerid, "prepayid", prepayid, "package", packageValue, "noncestr", noncestr,
                "timestamp", timestamp, "sign", sign, "paymentAmount", amount, "payOrder", payOrder);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
