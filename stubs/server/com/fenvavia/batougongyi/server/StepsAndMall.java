package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

// Backend stand-in, step donation, points, the points mall and addresses.
class StepsAndMall implements Backend.Area {
    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            case "mvstep/getStepImgList":
                return ok("ImgList", b.banners(30), "allSprecord", sum(b.table("stepRecords")));
            case "mvstep/stepList":
                JSONArray steps = new JSONArray();
                for (Object o : b.table("steps")) {
                    JSONObject s = (JSONObject) ((JSONObject) o).clone();
                    s.put("stepAllCount", sum(b.rows("stepRecords", "stepId", s.get("stepId"))));
                    steps.add(s);
                }
                return ok("stepList", page(steps, q));
            case "mvstep/step":
                if (user == null || b.find("steps", "stepId", q.get("stepId")) == null) {
                    return fail("1001", "捐步失败");
                }
                b.add("stepRecords", "recordId", "stepId", q.getIntValue("stepId"), "userId", user.get("userId"),
                        "steps", q.getIntValue("steps"), "stepTime", now("yyyy-MM-dd HH:mm:ss"));
                return ok();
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
            default:
                return null;
        }
    }
}
