package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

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
            case "mvuser/regist":
                return "<html><head><meta charset=\"utf-8\"></head><body><h3>包头公益用户注册协议</h3>"
                        + "<p>用户应如实填写注册信息，妥善保管账号和密码，遵守公益活动的有关规定。</p></body></html>";
            case "mvuser/wcRegister":
                return wcRegister(b, q);
            case "mvuser/wcComplete":
                return wcComplete(q, user);
            case "mvuser/identifyingCode":
                if (b.find("users", "phonenumber", q.getString("userPhone")) == null) {
                    return fail("1001", "该手机号未注册");
                }
                b.add("smsCodes", "codeId", "userPhone", q.getString("userPhone"),
                        "code", String.format("%06d", new Random().nextInt(1000000)), "time", now("yyyy-MM-dd HH:mm:ss"));
                return ok();
            case "mvuser/resetPassword":
                return resetPassword(b, q);
            case "mvuser/userScore":
                return user == null ? fail("1001", "用户不存在") : ok("userInfo", info(user));
            case "mvuser/updateUser":
                return updateUser(b, q, user);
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
                return ok("userInfo", info(u));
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

    // the user's row as the app reads it, without the password
    private static JSONObject info(JSONObject user) {
        JSONObject info = (JSONObject) user.clone();
        info.remove("password");
        return info;
    }

    // a WeChat user who completed the profile is logged in; a new or unfinished one is asked to complete it (1100)
    private static Object wcRegister(Backend b, JSONObject q) {
        JSONObject u = b.find("users", "openid", q.getString("openid"));
        if (u == null) {
            u = b.add("users", "userId", "account", q.getString("openid"), "password", null, "nickname", q.getString("name"),
                    "phonenumber", null, "gender", q.getString("unionGender"), "userCard", "", "userAvatar", PLACEHOLDER,
                    "defaultAddress", "", "zzMM", "", "uClass", "", "userLevel", 1, "useLevelImg", PLACEHOLDER,
                    "userDesignation", "爱心新人", "userAge", "", "userUseableIntegration", 0, "flag", "weixin",
                    "openid", q.getString("openid"), "unionId", q.getString("unionId"));
        }
        if (u.getString("userName") == null) {
            return fail("1100", "请完善个人信息").fluentPut("userId", u.get("userId"));
        }
        return ok("userInfo", info(u)).fluentPut("message", "登录成功");
    }

    private static Object wcComplete(JSONObject q, JSONObject user) {
        if (user == null) {
            return fail("1001", "用户不存在");
        }
        user.put("userName", q.getString("userName"));
        user.put("userCard", q.getString("userCard"));
        user.put("phonenumber", q.getString("tel"));
        user.put("uClass", q.getString("usclassName"));
        user.put("zzMM", q.getString("zzmmName"));
        user.put("defaultAddress", q.getString("userAdressStr"));
        return ok("userInfo", info(user)).fluentPut("message", "信息完善成功");
    }

    private static Object resetPassword(Backend b, JSONObject q) {
        JSONArray codes = b.rows("smsCodes", "userPhone", q.getString("userPhone"));
        JSONObject user = b.find("users", "phonenumber", q.getString("userPhone"));
        if (user == null || codes.isEmpty()
                || !codes.getJSONObject(codes.size() - 1).getString("code").equals(q.getString("code"))) {
            return fail("1042", "验证码错误");
        }
        user.put("password", q.getString("newPassword"));
        return ok();
    }

    // one field per request: the avatar (a multipart file), nickname, password or phone
    private static Object updateUser(Backend b, JSONObject q, JSONObject user) {
        if (user == null) {
            return fail("1001", "用户不存在");
        }
        if (q.containsKey("files")) {
            user.put("userAvatar", q.getJSONArray("files").getString(0));
            return ok("userPic", user.get("userAvatar")).fluentPut("message", "头像修改成功");
        }
        if (q.containsKey("userNickname")) {
            JSONObject other = b.find("users", "nickname", q.getString("userNickname"));
            if (other != null && other != user) {
                return fail("1036", "该昵称已被使用");
            }
            user.put("nickname", q.getString("userNickname"));
        }
        if (q.containsKey("userCal")) {
            JSONObject other = b.find("users", "phonenumber", q.getString("userCal"));
            if (other != null && other != user) {
                return fail("1037", "该手机号已被绑定");
            }
            user.put("phonenumber", q.getString("userCal"));
        }
        if (q.containsKey("userPassword")) {
            user.put("password", q.getString("userPassword"));
        }
        return ok().fluentPut("message", "修改成功");
    }
}
