package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONObject;

// Backend stand-in, accounts and the person centre: login, registration, WeChat login, password reset, profile, messages, honour.
class Accounts implements Backend.Area {
    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            case "mvuser/login":
                return login(b, b.decrypt(q.getString("account")), b.decrypt(q.getString("password")));
            case "mvuser/register":
                return register(b, q, user);
            case "mvuser/getUsclassList":
                return ok("usclassList", b.table("usclassList"));
            case "mvuser/getZzmmList":
                return ok("zzmmList", b.table("zzmmList"));
            case "mvusmsg/getMsg":
                return ok("msgList", page(newest(b.rows("msgs", "userId", q.get("userId"))), q));
            default:
                return null;
        }
    }

    private static Object login(Backend b, String account, String password) {
        for (Object o : b.table("users")) {
            JSONObject u = (JSONObject) o;
            if (account.equals(u.getString("account")) || account.equals(u.getString("phonenumber"))) {
                if (!password.equals(u.getString("password"))) {
                    return fail("1002", "密码错误");
                }
                if (u.getString("userName") == null) {
                    JSONObject reply = fail("1006", "该用户信息未完善");
                    reply.put("userId", u.get("userId"));
                    return reply;
                }
                JSONObject info = (JSONObject) u.clone();
                info.remove("password");
                return ok("userInfo", info);
            }
        }
        return fail("1001", "用户不存在");
    }

    private static Object register(Backend b, JSONObject q, JSONObject user) {
        if ("userInfo".equals(q.getString("type"))) {
            if (user == null) {
                return fail("1001", "用户不存在");
            }
            user.put("userName", q.getString("userName"));
            user.put("gender", q.getString("userSex"));
            user.put("userCard", q.getString("userCard"));
            user.put("uClass", q.getString("usclassName"));
            user.put("zzMM", q.getString("zzmmName"));
            user.put("defaultAddress", q.getString("userAdressStr"));
            return ok("userId", user.get("userId"));
        }
        String account = q.getString("account"), tel = q.getString("tel");
        if (b.find("users", "phonenumber", tel) != null || b.find("users", "account", account) != null) {
            return fail("1001", "该用户已注册");
        }
        JSONObject u = b.add("users", "userId", "account", account, "password", q.getString("password"),
                "nickname", account, "phonenumber", tel, "gender", "", "userCard", "", "userAvatar", PLACEHOLDER,
                "defaultAddress", "", "zzMM", "", "uClass", "", "userLevel", 1, "useLevelImg", PLACEHOLDER,
                "userDesignation", "爱心新人", "userAge", "", "userUseableIntegration", 0, "flag", q.getString("flag"));
        return ok("userId", u.get("userId"));
    }
}
