package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

// Backend stand-in, the home tab: token, banners, user count, news and notices, search, the charity school and policy notices, the version.
class Home implements Backend.Area {
    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            case "token/gettoken":
                return ok("token", UUID.randomUUID().toString());
            case "mvindex/getIndexImgList":
                return ok("indexImgList", b.banners(q.getIntValue("typeId")));
            case "mvindex/usercount":
                b.db.put("pageViewCounts", b.db.getIntValue("pageViewCounts") + 1);
                return ok("usercount", b.table("users").size(), "pageViewCounts", b.db.getIntValue("pageViewCounts"));
            case "mvindex/notice":
                JSONArray notices = new JSONArray();
                int tops = 0;
                for (Object o : newest(b.rows("notices", "typeId", q.getIntValue("typeId")))) {
                    JSONObject n = (JSONObject) ((JSONObject) o).clone();
                    n.put("timeFormat", n.getString("time").substring(0, 10));
                    n.put("noticePiclist", "http://www.server.example" + n.getString("noticeImg"));
                    notices.add(n.getBooleanValue("noticeTop") ? tops++ : notices.size(), n);
                }
                return ok("list", page(notices, q));
            case "mvindex/getVersion":
                return ok("version", b.db.getJSONObject("version").get("version"), "url", b.db.getJSONObject("version").get("url"));
            default:
                return null;
        }
    }
}
