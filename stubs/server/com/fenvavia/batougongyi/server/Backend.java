// Stand-in for the app's backend server, not the real backend: answers every host, http and https (over the JVM proxy
// settings), by the path after /btgyh/, /app/ or /api/, from an in-memory store seeded from seed.json.
package com.fenvavia.batougongyi.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.ByteString;

public class Backend extends Dispatcher {
    private static final String[] HTTPS_HOSTS = {"localhost", "www.portal.example", "www.service.example", "api.server.example"};
    private static final String PLACEHOLDER = "/btgyh/upload/placeholder.png";
    // detail pages: query parameter -> table
    private static final String[][] DETAIL = {{"noticeId", "notices"}, {"wishId", "wish"}, {"donationId", "donation"},
            {"projectId", "projects"}, {"stepId", "steps"}};
    // wish/donation actions -> {wish state, donation state}; 19/5 published, 20/6 claimed, 21/7 sent, 22/10 done, 23/9 sent back,
    // 31/32 claim closed
    private static final Map<String, int[]> STATES = new HashMap<>();
    private static final Pattern WD = Pattern.compile("mv(wish|donation)/([a-z]+)(?:Wish|Donation)(\\w*)");
    private static Backend backend;

    private final JSONObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final PrivateKey rsaKey;

    static {
        STATES.put("receive", new int[]{20, 6});
        STATES.put("start", new int[]{21, 7});
        STATES.put("end", new int[]{22, 10});
        STATES.put("giveup", new int[]{19, 5});
        STATES.put("again", new int[]{19, 5});
        STATES.put("back", new int[]{23, 9});
        STATES.put("return", new int[]{31, 32});
    }

    /** Starts the stand-in once per JVM (class loader) and points the JVM's proxy and trust store at it. */
    public static synchronized Backend start() throws Exception {
        if (backend != null) {
            return backend;
        }
        Backend b = new Backend();
        MockWebServer http = new MockWebServer();
        http.setDispatcher(b);
        http.start();

        HeldCertificate.Builder certificate = new HeldCertificate.Builder().commonName("localhost");
        for (String host : HTTPS_HOSTS) {
            certificate.addSubjectAlternativeName(host);
        }
        HeldCertificate cert = certificate.build();
        MockWebServer https = new MockWebServer();
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true);
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        https.setDispatcher(b);
        https.start();

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", cert.certificate());
        File store = File.createTempFile("backend-trust", ".p12");
        store.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(store)) {
            trust.store(out, "backend".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        backend = b;
        return b;
    }

    private Backend() throws Exception {
        db = JSON.parseObject(new String(resource("seed.json"), StandardCharsets.UTF_8), Feature.OrderedField);
        files.put(PLACEHOLDER.substring(7), resource("placeholder.png"));
        rsaKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(db.getString("rsaPrivateKey"))));
    }

    /** A table of the store (created empty when missing); tests read what the app stored here. */
    public synchronized JSONArray table(String name) {
        if (db.getJSONArray(name) == null) {
            db.put(name, new JSONArray());
        }
        return db.getJSONArray(name);
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT")) {
            return new MockResponse();
        }
        String target = request.getRequestLine().split(" ")[1];
        HttpUrl url = HttpUrl.parse(target.startsWith("/") ? "http://localhost" + target : target);
        String path = url.encodedPath().replaceFirst("^/(btgyh|app|api)/", "");
        try {
            if (files.containsKey(path)) {
                String type = URLConnection.guessContentTypeFromName(path);
                return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type)
                        .setBody(new Buffer().write(files.get(path)));
            }
            if (path.endsWith("/detail")) {
                return new MockResponse().setHeader("Content-Type", "text/html;charset=utf-8").setBody(html(url));
            }
            Object reply = answer(path, params(request));
            if (reply == null) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8")
                    .setBody(JSON.toJSONString(reply));
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
    }

    private Object answer(String path, JSONObject q) {
        JSONObject user = find("users", "userId", q.get("userId"));
        Matcher wd = WD.matcher(path);
        if (wd.matches()) {
            return wishOrDonation(wd.group(1), wd.group(2) + wd.group(3), q, user);
        }
        switch (path) {
            case "token/gettoken":
                return ok("token", UUID.randomUUID().toString());
            case "mvindex/getIndexImgList":
                return ok("indexImgList", banners(q.getIntValue("typeId")));
            case "mvindex/usercount":
                db.put("pageViewCounts", db.getIntValue("pageViewCounts") + 1);
                return ok("usercount", table("users").size(), "pageViewCounts", db.getIntValue("pageViewCounts"));
            case "mvindex/notice":
                JSONArray notices = new JSONArray();
                int tops = 0;
                for (Object o : newest(rows("notices", "typeId", q.getIntValue("typeId")))) {
                    JSONObject n = (JSONObject) ((JSONObject) o).clone();
                    n.put("timeFormat", n.getString("time").substring(0, 10));
                    n.put("noticePiclist", "http://www.server.example" + n.getString("noticeImg"));
                    notices.add(n.getBooleanValue("noticeTop") ? tops++ : notices.size(), n);
                }
                return ok("list", page(notices, q));
            case "mvindex/getVersion":
                return ok("version", db.getJSONObject("version").get("version"), "url", db.getJSONObject("version").get("url"));
            case "mvuser/login":
                return login(decrypt(q.getString("account")), decrypt(q.getString("password")));
            case "mvuser/register":
                return register(q, user);
            case "mvuser/getUsclassList":
                return ok("usclassList", table("usclassList"));
            case "mvuser/getZzmmList":
                return ok("zzmmList", table("zzmmList"));
            case "mvwish/getLoveList":
                return ok("loveList", table("loveList"));
            case "mvactivity/sigin":
                String today = now("yyyy-MM-dd");
                boolean signed = false;
                for (Object o : rows("signins", "userId", q.get("userId"))) {
                    signed |= today.equals(((JSONObject) o).getString("signDate"));
                }
                if (user != null && !signed) {
                    add("signins", "signId", "userId", user.get("userId"), "signDate", today);
                    score(user, db.getIntValue("signScore"), "每日签到", "get");
                    return ok("message", "签到成功");
                }
                return fail("1001", "今天已经签到过了");
            case "mvactivity/activity":
                JSONArray days = new JSONArray();
                String month = q.containsKey("month") ? q.getString("month") : now("yyyy-MM");
                for (Object o : rows("signins", "userId", q.get("userId"))) {
                    String date = ((JSONObject) o).getString("signDate");
                    if (date.startsWith(month)) {
                        days.add(date.substring(8));
                    }
                }
                return ok("signDays", days, "activityDays", table("activityDays"));
            case "mvproject/projectImgList":
                return ok("indexImgList", rows("projects", "isTop", 1));
            case "mvproject/getprojectlist":
                JSONArray open = new JSONArray();
                for (Object o : newest(table("projects"))) {
                    if (((JSONObject) o).getIntValue("stateId") == 15 || ((JSONObject) o).getIntValue("stateId") == 18) {
                        open.add(o);
                    }
                }
                return ok("projectLIst", page(open, q));
            case "mvproject/myPorjectList":
                return ok("projectLIst", page(newest(rows("projects", "userId", q.get("userId"))), q));
            case "mvproject/addPorjectList":
                JSONArray joined = new JSONArray();
                for (Object o : newest(rows("signups", "userId", q.get("userId")))) {
                    joined.add(find("projects", "projectId", ((JSONObject) o).get("projectId")));
                }
                return ok("projectLIst", page(joined, q));
            case "mvstep/getStepImgList":
                return ok("ImgList", banners(30), "allSprecord", sum(table("stepRecords")));
            case "mvstep/stepList":
                JSONArray steps = new JSONArray();
                for (Object o : table("steps")) {
                    JSONObject s = (JSONObject) ((JSONObject) o).clone();
                    s.put("stepAllCount", sum(rows("stepRecords", "stepId", s.get("stepId"))));
                    steps.add(s);
                }
                return ok("stepList", page(steps, q));
            case "mvstep/step":
                if (user == null || find("steps", "stepId", q.get("stepId")) == null) {
                    return fail("1001", "捐步失败");
                }
                add("stepRecords", "recordId", "stepId", q.getIntValue("stepId"), "userId", user.get("userId"),
                        "steps", q.getIntValue("steps"), "stepTime", now("yyyy-MM-dd HH:mm:ss"));
                return ok();
            case "mvstep/stepHistory":
                JSONArray history = new JSONArray();
                for (Object o : table("steps")) {
                    JSONArray mine = rows("stepRecords", "stepId", ((JSONObject) o).get("stepId"));
                    mine.retainAll(rows("stepRecords", "userId", q.get("userId")));
                    if (!mine.isEmpty()) {
                        JSONObject s = (JSONObject) ((JSONObject) o).clone();
                        s.put("stepSelfSum", sum(mine));
                        s.put("stepSelfCount", mine.size());
                        s.put("stepAllCount", sum(rows("stepRecords", "stepId", s.get("stepId"))));
                        history.add(s);
                    }
                }
                return ok("stepList", page(history, q));
            case "mvbase/getbaselist":
                return ok("baseList", table("bases"));
            case "mvcustom/getauto":
                return ok("adminPhone", db.getString("adminPhone"), "auto", table("auto"));
            case "mvusmsg/getMsg":
                return ok("msgList", page(newest(rows("msgs", "userId", q.get("userId"))), q));
            case "mvscore/scoreList":
                JSONArray scores = new JSONArray();
                for (Object o : newest(rows("scores", "userId", q.get("userId")))) {
                    if ("list".equals(q.getString("listType")) || ((JSONObject) o).getString("scoreType").equals(q.getString("listType"))) {
                        scores.add(o);
                    }
                }
                return ok("scoreList", page(scores, q));
            default:
                return null;
        }
    }

    private Object login(String account, String password) {
        for (Object o : table("users")) {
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

    private Object register(JSONObject q, JSONObject user) {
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
        if (find("users", "phonenumber", tel) != null || find("users", "account", account) != null) {
            return fail("1001", "该用户已注册");
        }
        JSONObject u = add("users", "userId", "account", account, "password", q.getString("password"),
                "nickname", account, "phonenumber", tel, "gender", "", "userCard", "", "userAvatar", PLACEHOLDER,
                "defaultAddress", "", "zzMM", "", "uClass", "", "userLevel", 1, "useLevelImg", PLACEHOLDER,
                "userDesignation", "爱心新人", "userAge", "", "userUseableIntegration", 0, "flag", q.getString("flag"));
        return ok("userId", u.get("userId"));
    }

    // kind is "wish" or "donation"; action e.g. "search", "getByClass", "receive", "start"
    private Object wishOrDonation(String kind, String action, JSONObject q, JSONObject user) {
        int k = kind.equals("wish") ? 0 : 1;
        int published = STATES.get("giveup")[k];
        JSONArray list = new JSONArray();
        if (action.equals("search") || action.equals("getByClass") || action.equals("nearby")) {
            String home = user == null ? "" : user.getString("defaultAddress").split("-")[0];
            for (Object o : newest(rows(kind, "stateId", published))) {
                JSONObject row = (JSONObject) o;
                if (action.equals("search") ? (row.getString(kind + "Name") + row.getString(kind + "Desc")).contains(q.getString("key"))
                        : action.equals("getByClass") ? row.getString("loveType").equals(q.getString("loveType"))
                        : String.valueOf(row.getString("addressName")).startsWith(home)) {
                    list.add(k == 1 && action.equals("nearby") ? donationListRow(row) : row);
                }
            }
            return ok(kind + "List", page(list, q));
        }
        JSONObject row = find(kind, kind + "Id", q.get(kind + "Id"));
        if (row == null) {
            return action.equals("delete") || STATES.containsKey(action) ? fail("1001", "记录不存在") : null;
        }
        if (action.equals("delete")) {
            table(kind).remove(row);
            return ok();
        }
        if (!STATES.containsKey(action)) {
            return null;
        }
        if (action.equals("receive")) {
            if (row.getIntValue("stateId") != published) {
                return fail("1001", "已被认领");
            }
            row.put("receiveUserId", q.get("userId"));
            row.put("way", q.getString("way"));
            add("msgs", "msgId", "userId", row.get("userId"), "msgTitle", "认领通知",
                    "msgContent", "您发布的“" + row.getString(kind + "Name") + "”已被认领", "msgTime", now("yyyy-MM-dd HH:mm:ss"));
        } else if (action.equals("giveup")) {
            row.remove("receiveUserId");
        }
        if (q.containsKey("files")) {
            row.put(action + "Pics", q.getJSONArray("files"));
        }
        row.put("stateId", STATES.get(action)[k]);
        return ok();
    }

    // a donation as the donation screen's list (DonateAdapter) reads it
    private static JSONObject donationListRow(JSONObject row) {
        return ((JSONObject) row.clone()).fluentPut("name", row.get("donationName")).fluentPut("desc", row.get("donationDesc"))
                .fluentPut("pic", row.get("donationPic")).fluentPut("userName", row.get("userNickname"))
                .fluentPut("address", row.get("addressName"));
    }

    // type "get" adds the points, "pay" spends them
    private void score(JSONObject user, int score, String name, String type) {
        add("scores", "scoreId", "userId", user.get("userId"), "score", score, "scoreType", type, "scoreName", name,
                "scoreTime", now("yyyy-MM-dd HH:mm:ss"));
        user.put("userUseableIntegration", user.getIntValue("userUseableIntegration") + (type.equals("get") ? score : -score));
    }

    private JSONArray banners(int typeId) {
        JSONArray list = new JSONArray();
        for (Object o : rows("notices", "typeId", typeId)) {
            JSONObject n = (JSONObject) o;
            if (n.getBooleanValue("banner")) {
                list.add(new JSONObject(true).fluentPut("noticeId", n.get("noticeId")).fluentPut("noticeImg", n.get("noticeImg")));
            }
        }
        return list;
    }

    private String html(HttpUrl url) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (String[] detail : DETAIL) {
            JSONObject row = find(detail[1], detail[0], url.queryParameter(detail[0]));
            if (row != null) {
                for (String part : new String[]{".*(Name|Title)", ".*(Pic|Img)", ".*(Lead|Desc|Content|Story|Mesg)"}) {
                    for (Map.Entry<String, Object> e : row.entrySet()) {
                        if (e.getKey().matches(part) && e.getValue() instanceof String) {
                            String v = (String) e.getValue();
                            page.append(part.contains("Pic") ? "<img width=\"100%\" src=\"" + v + "\">"
                                    : part.contains("Name") ? "<h3>" + v + "</h3>" : "<p>" + v + "</p>");
                        }
                    }
                }
                break;
            }
        }
        return page.append("</body></html>").toString();
    }

    // the request's fields from JSON, a urlencoded form or multipart (uploaded files go to "files" as served paths)
    private JSONObject params(RecordedRequest request) throws java.io.IOException {
        String type = String.valueOf(request.getHeader("Content-Type"));
        Buffer body = request.getBody();
        JSONObject q = new JSONObject();
        if (type.startsWith("multipart/")) {
            ByteString delimiter = ByteString.encodeUtf8("\r\n--" + type.substring(type.indexOf("boundary=") + 9));
            Buffer in = new Buffer().writeUtf8("\r\n");
            in.writeAll(body);
            in.skip(in.indexOf(delimiter) + delimiter.size());
            while (!in.readUtf8LineStrict().startsWith("--")) {
                String name = null, fileName = null;
                for (String header = in.readUtf8LineStrict(); !header.isEmpty(); header = in.readUtf8LineStrict()) {
                    Matcher m = Pattern.compile("; (file)?name=\"([^\"]*)\"").matcher(header);
                    while (m.find()) {
                        if (m.group(1) == null) {
                            name = m.group(2);
                        } else {
                            fileName = m.group(2);
                        }
                    }
                }
                byte[] data = in.readByteArray(in.indexOf(delimiter));
                in.skip(delimiter.size());
                if (fileName == null) {
                    q.put(name, new String(data, StandardCharsets.UTF_8));
                } else {
                    String stored = "upload/" + (files.size() + 1) + fileName.replaceAll("^[^.]*", "");
                    files.put(stored, data);
                    if (!q.containsKey("files")) {
                        q.put("files", new JSONArray());
                    }
                    q.getJSONArray("files").add("/btgyh/" + stored);
                }
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            HttpUrl form = HttpUrl.parse("http://localhost/?" + body.readUtf8());
            for (String name : form.queryParameterNames()) {
                q.put(name, form.queryParameter(name));
            }
        } else if (body.size() > 0) {
            q = JSON.parseObject(body.readUtf8());
        }
        return q;
    }

    private String decrypt(String rsaBase64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsaKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(rsaBase64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return rsaBase64;
        }
    }

    private JSONObject add(String name, String idKey, Object... fields) {
        int id = 0;
        for (Object o : table(name)) {
            id = Math.max(id, ((JSONObject) o).getIntValue(idKey));
        }
        JSONObject row = new JSONObject(true).fluentPut(idKey, id + 1);
        for (int i = 0; i < fields.length; i += 2) {
            row.put((String) fields[i], fields[i + 1]);
        }
        table(name).add(row);
        return row;
    }

    private JSONArray rows(String name, String key, Object value) {
        JSONArray list = new JSONArray();
        for (Object o : table(name)) {
            if (String.valueOf(value).equals(String.valueOf(((JSONObject) o).get(key)))) {
                list.add(o);
            }
        }
        return list;
    }

    private JSONObject find(String name, String key, Object value) {
        JSONArray list = rows(name, key, value);
        return value == null || list.isEmpty() ? null : list.getJSONObject(0);
    }

    private static JSONArray newest(JSONArray rows) {
        JSONArray list = new JSONArray(new ArrayList<Object>(rows));
        Collections.reverse(list);
        return list;
    }

    private static int sum(JSONArray records) {
        int sum = 0;
        for (Object o : records) {
            sum += ((JSONObject) o).getIntValue("steps");
        }
        return sum;
    }

    // page 0 and 1 are both the first page; no size means all
    private static JSONArray page(List<Object> rows, JSONObject q) {
        int size = q.getIntValue("size"), from = (Math.max(q.getIntValue("page"), 1) - 1) * size;
        return size == 0 ? new JSONArray(rows)
                : new JSONArray(new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static JSONObject ok(Object... fields) {
        JSONObject reply = fail("1000", "成功");
        for (int i = 0; i < fields.length; i += 2) {
            reply.put((String) fields[i], fields[i + 1]);
        }
        return reply;
    }

    private static JSONObject fail(String code, String message) {
        return new JSONObject(true).fluentPut("responseCode", code).fluentPut("message", message);
    }

    private static byte[] resource(String name) throws java.io.IOException {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            return new Buffer().readFrom(in).readByteArray();
        }
    }
}
