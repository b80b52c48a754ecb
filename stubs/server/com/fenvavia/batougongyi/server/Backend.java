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
    private static final String[] HTTPS_HOSTS = {"localhost", "api.charity.example", "api.server.example", "service.example",
            "www.address-service.example", "www.app-backend.example", "www.app-host.example", "www.app-server.example",
            "www.charity-app.example", "www.charity-mall.example", "www.charity-platform.example", "www.charity-portal.example",
            "www.charity-server.example", "www.charity-wish.example", "www.charity.example", "www.donation-service.example",
            "www.portal.example", "www.project-server.example", "www.server.example", "www.service.example",
            "www.union-service.example", "www.volunteer-service.example", "www.wishapp.example"};
    static final String PLACEHOLDER = "/btgyh/upload/placeholder.png";
    // detail pages: query parameter -> table
    private static final String[][] DETAIL = {{"noticeId", "notices"}, {"wishId", "wish"}, {"donationId", "donation"},
            {"projectId", "projects"}, {"stepId", "steps"}, {"crowdId", "crowds"}, {"userId", "users"}};
    // each part of the app's endpoints, asked in turn; the first that knows the path answers
    private static final Area[] AREAS = {new Home(), new Accounts(), new WishesAndDonations(), new ItemFlow(), new MyItems(),
            new StepsAndMall(), new Projects(), new RaiseAndSale()};
    private static Backend backend;

    final JSONObject db;
    final Map<String, byte[]> files = new HashMap<>();
    private final PrivateKey rsaKey;

    /** One part of the endpoints: answers the paths it knows, null for the others. */
    interface Area {
        Object answer(Backend b, String path, JSONObject q, JSONObject user);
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
            return new MockResponse().setHeader("Content-Type", (reply instanceof String ? "text/html" : "application/json") + ";charset=utf-8")
                    .setBody(reply instanceof String ? (String) reply : JSON.toJSONString(reply));
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
    }

    private Object answer(String path, JSONObject q) {
        JSONObject user = find("users", "userId", q.get("userId"));
        for (Area area : AREAS) {
            Object reply = area.answer(this, path, q, user);
            if (reply != null) {
                return reply;
            }
        }
        return null;
    }

    // type "get" adds the points, "pay" spends them
    void score(JSONObject user, int score, String name, String type) {
        add("scores", "scoreId", "userId", user.get("userId"), "score", score, "scoreType", type, "scoreName", name,
                "scoreTime", now("yyyy-MM-dd HH:mm:ss"));
        user.put("userUseableIntegration", user.getIntValue("userUseableIntegration") + (type.equals("get") ? score : -score));
    }

    // a type's banner notices, with the title, lead and picture that a tapped banner hands on
    JSONArray banners(int typeId) {
        JSONArray list = new JSONArray();
        for (Object o : rows("notices", "typeId", typeId)) {
            JSONObject n = (JSONObject) o;
            if (n.getBooleanValue("banner")) {
                list.add(new JSONObject(true).fluentPut("noticeId", n.get("noticeId")).fluentPut("noticeImg", n.get("noticeImg"))
                        .fluentPut("noticeTitle", n.get("noticeTitle")).fluentPut("noticeLead", n.get("noticeLead"))
                        .fluentPut("noticePiclist", "https://www.server.example" + n.getString("noticeImg")));
            }
        }
        return list;
    }

    private String html(HttpUrl url) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (String[] detail : DETAIL) {
            JSONObject row = find(detail[1], detail[0], url.queryParameter(detail[0]));
            if (row != null) {
                for (String part : new String[]{".*(Name|Title)", ".*(Pic|Img)", ".*(Lead|Desc|Content|Story|Mesg|Text)"}) {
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

    String decrypt(String rsaBase64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsaKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(rsaBase64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return rsaBase64;
        }
    }

    JSONObject add(String name, String idKey, Object... fields) {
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

    JSONArray rows(String name, String key, Object value) {
        JSONArray list = new JSONArray();
        for (Object o : table(name)) {
            if (String.valueOf(value).equals(String.valueOf(((JSONObject) o).get(key)))) {
                list.add(o);
            }
        }
        return list;
    }

    JSONObject find(String name, String key, Object value) {
        JSONArray list = rows(name, key, value);
        return value == null || list.isEmpty() ? null : list.getJSONObject(0);
    }

    static JSONArray newest(JSONArray rows) {
        JSONArray list = new JSONArray(new ArrayList<Object>(rows));
        Collections.reverse(list);
        return list;
    }

    static int sum(JSONArray records) {
        int sum = 0;
        for (Object o : records) {
            sum += ((JSONObject) o).getIntValue("steps");
        }
        return sum;
    }

    // page 0 and 1 are both the first page; no size means all
    static JSONArray page(List<Object> rows, JSONObject q) {
        int size = q.getIntValue("size"), from = (Math.max(q.getIntValue("page"), 1) - 1) * size;
        return size == 0 ? new JSONArray(rows)
                : new JSONArray(new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static JSONObject ok(Object... fields) {
        JSONObject reply = fail("1000", "成功");
        for (int i = 0; i < fields.length; i += 2) {
            reply.put((String) fields[i], fields[i + 1]);
        }
        return reply;
    }

    static JSONObject fail(String code, String message) {
        return new JSONObject(true).fluentPut("responseCode", code).fluentPut("message", message);
    }

    private static byte[] resource(String name) throws java.io.IOException {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            return new Buffer().readFrom(in).readByteArray();
        }
    }
}
