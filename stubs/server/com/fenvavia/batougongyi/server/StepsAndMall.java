package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

// Backend stand-in, step donation, points, the points mall and addresses.
class StepsAndMall implements Backend.Area {
    private static final int STEP_BANNER = 30, MALL_BANNER = 31, STEPS_PER_POINT = 1000;

    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            case "mvstep/getStepImgList":
                return ok("ImgList", b.banners(STEP_BANNER), "allSprecord", sum(b.table("stepRecords")));
            case "mvstep/stepList":
                JSONArray steps = new JSONArray();
                for (Object o : b.table("steps")) {
                    JSONObject s = (JSONObject) ((JSONObject) o).clone();
                    s.put("stepAllCount", sum(b.rows("stepRecords", "stepId", s.get("stepId"))));
                    steps.add(s);
                }
                return ok("stepList", page(steps, q));
            case "mvstep/step":
                return donateSteps(b, q, user);
            case "mvstep/stepHistory":
                JSONArray history = new JSONArray();
                for (Object o : b.table("steps")) {
                    JSONArray mine = b.rows("stepRecords", "stepId", ((JSONObject) o).get("stepId"));
                    mine.retainAll(b.rows("stepRecords", "userId", q.get("userId")));
                    if (!mine.isEmpty()) {
                        JSONObject s = (JSONObject) ((JSONObject) o).clone();
                        s.put("stepSelfSum", sum(mine));
                        s.put("stepSelfCount", mine.size());
                        s.put("stepAllCount", sum(b.rows("stepRecords", "stepId", s.get("stepId"))));
                        history.add(s);
                    }
                }
                return ok("stepList", page(history, q));
            case "mvscore/scoreList":
                JSONArray scores = new JSONArray();
                for (Object o : newest(b.rows("scores", "userId", q.get("userId")))) {
                    if ("list".equals(q.getString("listType")) || ((JSONObject) o).getString("scoreType").equals(q.getString("listType"))) {
                        scores.add(o);
                    }
                }
                return ok("scoreList", page(scores, q));
            case "mvgoods/getPolicyImgList":
                return ok("ImgList", b.banners(MALL_BANNER));
            case "mvgoods/getGoodsList":
                return ok("goods", page(b.table("goods"), q));
            case "mvgoods/buy":
                return buy(b, q, user);
            case "mvgoods/buyLog":
                return ok("buy", page(newest(b.rows("buyLogs", "userId", q.get("userId"))), q));
            case "mvaddress/list":
                return ok("address", new JSONObject().fluentPut("addressList", page(b.rows("addresses", "userId", q.get("userId")), q)));
            case "mvaddress/save":
            case "mvaddress/update":
                return saveAddress(b, path.endsWith("save"), q, user);
            case "mvaddress/delete":
                JSONObject address = b.find("addresses", "addressId", q.get("addressId"));
                if (address == null || !address.getString("userId").equals(q.getString("userId"))) {
                    return fail("1001", "地址不存在");
                }
                if (address.getIntValue("addressDefault") == 1) {
                    return fail("1001", "默认地址不能删除");
                }
                b.table("addresses").remove(address);
                return fail("1000", "删除成功");
            default:
                return null;
        }
    }

    // one donation a day: the service counts the day's steps from the day's first reading
    private static Object donateSteps(Backend b, JSONObject q, JSONObject user) {
        JSONObject step = b.find("steps", "stepId", q.get("stepId"));
        if (user == null || step == null) {
            return fail("1001", "捐步失败");
        }
        int count = q.getIntValue("steps");
        if (count <= 0) {
            return fail("1002", "今日还没有步数，走一走再来捐吧！");
        }
        String today = now("yyyy-MM-dd");
        for (Object o : b.rows("stepRecords", "userId", user.get("userId"))) {
            if (((JSONObject) o).getString("stepTime").startsWith(today)) {
                return fail("1003", "今日已捐步，明天再来吧！");
            }
        }
        b.add("stepRecords", "recordId", "stepId", step.getIntValue("stepId"), "userId", user.get("userId"),
                "steps", count, "stepTime", now("yyyy-MM-dd HH:mm:ss"));
        if (count >= STEPS_PER_POINT) {
            b.score(user, count / STEPS_PER_POINT, "爱心捐步", "get");
        }
        return fail("1000", "捐步成功，感谢您的爱心！");
    }

    private static Object buy(Backend b, JSONObject q, JSONObject user) {
        JSONObject goods = b.find("goods", "goodsId", q.get("goodsId"));
        if (user == null || goods == null) {
            return fail("1001", "兑换失败");
        }
        int price = goods.getIntValue("goodsPrice");
        if (goods.getIntValue("goodsCount") <= 0) {
            return fail("1002", "库存不足");
        }
        if (user.getIntValue("userUseableIntegration") < price) {
            return fail("1003", "积分不足，无法兑换");
        }
        boolean toDonation = q.getIntValue("isToDonation") == 1;
        String time = now("yyyy-MM-dd HH:mm:ss");
        goods.put("goodsCount", goods.getIntValue("goodsCount") - 1);
        b.score(user, price, "兑换" + goods.getString("goodsName"), "pay");
        JSONObject log = b.add("buyLogs", "buyId", "userId", user.get("userId"), "goodsId", goods.get("goodsId"),
                "goodsName", goods.get("goodsName"), "buyScore", price, "buyTime", time, "isToDonation", toDonation ? 1 : 0,
                "donationWay", toDonation ? "转交平台处理" : q.getString("donationWay"));
        log.put("buyKey", now("yyyyMMdd") + String.format("%04d", log.getIntValue("buyId")));
        if (toDonation) {
            b.add("donation", "donationId", "userId", user.get("userId"), "donationName", goods.get("goodsName"),
                    "donationDesc", goods.get("goodsDesc"), "donationMesg", "积分商城兑换，由平台以您的名义捐出",
                    "donationWay", "平台派送", "loveType", goods.get("loveType"), "donationPic", goods.get("goodspic"),
                    "donationPics", new JSONArray().fluentAdd(goods.get("goodspic")), "userNickname", user.get("nickname"),
                    "userPic", user.get("userAvatar"), "addressName", user.get("defaultAddress"), "isTop", 0,
                    "stateId", ItemFlow.STATES.get("again")[1], "releaseTime", time, "time", time);
        }
        return fail("1000", toDonation ? "兑换成功，已转交平台以您的名义捐出" : "兑换成功");
    }

    // save answers 1033, update 1034 when the user already has another address of that name
    private static Object saveAddress(Backend b, boolean save, JSONObject q, JSONObject user) {
        JSONObject address = save ? new JSONObject(true) : b.find("addresses", "addressId", q.get("addressId"));
        String code = save ? "1033" : "1034";
        if (user == null || address == null || !save && !address.getString("userId").equals(user.getString("userId"))) {
            return fail(code, save ? "地址添加失败" : "地址不存在");
        }
        for (Object o : b.rows("addresses", "userId", user.get("userId"))) {
            if (o != address && ((JSONObject) o).getString("addressName").equals(q.getString("addressName"))) {
                return fail(code, "该地址已存在");
            }
        }
        if (save) {
            address = b.add("addresses", "addressId", "userId", user.getIntValue("userId"));
        }
        address.put("addressUser", q.getString("addressUser"));
        address.put("addressPhone", q.getString("addressPhone"));
        address.put("addressName", q.getString("addressName"));
        address.put("addressLongitude", q.getDoubleValue("addressLongitude"));
        address.put("addressLatitude", q.getDoubleValue("addressLatitude"));
        address.put("addressDefault", q.getIntValue("addressDefault"));
        if (address.getIntValue("addressDefault") == 1) {
            for (Object o : b.rows("addresses", "userId", user.get("userId"))) {
                ((JSONObject) o).put("addressDefault", o == address ? 1 : 0);
            }
            user.put("defaultAddress", address.getString("addressName"));
        }
        return fail("1000", save ? "地址添加成功" : "地址修改成功");
    }
}
