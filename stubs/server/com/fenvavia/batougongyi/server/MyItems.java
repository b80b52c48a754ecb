package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Backend stand-in, the person centre's own wishes, claims, donations and receipts, and the ranking tab.
class MyItems implements Backend.Area {
    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            case "mvwish/getMyWishList":
                return mine(b, "wish", "userId", q);
            case "mvwish/getReceiveWishList":
                return mine(b, "wish", "receiveUserId", q);
            case "mvdonation/getMyDonationList":
                return mine(b, "donation", "userId", q);
            case "mvdonation/getReceiveDonationList":
                return mine(b, "donation", "receiveUserId", q);
            case "mvwish/finishList":
                return finished(b, "wish", q);
            case "mvdonation/finishList":
                return finished(b, "donation", q);
            case "mvtop/topList":
                return top(b, q);
            default:
                return null;
        }
    }

    // the user's own (userId) or claimed (receiveUserId) wishes or donations, newest first
    private static Object mine(Backend b, String kind, String key, JSONObject q) {
        JSONArray rows = newest(b.rows(kind, key, q.get("userId")));
        return ok("allCount", rows.size(), kind + "List", page(rows, q));
    }

    // the user's wishes or donations that are done, with the owner's name and avatar
    private static Object finished(Backend b, String kind, JSONObject q) {
        int done = ItemFlow.STATES.get("end")[kind.equals("wish") ? 0 : 1];
        JSONArray list = new JSONArray();
        for (Object o : newest(b.rows(kind, "userId", q.get("userId")))) {
            JSONObject row = (JSONObject) o;
            JSONObject owner = b.find("users", "userId", row.get("userId"));
            if (row.getIntValue("stateId") == done && owner != null) {
                list.add(((JSONObject) row.clone()).fluentPut("userNickname", owner.get("nickname"))
                        .fluentPut("userPic", owner.get("userAvatar")));
            }
        }
        return ok(kind + "List", list);
    }

    // points earned ("get" rows of scores) this month or this year, highest first: [name, avatar, points, userId]
    private static Object top(Backend b, JSONObject q) {
        String period = now("year".equals(q.getString("date")) ? "yyyy" : "yyyy-MM");
        final Map<String, Integer> points = new LinkedHashMap<>();
        for (Object o : b.table("scores")) {
            JSONObject score = (JSONObject) o;
            if ("get".equals(score.getString("scoreType")) && String.valueOf(score.getString("scoreTime")).startsWith(period)) {
                String userId = score.getString("userId");
                points.put(userId, (points.containsKey(userId) ? points.get(userId) : 0) + score.getIntValue("score"));
            }
        }
        List<String> users = new ArrayList<>(points.keySet());
        Collections.sort(users, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                return points.get(y) - points.get(x);
            }
        });
        List<Object> top = new ArrayList<>();
        for (String userId : users) {
            JSONObject user = b.find("users", "userId", userId);
            if (user != null) {
                top.add(new JSONArray().fluentAdd(user.get("nickname")).fluentAdd(user.get("userAvatar"))
                        .fluentAdd(points.get(userId)).fluentAdd(user.get("userId")));
            }
        }
        return ok("top", page(top, q));
    }
}
