package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

// Backend stand-in, projects, volunteer calls and sign-ups.
class Projects implements Backend.Area {
    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            case "mvproject/projectImgList":
                return ok("indexImgList", b.rows("projects", "isTop", 1));
            case "mvproject/getprojectlist":
                JSONArray open = new JSONArray();
                for (Object o : newest(b.table("projects"))) {
                    if (((JSONObject) o).getIntValue("stateId") == 15 || ((JSONObject) o).getIntValue("stateId") == 18) {
                        open.add(o);
                    }
                }
                return ok("projectLIst", page(open, q));
            case "mvproject/myPorjectList":
                return ok("projectLIst", page(newest(b.rows("projects", "userId", q.get("userId"))), q));
            case "mvproject/addPorjectList":
                JSONArray joined = new JSONArray();
                for (Object o : newest(b.rows("signups", "userId", q.get("userId")))) {
                    joined.add(b.find("projects", "projectId", ((JSONObject) o).get("projectId")));
                }
                return ok("projectLIst", page(joined, q));
            default:
                return null;
        }
    }
}
