package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

// Backend stand-in, projects, volunteer calls and sign-ups.
class Projects implements Backend.Area {
    // what a sign-up keeps besides user and project (the official application's form)
    private static final String[] SIGNUP_FIELDS = {"signupPeople", "signupIncome", "signupDesc", "signupCal", "signupAdress", "files"};

    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            case "mvproject/projectImgList":
                return ok("indexImgList", shown(b, false, true));
            case "mvproject/getprojectlist":
                return ok("projectLIst", page(shown(b, false, false), q));
            case "mvproject/volunteerImgList":
                return ok("indexImgList", shown(b, true, true));
            case "mvproject/volunteerList":
                return ok("projectLIst", page(shown(b, true, false), q));
            case "mvproject/myPorjectList":
                return ok("projectLIst", page(newest(b.rows("projects", "userId", q.get("userId"))), q));
            case "mvproject/addPorjectList":
                JSONArray joined = new JSONArray();
                for (Object o : newest(b.rows("signups", "userId", q.get("userId")))) {
                    JSONObject project = b.find("projects", "projectId", ((JSONObject) o).get("projectId"));
                    if (project != null) {
                        joined.add(project);
                    }
                }
                return ok("projectLIst", page(joined, q));
            case "mvproject/signup":
                return signup(b, q, user);
            case "mvproject/cancelSignup":
                JSONObject signup = signupOf(b, q.get("userId"), q.get("projectId"));
                if (signup == null) {
                    return fail("1001", "未报名该项目");
                }
                b.table("signups").remove(signup);
                return ok();
            case "mvproject/deletePorject":
                JSONObject project = b.find("projects", "projectId", q.get("projectId"));
                if (project == null || !String.valueOf(project.get("userId")).equals(String.valueOf(q.get("userId")))) {
                    return fail("1001", "项目不存在");
                }
                if (project.getIntValue("stateId") != 14 && project.getIntValue("stateId") != 40) {
                    return fail("1002", "该项目不能删除");
                }
                b.table("projects").remove(project);
                b.table("signups").removeAll(b.rows("signups", "projectId", project.get("projectId")));
                return ok();
            case "mvproject/saveProject":
                if (user == null) {
                    return fail("1029", "请先登录");
                }
                if (q.getJSONArray("files") == null) {
                    return fail("1029", "请上传项目图片");
                }
                if (q.getString("endTime").compareTo(q.getString("startTime")) < 0) {
                    return fail("1029", "结束时间不能早于开始时间");
                }
                // published projects wait for review (14) before they are shown (15)
                b.add("projects", "projectId", "userId", user.get("userId"), "projectName", q.get("projectName"),
                        "projectDesc", q.get("projectDesc"), "projectNeed", q.get("projectNeed"),
                        "projcetAddress", q.get("projectAdress"), "startTime", q.get("startTime"), "endTime", q.get("endTime"),
                        "releaseTime", now("yyyy-MM-dd HH:mm:ss"), "projectPic", q.getJSONArray("files").get(0),
                        "projectPics", q.getJSONArray("files"), "projectTypeId", 2, "isTop", 0, "stateId", 14);
                return ok();
            default:
                return null;
        }
    }

    // open (15) and ended (18) projects or volunteer calls, newest first, with how many have signed up
    private static JSONArray shown(Backend b, boolean volunteer, boolean top) {
        JSONArray list = new JSONArray();
        for (Object o : newest(b.table("projects"))) {
            JSONObject row = (JSONObject) o;
            int state = row.getIntValue("stateId");
            if ((state == 15 || state == 18) && row.getBooleanValue("volunteer") == volunteer
                    && (!top || row.getIntValue("isTop") == 1)) {
                list.add(((JSONObject) row.clone()).fluentPut("projectHave",
                        b.rows("signups", "projectId", row.get("projectId")).size()));
            }
        }
        return list;
    }

    private static JSONObject signupOf(Backend b, Object userId, Object projectId) {
        for (Object o : b.rows("signups", "userId", userId)) {
            if (String.valueOf(((JSONObject) o).get("projectId")).equals(String.valueOf(projectId))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject signup(Backend b, JSONObject q, JSONObject user) {
        JSONObject project = b.find("projects", "projectId", q.get("projectId"));
        if (user == null || project == null) {
            return fail("1001", "报名失败");
        }
        if (signupOf(b, user.get("userId"), project.get("projectId")) != null) {
            return fail("1002", "您已报名该项目，请勿重复报名");
        }
        if (project.getIntValue("stateId") != 15) {
            return fail("1003", "项目已结束");
        }
        if (b.rows("signups", "projectId", project.get("projectId")).size() >= project.getIntValue("projectNeed")) {
            return fail("1004", "报名人数已满");
        }
        JSONObject row = b.add("signups", "signupId", "userId", user.get("userId"), "projectId", project.get("projectId"),
                "signupTime", now("yyyy-MM-dd HH:mm:ss"));
        for (String field : SIGNUP_FIELDS) {
            if (q.containsKey(field)) {
                row.put(field, q.get(field));
            }
        }
        return ok();
    }
}
