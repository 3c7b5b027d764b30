/*
 * Stand-in for AuthAppServer, the app's REST server (POST https://<host>/AuthAppServer/rest/<Name>
 * with JSON bodies), which can't be had. A small working server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port; test class path only. It answers
 * every endpoint the app calls from what it holds (users, sessions, SMS codes, visit logs, its
 * version settings, internet_bars.txt beside this file) and what it is sent.
 *
 * Test-facing API:
 *   new AuthServer(); start(); url() = "http://127.0.0.1:PORT"; httpServer(); stop();
 *   setVersion(major, minor, downloadUrl)   version offered by GetAPPVersion (default: the app's,
 *                                           from src/main/AndroidManifest.xml versionName)
 *   smsCode(phone)                          the six-digit code last "sent" to phone, or null
 *   registerUser(phone, name, idCard, photo) adds a user (no checks), returns its authcode
 *   openSession(authcode)                   opens a session, returns the token the app stores:
 *                                           base64(DES("sessionid|recount"))
 *   requests()                              endpoint names called so far, in order
 *   failNext(endpoint, status, msg)         the next answer of endpoint is that status (and msg)
 *
 * Crypto as the app: DES/ECB/PKCS5Padding keyed with the first 8 bytes of "1234567890ABCDEF",
 * base64 (NO_WRAP); digests are lower-case sha256 hex of UTF-8 text; requests with {token,
 * context} carry DES("sessionid|recount|sha256(context text)"), checked against the live session
 * of the context's authcode. Photos come as base64 or base64url and must decode as an image
 * (javax.imageio: PNG, JPEG, BMP, GIF); photos and QR codes go out as base64url.
 *
 * Statuses: 10 done; 02 no such user; 13 face photo unusable (login, re-registration); 21 bad
 * request or token; 22 bad ID card; 23 wrong SMS code; 24 bad phone; 29 phone already
 * registered; 30 registration photo unusable; 44 session error; 45 under 18; 51 five face logins
 * in 30 minutes already; 52 SMS code asked again within 60 s.
 * A valid ID card for tests: 11010519491231002X.
 */
package com.ixdario.stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves each POST under /AuthAppServer/rest/ by the last segment of its path. handle records that
 * name, passes the body to answer and writes back the JSON it gets, or a 404 with no body when no
 * endpoint matches; if answering throws, it sends status 21 with the exception's text. answer
 * first uses up any failure queued by failNext, then reads and updates the users, SMS codes and
 * version settings held in memory. Endpoints that carry a session token go on to session. answer
 * and the synchronized test-facing methods run one at a time on the instance's lock.
 */
public class AuthServer {

    private static final String KEY = "1234567890ABCDEF";
    private static final String DIR = "stubs/server/com/ixdario/stubs/";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final class User {
        String phone, name, num, authcode, session;
        byte[] photo;
        final List<String[]> logs = new ArrayList<>();     // {company, update}, oldest first
        final List<Long> logins = new ArrayList<>();
    }

    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> failures = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();     // by authcode
    private final Map<String, String[]> sms = new HashMap<>();         // phone -> {code, millis}
    private String major = "1", minor = "0", downloadUrl;

    public AuthServer() {
        try {
            Matcher m = Pattern.compile("versionName=\"(\\d+)\\.(\\d+)").matcher(
                    new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8));
            if (m.find()) {
                major = m.group(1);
                minor = m.group(2);
            }
        } catch (IOException e) {
            // keep 1.0
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/AuthAppServer/rest/", this::handle);
        server.start();
        if (downloadUrl == null) {
            downloadUrl = url() + "/AuthAppServer/download/authentication.apk";
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public HttpServer httpServer() {
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setVersion(String major, String minor, String downloadUrl) {
        this.major = major;
        this.minor = minor;
        this.downloadUrl = downloadUrl;
    }

    public synchronized String smsCode(String phone) {
        String[] s = sms.get(phone);
        return s == null ? null : s[0];
    }

    public synchronized String registerUser(String phone, String name, String idCard, byte[] photo) {
        User u = new User();
        u.phone = phone;
        u.name = name;
        u.num = idCard;
        u.photo = photo;
        u.authcode = hex(8);
        users.put(u.authcode, u);
        return u.authcode;
    }

    public synchronized String openSession(String authcode) {
        User u = users.get(authcode);
        u.session = String.valueOf(1000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000L);
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, (u.session + "|0").getBytes(StandardCharsets.UTF_8)));
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized void failNext(String endpoint, String status, String msg) {
        failures.put(endpoint, new String[]{status, msg});
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        requests.add(name);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        try {
            answer = answer(name, body);
        } catch (Exception e) {
            answer = reply(name, "21", String.valueOf(e));
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private synchronized JSONObject answer(String name, String body) throws Exception {
        String[] fail = failures.remove(name);
        if (fail != null) {
            return reply(name, fail[0], fail[1]);
        }
        JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        long now = System.currentTimeMillis();
        switch (name) {
            case "GetAPPVersion":
                return reply(name, "10", "成功").put("appversion",
                        new JSONObject().put("major", major).put("minor", minor)).put("downloadurl", downloadUrl);
            case "GetVerifyRegUserInfo": {
                String phone = req.optString("telephoneno");
                if (!phone.matches("1[3-9]\\d{9}")) {
                    return reply(name, "24", "手机号不合法");
                }
                User u = byPhone(phone);
                if (u == null) {
                    return reply(name, "02", "用户不存在");
                }
                return reply(name, "10", "成功").put("userinfo",
                        new JSONObject().put("name", u.name).put("num", u.num).put("authcode", u.authcode));
            }
            case "GetSMSReqFromClient": {
                String[] t = token(req);      // phone|random|sha256(phone+random)
                if (t == null || t.length != 3 || !t[2].equals(sha256(t[0] + t[1]))) {
                    return reply(name, "21", "令牌无效");
                }
                if (!t[0].matches("1[3-9]\\d{9}")) {
                    return reply(name, "24", "手机号不合法");
                }
                String[] last = sms.get(t[0]);
                if (last != null && now - Long.parseLong(last[1]) < 60000) {
                    return reply(name, "52", "请求过于频繁");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(t[0], new String[]{code, String.valueOf(now)});
                System.out.println("AuthServer: SMS to " + t[0] + ": verification code " + code);
                return reply(name, "10", "成功").put("ext", hex(4));
            }
            case "VerifySMSCodeFromClient": {
                String[] t = token(req);      // phone|random|code|sha256(phone+code+random)
                if (t == null || t.length != 4 || !t[3].equals(sha256(t[0] + t[2] + t[1]))) {
                    return reply(name, "21", "令牌无效");
                }
                String[] sent = sms.get(t[0]);
                if (sent == null || !sent[0].equals(t[2])) {
                    return reply(name, "23", "验证码无效");
                }
                return reply(name, "10", "成功");
            }
            case "AuthOfNameByUserFace": {
                String phone = req.optString("telephoneno"), userName = req.optString("username");
                String num = req.optString("num");
                if (!phone.matches("1[3-9]\\d{9}")) {
                    return reply(name, "24", "手机号不合法");
                }
                if (byPhone(phone) != null) {
                    return reply(name, "29", "手机号已经被实名过");
                }
                String bad = checkPerson(userName, num);
                if (bad != null) {
                    return reply(name, bad, bad.equals("45") ? "未满18周岁" : "身份证号码不合法");
                }
                byte[] photo = image(req.optString("userpic"));
                if (photo == null) {
                    return reply(name, "30", "照片无法识别");
                }
                User u = users.get(registerUser(phone, userName, num, photo));
                log(u, "实名注册");
                return reply(name, "10", "成功").put("token", openSession(u.authcode)).put("authcode", u.authcode);
            }
            case "LoginByUserFace": {
                User u = users.get(req.optString("authcode"));
                if (u == null) {
                    return reply(name, "02", "用户不存在");
                }
                u.logins.removeIf(t -> now - t > 30 * 60 * 1000L);
                if (u.logins.size() >= 5) {
                    return reply(name, "51", "30分钟内只允许登录5次");
                }
                if (image(req.optString("userpic")) == null) {
                    return reply(name, "13", "人脸验证失败");
                }
                u.logins.add(now);
                log(u, "人脸登录");
                return reply(name, "10", "成功").put("token", openSession(u.authcode));
            }
            case "GetRegUserInfo":
            case "GenerateQCode":
            case "GetLogList":
            case "LogOut":
            case "GetAboutInfo":
            case "ReRegeister":
            case "GetInternetBarNameList":
                return session(name, req, body, now);
            default:
                return null;
        }
    }

    /** Endpoints that carry {token, context}: the token must name the live session of the context's user. */
    private JSONObject session(String name, JSONObject req, String body, long now) throws Exception {
        JSONObject ctx = req.getJSONObject("context");
        User u = users.get(ctx.optString("authcode"));
        if (u == null) {
            return reply(name, "02", "用户不存在");
        }
        String[] t = token(req);
        if (t == null || t.length != 3 || u.session == null || !u.session.equals(t[0])
                || !t[2].equals(sha256(member(body, "context")))) {
            return reply(name, "44", "会话已失效，请重新登录");
        }
        JSONObject ok = reply(name, "10", "成功");
        switch (name) {
            case "GetRegUserInfo":
                return ok.put("userinfo", new JSONObject().put("name", u.name).put("num", u.num).put("username", u.phone)
                        .put("userpic", u.photo == null ? "null" : Base64.getUrlEncoder().encodeToString(u.photo)));
            case "GenerateQCode":
                return ok.put("qcimage", Base64.getUrlEncoder().encodeToString(
                        qr(u.authcode + "|" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)))));
            case "GetLogList": {
                int page = ctx.optInt("pagenum", 1), count = ctx.optInt("pagecount", 12);
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * count; i < Math.min(page * count, u.logs.size()); i++) {
                    String[] row = u.logs.get(u.logs.size() - 1 - i);
                    list.put(new JSONObject().put("company", row[0]).put("update", row[1]));
                }
                return ok.put("totalcount", u.logs.size()).put("loglist", list);
            }
            case "LogOut":
                u.session = null;
                return ok;
            case "GetAboutInfo":
                return ok.put("aboutinfo", "实名认证 版本 " + major + "." + minor + ";AuthAppServer 替身 " + url()
                        + ";已实名用户 " + users.size() + " 位");
            case "ReRegeister": {
                String bad = checkPerson(ctx.optString("name"), ctx.optString("num"));
                if (bad != null) {
                    return reply(name, bad, bad.equals("45") ? "未满18周岁" : "身份证号码不合法");
                }
                byte[] photo = image(req.optString("userpic"));
                if (photo == null) {
                    return reply(name, "13", "人脸验证失败");
                }
                u.name = ctx.optString("name");
                u.num = ctx.optString("num");
                u.photo = photo;
                log(u, "重新实名");
                return ok;
            }
            default: {      // GetInternetBarNameList
                List<String> lines = Files.readAllLines(Paths.get(DIR + "internet_bars.txt"), StandardCharsets.UTF_8);
                JSONArray list = new JSONArray();
                for (String line : lines.subList(1, lines.size())) {
                    if (!line.trim().isEmpty()) {
                        list.put(new JSONObject().put("company", line.trim()));
                    }
                }
                return ok.put("city", lines.get(0).trim()).put("companyList", list);
            }
        }
    }

    /** The answer with status and msg, plus the fields its caller reads before looking at the status. */
    private static JSONObject reply(String name, String status, String msg) {
        try {
            JSONObject o = new JSONObject().put("status", status).put("msg", msg);
            return name.equals("GenerateQCode") ? o.put("qcimage", "null")
                    : name.equals("GetAboutInfo") ? o.put("aboutinfo", "null") : o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** null when name and ID card pass, else 22 (bad ID card: format, birth date, check digit) or 45 (under 18). */
    private static String checkPerson(String name, String num) {
        if (name.isEmpty() || !num.matches("\\d{17}[0-9Xx]")) {
            return "22";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (num.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (Character.toUpperCase(num.charAt(17)) != "10X98765432".charAt(sum % 11)) {
            return "22";
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(num.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (Exception e) {
            return "22";
        }
        return birth.plusYears(18).isAfter(LocalDate.now()) ? "45" : null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static void log(User u, String company) {
        u.logs.add(new String[]{company, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
    }

    /** The request's token decrypted and split at '|', or null. */
    private static String[] token(JSONObject req) {
        try {
            return new String(des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(req.getString("token"))),
                    StandardCharsets.UTF_8).split("\\|");
        } catch (Exception e) {
            return null;
        }
    }

    /** Photo bytes from base64 or base64url when they decode as an image, else null. */
    private static byte[] image(String text) {
        try {
            byte[] bytes = Base64.getDecoder().decode(text.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
            return ImageIO.read(new ByteArrayInputStream(bytes)) == null ? null : bytes;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The text of the top-level member key's object value in body, as sent. */
    private static String member(String body, String key) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                if (depth == 1 && body.startsWith("\"" + key + "\":", i)) {
                    int start = body.indexOf('{', i), innerDepth = 0;
                    boolean inInnerString = false;
                    for (int j = start; j < body.length(); j++) {
                        char k = body.charAt(j);
                        if (inInnerString) {
                            if (k == '\\') {
                                j++;
                            } else if (k == '"') {
                                inInnerString = false;
                            }
                        } else if (k == '"') {
                            inInnerString = true;
                        } else if (k == '{') {
                            innerDepth++;
                        } else if (k == '}' && --innerDepth == 0) {
                            return body.substring(start, j + 1);
                        }
                    }
                }
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return "";
    }

    private static byte[] des(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
