package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Backend stand-in, wishes and donations: lists, counts, charts, search, categories, nearby, publishing and claims.
class WishesAndDonations implements Backend.Area {
    private static final Pattern WD = Pattern.compile("mv(wish|donation)/([a-z]+)(?:Wish|Donation)(\\w*)");
    private static final Pattern KIND = Pattern.compile("mv(wish|donation)/(count|typeList|getdonationlist)");

    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        Matcher wd = WD.matcher(path);
        if (wd.matches()) {
            return wishOrDonation(b, wd.group(1), wd.group(2) + wd.group(3), q, user);
        }
        Matcher kind = KIND.matcher(path);
        if (kind.matches()) {
            return counts(b, kind.group(1), kind.group(2), q);
        }
        switch (path) {
            case "mvwish/getLoveList":
                return ok("loveList", b.table("loveList"));
            default:
                return null;
        }
    }

    // the published list, the counts by state and the count of each category
    private static Object counts(Backend b, String kind, String action, JSONObject q) {
        int k = kind.equals("wish") ? 0 : 1;
        if (action.equals("getdonationlist")) {
            JSONArray list = new JSONArray();
            for (Object o : page(newest(b.rows(kind, "stateId", ItemFlow.STATES.get("again")[k])), q)) {
                list.add(donationListRow((JSONObject) o));
            }
            return ok("donation", new JSONObject().fluentPut("donationlist", list));
        }
        if (action.equals("count")) {
            return ok("wait", inStates(b, kind, "again").size(), "received", inStates(b, kind, "receive", "start").size(),
                    "finish", inStates(b, kind, "end").size(), "count", b.table(kind).size());
        }
        JSONArray types = new JSONArray();
        for (Object o : b.table("loveList")) {
            JSONObject love = (JSONObject) o;
            types.add(new JSONArray().fluentAdd(love.get("loveId")).fluentAdd(love.get("loveName"))
                    .fluentAdd(b.rows(kind, "loveType", love.get("loveName")).size()));
        }
        return ok("listType", types);
    }

    // the rows of a kind in the states of the given actions, newest first
    private static JSONArray inStates(Backend b, String kind, String... actions) {
        JSONArray list = new JSONArray();
        for (Object o : newest(b.table(kind))) {
            for (String action : actions) {
                if (((JSONObject) o).getIntValue("stateId") == ItemFlow.STATES.get(action)[kind.equals("wish") ? 0 : 1]) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    // kind is "wish" or "donation"; action e.g. "search", "getByClass", "receive"
    private static Object wishOrDonation(Backend b, String kind, String action, JSONObject q, JSONObject user) {
        int k = kind.equals("wish") ? 0 : 1;
        int published = ItemFlow.STATES.get("again")[k];
        if (action.equals("search") || action.equals("getByClass") || action.equals("nearby")) {
            return ok(kind + "List", page(published(b, kind, action, q, user), q));
        }
        if (action.equals("getListByPage")) {
            return ok("wish", new JSONObject().fluentPut("wishList", page(newest(b.rows(kind, "stateId", published)), q)));
        }
        if (action.equals("get") || action.equals("finish")) {
            return ok(kind + "List", page(action.equals("get") ? inStates(b, kind, "receive", "start") : inStates(b, kind, "end"), q));
        }
        if (action.equals("add") || action.equals("save")) {
            if (user == null) {
                return fail("1001", "请先登录");
            }
            JSONArray pics = q.containsKey("files") ? q.getJSONArray("files") : new JSONArray();
            JSONObject row = b.add(kind, kind + "Id", "userId", user.get("userId"), kind + "Name", q.getString(kind + "Name"),
                    kind + "Desc", q.getString(kind + "Desc"), "loveType", q.getString("loveType"),
                    kind + "Pic", pics.isEmpty() ? PLACEHOLDER : pics.getString(0), kind + "Pics", pics,
                    "userNickname", user.getString("nickname"), "userPic", user.getString("userAvatar"),
                    "addressName", user.getString("defaultAddress"), "isTop", 0, "stateId", published,
                    "releaseTime", now("yyyy-MM-dd HH:mm:ss"));
            for (String field : k == 0 ? new String[]{"wishStory"} : new String[]{"donationMesg", "donationWay"}) {
                row.put(field, q.getString(field));
            }
            return ok(kind + "Id", row.get(kind + "Id"));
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
        row.put("receiveUserId", user == null ? q.get("userId") : user.get("userId"));
        row.put("way", q.getString("way"));
        b.add("msgs", "msgId", "userId", row.get("userId"), "msgTitle", "认领通知",
                "msgContent", "您发布的“" + row.getString(kind + "Name") + "”已被认领", "msgTime", now("yyyy-MM-dd HH:mm:ss"));
        row.put("stateId", ItemFlow.STATES.get(action)[k]);
        return ok("message", "认领成功");
    }

    // the published rows that a search key, a category or the user's district picks, newest first; donations as lists read them
    static JSONArray published(Backend b, String kind, String action, JSONObject q, JSONObject user) {
        String home = user == null ? "" : user.getString("defaultAddress");
        JSONArray list = new JSONArray();
        for (Object o : newest(b.rows(kind, "stateId", ItemFlow.STATES.get("again")[kind.equals("wish") ? 0 : 1]))) {
            JSONObject row = (JSONObject) o;
            if (action.equals("search") ? (row.getString(kind + "Name") + row.getString(kind + "Desc")).contains(String.valueOf(q.getString("key")))
                    : action.equals("getByClass") ? row.getString("loveType").equals(q.getString("loveType"))
                    : String.valueOf(row.getString("addressName")).startsWith(home)) {
                list.add(kind.equals("donation") ? donationListRow(row) : row);
            }
        }
        return list;
    }

    // a donation as the donation screen's list (DonateAdapter) reads it
    static JSONObject donationListRow(JSONObject row) {
        return ((JSONObject) row.clone()).fluentPut("name", row.get("donationName")).fluentPut("desc", row.get("donationDesc"))
                .fluentPut("pic", row.get("donationPic")).fluentPut("userName", row.get("userNickname"))
                .fluentPut("address", row.get("addressName"));
    }
}
