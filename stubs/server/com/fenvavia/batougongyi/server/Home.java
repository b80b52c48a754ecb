package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

// Backend stand-in, the home tab: token, banners, user count, news and notices, search, the charity school and policy notices, the version.
class Home implements Backend.Area {
    // notice typeIds: 26 announcements (and the home banner), 27 news, 28 charity school, 29 policy notices
    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            case "token/gettoken":
                return ok("token", UUID.randomUUID().toString());
            case "mvindex/getIndexImgList":
                return ok("indexImgList", b.banners(q.getIntValue("typeId")));
            case "mvindex/getNoticeImgList":
                return ok("indexImgList", b.banners(26));
            case "mvntice/getStudentImgList":
                return ok("ImgList", b.banners(28));
            case "mvntice/getPolicyImgList":
                return ok("ImgList", b.banners(29));
            case "mvindex/usercount":
                b.db.put("pageViewCounts", b.db.getIntValue("pageViewCounts") + 1);
                return ok("usercount", b.table("users").size(), "pageViewCounts", b.db.getIntValue("pageViewCounts"));
            case "mvindex/notice":
                return ok("list", page(notices(b, q.getIntValue("typeId")), q));
            case "mvntice/studentNotice":
                return ok("list", page(notices(b, 28), q));
            case "mvntice/policyNotice":
                return ok("list", page(notices(b, 29), q));
            case "mvindex/search":
                return ok("wish", WishesAndDonations.published(b, "wish", "search", q, user),
                        "donation", WishesAndDonations.published(b, "donation", "search", q, user));
            case "mvindex/getVersion":
                String url = b.db.getJSONObject("version").getString("url");
                if (!b.files.containsKey(url)) {
                    b.files.put(url, ("btgyh " + b.db.getJSONObject("version").get("version")).getBytes(StandardCharsets.UTF_8));
                }
                return ok("version", b.db.getJSONObject("version").get("version"), "url", url);
            default:
                return null;
        }
    }

    // a type's notices as the lists read them: pinned first, then newest first
    private static JSONArray notices(Backend b, int typeId) {
        JSONArray notices = new JSONArray();
        int tops = 0;
        for (Object o : newest(b.rows("notices", "typeId", typeId))) {
            JSONObject n = (JSONObject) ((JSONObject) o).clone();
            n.put("timeFormat", n.getString("time").substring(0, 10));
            n.put("noticePiclist", "https://www.server.example" + n.getString("noticeImg"));
            notices.add(n.getBooleanValue("noticeTop") ? tops++ : notices.size(), n);
        }
        return notices;
    }
}
