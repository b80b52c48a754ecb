package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

// Backend stand-in, crowd-raising, the charity sale, the sign-in tab, the service tab and the charity map.
class RaiseAndSale implements Backend.Area {
    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            case "mvactivity/sigin":
                String today = now("yyyy-MM-dd");
                boolean signed = false;
                for (Object o : b.rows("signins", "userId", q.get("userId"))) {
                    signed |= today.equals(((JSONObject) o).getString("signDate"));
                }
                if (user != null && !signed) {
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
            default:
                return null;
        }
    }
}
