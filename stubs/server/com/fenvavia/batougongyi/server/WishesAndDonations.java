package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Backend stand-in, wishes and donations: lists, counts, charts, search, categories, nearby, publishing and claims.
class WishesAndDonations implements Backend.Area {
    private static final Pattern WD = Pattern.compile("mv(wish|donation)/([a-z]+)(?:Wish|Donation)(\\w*)");

    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        Matcher wd = WD.matcher(path);
        if (wd.matches()) {
            return wishOrDonation(b, wd.group(1), wd.group(2) + wd.group(3), q, user);
        }
        switch (path) {
            case "mvwish/getLoveList":
                return ok("loveList", b.table("loveList"));
            default:
                return null;
        }
    }

    // kind is "wish" or "donation"; action e.g. "search", "getByClass", "receive"
    private static Object wishOrDonation(Backend b, String kind, String action, JSONObject q, JSONObject user) {
        int k = kind.equals("wish") ? 0 : 1;
        int published = ItemFlow.STATES.get("again")[k];
        JSONArray list = new JSONArray();
        if (action.equals("search") || action.equals("getByClass") || action.equals("nearby")) {
            String home = user == null ? "" : user.getString("defaultAddress").split("-")[0];
            for (Object o : newest(b.rows(kind, "stateId", published))) {
                JSONObject row = (JSONObject) o;
                if (action.equals("search") ? (row.getString(kind + "Name") + row.getString(kind + "Desc")).contains(q.getString("key"))
                        : action.equals("getByClass") ? row.getString("loveType").equals(q.getString("loveType"))
                        : String.valueOf(row.getString("addressName")).startsWith(home)) {
                    list.add(k == 1 && action.equals("nearby") ? donationListRow(row) : row);
                }
            }
            return ok(kind + "List", page(list, q));
        }
        if (!action.equals("receive")) {
            return null;
        }
        JSONObject row = b.find(kind, kind + "Id", q.get(kind + "Id"));
        if (row == null) {
            return fail("1001", "记录不存在");
        }
        if (row.getIntValue("stateId") != published) {
            return fail("1001", "已被认领");
        }
        row.put("receiveUserId", q.get("userId"));
        row.put("way", q.getString("way"));
        b.add("msgs", "msgId", "userId", row.get("userId"), "msgTitle", "认领通知",
                "msgContent", "您发布的“" + row.getString(kind + "Name") + "”已被认领", "msgTime", now("yyyy-MM-dd HH:mm:ss"));
        row.put("stateId", ItemFlow.STATES.get(action)[k]);
        return ok();
    }

    // a donation as the donation screen's list (DonateAdapter) reads it
    static JSONObject donationListRow(JSONObject row) {
        return ((JSONObject) row.clone()).fluentPut("name", row.get("donationName")).fluentPut("desc", row.get("donationDesc"))
                .fluentPut("pic", row.get("donationPic")).fluentPut("userName", row.get("userNickname"))
                .fluentPut("address", row.get("addressName"));
    }
}
