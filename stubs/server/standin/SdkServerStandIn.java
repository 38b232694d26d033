/*
 * Stands in for the SDK's passport, pay, analytics and operation servers (the hosts named by
 * base/Constant and base/operation/OperationConfig). One JDK HttpServer on 127.0.0.1 speaks the
 * SDK's wire protocol (../shared/notes/protocol.md): 64-byte request header + plain/gzip/AES body,
 * answer = Base64 of a 32-byte header + JSON. Its answers come from the requests and a little
 * in-memory state: accounts, SMS codes it "sends", sessions and tokens, phone bindings, real-name
 * records, orders (pending until a test marks them) and the event tags it received.
 * Pay actions as the client's request classes set them: channel list 0x150 (ChannelRequest),
 * order query 0x185 {AccessToken, CashOrderSerial} (OrderQueryRequest), wallet order 0x186.
 * Test-only code; not part of the app.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServerStandIn {

    /** An account as the passport server keeps it. */
    public static class Account {
        public String id, uid, name, pwd, phone, loginType, sign, cpId, realName, idNo;
        public boolean guest;
        /** A test's answer to this account's next auto-login (46/62), e.g. 95 (ban, message "tel#title#desc") or 80030. */
        public int nextLoginCode;
        public String nextLoginMessage;
    }

    /** An order; status 0 pending, 1 paid, 2 failed. */
    public static class Order {
        public String serial, coSerial, accountId;
        public int action, status;
        public JSONObject request;
    }

    private static final SecureRandom RND = new SecureRandom();
    private static KeyPair rsa;

    // settings a test may change before the SDK asks
    public volatile String realNameOpen = "0", realNameForce = "0", allowGuestPay = "1";
    public volatile long antiAddictionLimitSeconds = 3600, onlineTimeOffsetSeconds, keepAliveMillis;
    /** What the app's main-URL API (a GET to .../main_url) answers as the game's address. */
    public volatile String mainUrl = "https://game.example.com/index.html";

    private final Map<String, byte[]> sessions = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Long> tokenSince = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Integer> presetOrders = new HashMap<>();
    private final Set<String> agreements = new HashSet<>();
    private final List<JSONObject> tags = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private boolean riskNext;
    private int nextId = 100001;
    private HttpServer server;
    private ExecutorService pool;
    private byte[] png;

    public synchronized void start() throws Exception {
        if (rsa == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            rsa = g.generateKeyPair();
        }
        png = captchaPng();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::exchange);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String passportUrl() { return getBaseUrl() + "/union/game/call"; }
    public String payUrl() { return getBaseUrl() + "/cash/game/call"; }
    public String analyticsUrl() { return getBaseUrl() + "/data/game/call"; }
    public String operationUrl() { return getBaseUrl() + "/op/game/call"; }

    // ---------------------------------------------------------------- test hooks

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

    /** The event tags received by action 40, in order. */
    public List<JSONObject> tags() { return new ArrayList<>(tags); }

    /** Every request body received, each with its action under "act". */
    public List<JSONObject> received() { return new ArrayList<>(received); }

    /** The next login (72/73) is answered 80031 (risk, level 2) until a retry passes the captcha. */
    public synchronized void riskNextLogin() { riskNext = true; }

    /** 2: every session is dropped (the next encrypted request gets session error 2);
     *  18: every access token is dropped (the next request with a token gets 18). */
    public synchronized void expire(int sessionError) {
        if (sessionError == 2) sessions.clear();
        if (sessionError == 18) { tokens.clear(); tokenSince.clear(); }
    }

    /** Marks an order (by CashOrderSerial or the CP's CooperatorOrderSerial) paid or failed;
     *  an order not made yet takes the mark when it is made. */
    public synchronized void markOrder(String serial, boolean paid) {
        Order o = findOrder(serial);
        if (o != null) o.status = paid ? 1 : 2;
        else presetOrders.put(serial, paid ? 1 : 2);
    }

    public synchronized Order findOrder(String serial) {
        for (Order o : orders.values()) if (serial.equals(o.serial) || serial.equals(o.coSerial)) return o;
        return null;
    }

    public synchronized List<Order> orders() { return new ArrayList<>(orders.values()); }

    /** Adds an account; pwd as the client sends it (it encodes the typed password). */
    public synchronized Account addAccount(String name, String pwd, String phone) {
        Account a = newAccount(name, phone == null ? "username" : "tel");
        a.pwd = pwd;
        a.phone = phone;
        return a;
    }

    public synchronized Account account(String nameOrPhoneOrId) {
        for (Account a : accounts) {
            if (nameOrPhoneOrId.equals(a.name) || nameOrPhoneOrId.equals(a.phone) || nameOrPhoneOrId.equals(a.id)) return a;
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            String type = "text/plain";
            int status = 200;
            if ("GET".equals(ex.getRequestMethod())) {
                if (path.endsWith(".png")) {
                    out = png;
                    type = "image/png";
                } else if (path.endsWith("/main_url")) {
                    out = new JSONObject().put("azGameUrl", mainUrl).toString().getBytes(StandardCharsets.UTF_8);
                    type = "application/json";
                } else {
                    // the user centre, announcements, real-name and pay-jump pages: plain pages naming what they are
                    String text = (path + " " + ex.getRequestURI().getQuery()).replace("&", "&amp;").replace("<", "&lt;");
                    out = ("<html><head><meta charset=\"utf-8\"><title>" + text + "</title></head><body><h3>" + text
                            + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                }
            } else {
                out = answer(ex.getRequestBody().readAllBytes());
                if (out == null) {
                    status = 400;
                    out = new byte[0];
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    /** One protocol request in, one Base64 answer out (null: malformed, HTTP 400). */
    synchronized byte[] answer(byte[] r) throws Exception {
        if (r.length < 64) return null;
        String sid = new String(r, 0, 32, StandardCharsets.ISO_8859_1);
        int type = r[34];
        int act = (r[35] & 255) | (r[36] & 255) << 8;
        byte[] body = Arrays.copyOfRange(r, 64, r.length);
        if (body.length > 0) {
            int i = r[37];
            if (i < 0 || i > 28 || !md5hex(body).substring(i, i + 4).equalsIgnoreCase(new String(r, 38, 4, StandardCharsets.US_ASCII))) {
                return null;
            }
            if (type == 4) {
                byte[] key = sessions.get(sid);
                if (key == null) return reply(2, null);
                body = aes(Cipher.DECRYPT_MODE, key, body);
            } else if (type == 1) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
        }
        JSONObject b = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
        received.add(new JSONObject(b.toString()).put("act", act));
        JSONObject o = new JSONObject();
        int err = dispatch(act, b, o);
        if (err != 0) return reply(err, null);
        if (!o.has("ResultCode")) res(o, 0, "ok");
        return reply(0, o);
    }

    private static byte[] reply(int err, JSONObject o) throws Exception {
        byte[] p = o == null ? new byte[0] : o.toString().getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[32 + p.length];
        for (int k = 0; k < 4; k++) out[3 + k] = (byte) (err >> (8 * k));
        if (p.length > 0) {
            int i = RND.nextInt(29);
            out[7] = (byte) i;
            System.arraycopy(md5hex(p).substring(i, i + 4).getBytes(StandardCharsets.US_ASCII), 0, out, 8, 4);
            System.arraycopy(p, 0, out, 32, p.length);
        }
        return Base64.getEncoder().encode(out);
    }

    private static JSONObject res(JSONObject o, int code, String msg) throws Exception {
        return o.put("ResultCode", code).put("Result", msg);
    }

    // ---------------------------------------------------------------- actions

    private int dispatch(int act, JSONObject b, JSONObject o) throws Exception {
        Account a = tokens.get(b.optString("AccessToken", b.optString("accessToken")));
        boolean tokenSent = !b.optString("AccessToken", b.optString("accessToken")).isEmpty();
        switch (act) {
            case 1: handshake(b, o); break;
            case 0: guestConfig(b, o); break;
            case 14:
                o.put("ErrorDescList", new JSONObject().put("2", "会话已失效，请重试").put("18", "登录已失效，请重新登录")
                        .put("Default", "请求失败，请稍后重试"));
                break;
            case 40:
                JSONArray list = b.optJSONArray("TAGLIST");
                for (int i = 0; list != null && i < list.length(); i++) tags.add(list.getJSONObject(i));
                res(o, 0, "received " + (list == null ? 0 : list.length()));
                break;
            case 15:
                if (a == null) return 18;
                heartbeat(a, b, o);
                break;
            case 9:
                tokenSince.remove(b.optString("AccessToken"));
                res(o, 0, tokens.remove(b.optString("AccessToken")) != null ? "已退出" : "未登录");
                break;
            case 72: login(b, o); break;
            case 46: case 62: autoLogin(act, b, o); break;
            case 66: sendSms(b.optString("mobileNo"), o); break;
            case 73:
                if (a == null) return 18;
                bindPhone(a, b, o);
                break;
            case 75:
                if (a == null && tokenSent) return 18;
                changePhone(a != null ? a : account(b.optString("accountId")), b, o);
                break;
            case 77: password(b, o); break;
            case 52: identityVerify(b, o); break;
            case 53: realNameSubmit(b, o); break;
            case 54:
                if (a == null) return 18;
                boolean known = a.idNo != null;
                res(o, 0, "ok").put("realName", known ? a.realName : "").put("cardId", known ? mask(a.idNo) : "")
                        .put("cardType", "0").put("certificationState", known);
                break;
            case 55:
                if (a == null) return 18;
                authState(a, o);
                break;
            case 200:
                if (a == null && tokenSent) return 18;
                o.put("OperateUrl", getBaseUrl() + "/op/center?uid=" + (a == null ? "" : a.uid))
                        .put("AnnounceUrl", getBaseUrl() + "/op/announce")
                        .put("Screen_Landscape_Flag", b.optInt("Screen_Orient") == 2 ? 1 : 0).put("UnRead", 1);
                break;
            case 0x150: o.put("PaymentChannel", channels()); break;
            case 0x160: case 0x183: case 0x184: case 0x186:
                if (a == null && tokenSent) return 18;
                order(act, a, b, o);
                break;
            case 0x185:
                if (a == null && tokenSent) return 18;
                Order q = findOrder(b.optString("CashOrderSerial", b.optString("OrderSerial")));
                if (q == null) res(o, 1, "订单不存在");
                else res(o, 0, q.status == 1 ? "支付成功" : q.status == 0 ? "订单处理中" : "支付失败")
                        .put("Status", q.status).put("StatusDesc", o.getString("Result")).put("CashOrderSerial", q.serial);
                break;
            default: res(o, 1, "unknown action " + act);
        }
        return 0;
    }

    private void handshake(JSONObject b, JSONObject o) throws Exception {
        byte[] key = null;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            key = c.doFinal(unhex(b.optString("Sign")));
        } catch (Exception e) {
            key = null;
        }
        if (key == null || key.length != 16) {
            res(o, 1002, "请使用新的公钥").put("PubKey", ((RSAPublicKey) rsa.getPublic()).getModulus().toString(16));
            return;
        }
        String sid = hex(random(16));
        sessions.put(sid, key);
        res(o, 0, "ok").put("SessionId", sid).put("GuideUserToBaidu", "0").put("PayUrlState", "1")
                .put("ServerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("ConfigureVersion", new JSONObject().put("BasicConfigVer", "1").put("ErrorDescVer", "1")
                        .put("PayConfigVer", "1").put("RealNameAuthVer", "1"))
                .put("SdkConfig", new JSONObject()
                        .put("sdk_RealNameAuth", new JSONObject().put("Open", realNameOpen).put("Force", realNameForce).put("CheckWay", "1"))
                        .put("sdk_perf", new JSONObject().put("Open", "0"))
                        .put("sdk_91", new JSONObject().put("OpenLogin", "0")));
        if (keepAliveMillis > 0) o.put("KeepAliveTime", keepAliveMillis);
    }

    private void guestConfig(JSONObject b, JSONObject o) throws Exception {
        o.put("sdk_guest_config", new JSONObject().put("show_login_default", "1").put("support_guest", "1")
                .put("regist_default", "0").put("upgrade_default", "0").put("allow_guest_pay", allowGuestPay)
                .put("dont_need_notify_cp", "0").put("gray_mode", "0"));
        if ("true".equals(b.optString("isGuestFirstLogin")) && !b.optString("cpId").isEmpty()) {
            Account g = null;
            for (Account x : accounts) if (b.optString("cpId").equals(x.cpId)) g = x;
            if (g == null) {
                g = newAccount(b.optString("userName", "guest"), "guest");
                g.guest = true;
                g.cpId = b.optString("cpId");
            }
            o.put("guest_login_result", loginFields(g, new JSONObject(), false));
        }
    }

    private void heartbeat(Account a, JSONObject b, JSONObject o) throws Exception {
        long online = online(b.optString("AccessToken"));
        boolean over = online >= antiAddictionLimitSeconds;
        res(o, 0, "ok").put("OnlineTime", online)
                .put("forceRealNameDialog", over && a.idNo == null)
                .put("quitDialog", over && a.idNo != null && minor(a.idNo));
    }

    private long online(String token) {
        Long since = tokenSince.get(token);
        return (since == null ? 0 : (System.currentTimeMillis() - since) / 1000) + onlineTimeOffsetSeconds;
    }

    private boolean risky(JSONObject b, JSONObject o) throws Exception {
        if (riskNext && b.optInt("IsVerify") == 1) riskNext = false;
        if (!riskNext) return false;
        res(o, 80031, "需要安全验证").put("riskLevel", "2").put("riskVerifyimg", getBaseUrl() + "/captcha.png");
        return true;
    }

    private void login(JSONObject b, JSONObject o) throws Exception {
        if (risky(b, o)) return;
        JSONObject d = new JSONObject(b.optString("loginData", "{}"));
        Account a;
        boolean registered = false;
        if ("tel".equals(b.optString("loginType"))) {
            String phone = d.optString("mobileNo");
            if (!codeMatches(phone, d.optString("code"))) {
                res(o, 80001, "验证码错误");
                return;
            }
            smsCodes.remove(phone);
            a = account(phone);
            if (a == null) {
                a = newAccount(phone, "tel");
                a.phone = phone;
                registered = true;
            }
        } else {
            String name = d.optString("username"), pwd = d.optString("password");
            a = account(name);
            if (d.optInt("registerType") == 1) {
                if (name.isEmpty() || pwd.isEmpty()) {
                    res(o, 80002, "用户名或密码不能为空");
                    return;
                }
                if (a != null) {
                    res(o, 80003, "用户名已存在");
                    return;
                }
                a = newAccount(name, "username");
                a.pwd = pwd;
                registered = true;
            } else if (a == null || a.pwd == null || !a.pwd.equals(pwd)) {
                res(o, 80001, "用户名或密码错误");
                return;
            }
        }
        loginFields(a, o, registered);
    }

    private void autoLogin(int act, JSONObject b, JSONObject o) throws Exception {
        Account a = account(b.optString("AccountIDValue"));
        String sign = b.optString(act == 62 ? "guestAutoLoginSign" : "AutoLoginSign");
        if (a != null && a.nextLoginCode != 0) {
            res(o, a.nextLoginCode, a.nextLoginMessage);
            a.nextLoginCode = 0;
            return;
        }
        if (a == null || a.sign == null || !a.sign.equals(sign)) {
            res(o, 36005, "自动登录已失效，请重新登录");
            return;
        }
        loginFields(a, o, false);
        o.put("AntiAddictionTime", Math.max(0, antiAddictionLimitSeconds - online(o.getString("AccessToken"))));
    }

    private JSONObject loginFields(Account a, JSONObject o, boolean registered) throws Exception {
        String token = hex(random(16));
        tokens.put(token, a);
        tokenSince.put(token, System.currentTimeMillis());
        a.sign = hex(random(12));
        return res(o, 0, registered ? "注册成功" : "登录成功").put("Uid", a.uid).put("AccountID", a.id)
                .put("UserName", a.name).put("DisplayName", a.name).put("rigister", registered)
                .put("loginType", a.loginType).put("HasPhoneNum", a.phone == null ? "0" : "1")
                .put("AccessToken", token).put("IsGuest", a.guest ? "1" : "0").put("AutoLoginSign", a.sign)
                .put("HasEmail_91", "0").put("BaiduOauthID", a.uid).put("OnlineTime", online(token))
                .put("IsRealNameAuth", realNameState(a));
    }

    private void sendSms(String phone, JSONObject o) throws Exception {
        if (phone == null || !phone.matches("1\\d{10}")) {
            res(o, 80020, "手机号格式不正确");
            return;
        }
        smsCodes.put(phone, String.format("%04d", RND.nextInt(10000)));
        res(o, 0, "验证码已发送");
    }

    private boolean codeMatches(String phone, String code) {
        return phone != null && code != null && !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private void bindPhone(Account a, JSONObject b, JSONObject o) throws Exception {
        if (risky(b, o)) return;
        if (bindTo(a, b.optString("mobileNo"), b.optString("code"), o)) {
            loginFields(a, o, false);
        }
    }

    /** Binds the phone to the account when the code is right and no other account has it; else answers why not. */
    private boolean bindTo(Account a, String phone, String code, JSONObject o) throws Exception {
        Account other = account(phone);
        if (!codeMatches(phone, code)) {
            res(o, 80001, "验证码错误");
            return false;
        }
        if (other != null && other != a) {
            res(o, 80011, "该手机号已绑定其他账号");
            return false;
        }
        smsCodes.remove(phone);
        a.phone = phone;
        a.guest = false;
        return true;
    }

    private void changePhone(Account a, JSONObject b, JSONObject o) throws Exception {
        if (a == null) {
            res(o, 1, "账号不存在");
            return;
        }
        int opt = b.optInt("optType");
        String phone = b.optString("mobileNo");
        if (opt == 1) {
            sendSms(a.phone != null ? a.phone : phone, o);
        } else if (opt == 2) {
            if (codeMatches(a.phone, b.optString("smsCode"))) res(o, 0, "原手机号验证成功");
            else res(o, 80001, "验证码错误");
        } else if (opt == 3) {
            if (bindTo(a, phone, b.optString("smsCode"), o)) res(o, 0, "绑定成功");
        } else {
            res(o, 1, "optType " + opt);
        }
    }

    private void password(JSONObject b, JSONObject o) throws Exception {
        int opt = b.optInt("pwdOptType");
        if (opt == 100) {
            String phone = b.optString("userPhoneNo");
            Account a = account(phone);
            if (!codeMatches(phone, b.optString("smsCode"))) res(o, 32, "验证码错误");
            else if (a == null || !phone.equals(a.phone)) res(o, 31, "该手机号下无绑定帐号");
            else res(o, 0, "ok").put("userName", a.name);
        } else if (opt == 200) {
            Account a = account(b.optString("userName"));
            String phone = b.optString("userPhoneNo");
            if (a == null || !phone.equals(a.phone) || !smsCodes.containsKey(phone)) {
                res(o, 1, "账号与手机号不匹配");
            } else {
                smsCodes.remove(phone);
                a.pwd = b.optString("newPwd");
                res(o, 0, "密码已重置").put("userName", a.name);
            }
        } else if (opt == 300) {
            Account a = account(b.optString("accountId"));
            if (a == null || a.pwd == null || !a.pwd.equals(b.optString("oldPwd"))) {
                res(o, 80001, "原密码错误");
            } else {
                a.pwd = b.optString("newPwd");
                res(o, 0, "密码修改成功").put("userName", a.name);
            }
        } else {
            res(o, 1, "pwdOptType " + opt);
        }
    }

    private void identityVerify(JSONObject b, JSONObject o) throws Exception {
        Account a = account(b.optString("bdUid"));
        String code = b.optString("idVerifyCode");
        if (a != null && a.idNo != null && !code.isEmpty() && a.idNo.toUpperCase().endsWith(code.toUpperCase())) {
            res(o, 0, "身份验证成功");
        } else {
            res(o, 52001, "身份验证失败");
        }
    }

    private void realNameSubmit(JSONObject b, JSONObject o) throws Exception {
        Account a = account(b.optString("bdUid"));
        String name = b.optString("name"), id = b.optString("identityId");
        if (a == null) {
            res(o, 1, "账号不存在");
        } else if (name.trim().isEmpty()) {
            res(o, 53002, "请填写真实姓名");
        } else if (birth(id) == null) {
            res(o, 53001, "身份证号码不正确");
        } else {
            a.realName = name.trim();
            a.idNo = id.toUpperCase();
            authState(a, o);
            o.put("realName", a.realName).put("idCard", mask(a.idNo));
        }
    }

    private void authState(Account a, JSONObject o) throws Exception {
        String state = realNameState(a);
        boolean minor = "2".equals(state);
        res(o, 0, "ok").put("IsRealNameAuth", state).put("BaiduOauthID", a.uid)
                .put("AuthInfo", minor ? "未成年人不能充值" : "0".equals(state) ? "请先完成实名认证" : "已实名认证")
                .put("RealNameAuthUrl", getBaseUrl() + "/realname?uid=" + a.uid)
                .put("IsEnterCashier", minor ? "1" : "0")
                .put("CashierNeedAuthenticate", "0".equals(state) ? 1 : 0).put("CashierNeedAuthenticateForce", 0)
                .put("AntiAddictionTime", String.valueOf(Math.max(0, antiAddictionLimitSeconds - onlineTimeOffsetSeconds)));
    }

    private static String realNameState(Account a) {
        return a.idNo == null ? "0" : minor(a.idNo) ? "2" : "1";
    }

    private static LocalDate birth(String id) {
        try {
            return id.matches("\\d{17}[\\dXx]") ? LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean minor(String id) {
        return birth(id).plusYears(18).isAfter(LocalDate.now());
    }

    private static String mask(String id) {
        return id.substring(0, 3) + "*".repeat(id.length() - 7) + id.substring(id.length() - 4);
    }

    private JSONArray channels() throws Exception {
        // "ID" names a channel; an option carries its key under "ID" and "Key"
        return new JSONArray()
                .put(new JSONObject().put("ID", "AliPay").put("Name", "支付宝").put("ActionType", "0").put("Channel", new JSONArray()
                        .put(option("AliKuai", "支付宝", "1")).put(option("AliFast", "支付宝免密支付", "2"))))
                .put(new JSONObject().put("ID", "WeixinWallet").put("Name", "微信支付").put("ActionType", "0")
                        .put("Channel", new JSONArray().put(option("WeixinWallet", "微信支付", "3"))));
    }

    private static JSONObject option(String key, String name, String payId) throws Exception {
        return new JSONObject().put("ID", key).put("Key", key).put("Name", name).put("PayID", payId).put("PayType", payId)
                .put("AmountLimit", "1,5000").put("QueryTime", "10").put("AmountList", "6,30,68,128,328,648");
    }

    private void order(int act, Account a, JSONObject b, JSONObject o) throws Exception {
        String co = b.optString("CooperatorOrderSerial");
        Order ord = act == 0x183 ? findOrder(co) : null;
        if (ord == null) {
            ord = new Order();
            ord.serial = "BD" + System.currentTimeMillis() + RND.nextInt(1000);
            ord.coSerial = co;
            ord.accountId = a == null ? null : a.id;
            ord.action = act;
            ord.request = b;
            Integer preset = presetOrders.remove(co);
            ord.status = preset == null ? 0 : preset;
            orders.put(ord.serial, ord);
        }
        long cents = b.optLong("TotalPriceCent", b.optLong("TotalPrice"));
        String jump = getBaseUrl() + "/cash/jump?order=" + ord.serial;
        res(o, 0, "订单已创建").put("CashOrderSerial", ord.serial).put("JumpInfo", jump);
        if (act == 0x160) {
            o.put("Parameter", "out_trade_no=" + ord.serial + "&total_fee=" + cents / 100.0
                    + "&subject=" + b.optString("ProductName"));
        } else if (act == 0x184) {
            o.put("Status", a != null && agreements.contains(a.id) ? 1 : 2).put("Parameter", "out_trade_no=" + ord.serial);
        } else if (act == 0x183) {
            if (a != null) agreements.add(a.id);
            o.put("Status", ord.status == 1 ? 0 : ord.status == 0 ? 1 : 2);
        } else {
            o.put("AppId", "wx-standin").put("PartnerId", "1900000109").put("PrepayId", ord.serial)
                    .put("Package", "Sign=WXPay").put("NonceStr", hex(random(8)))
                    .put("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000)).put("Sign", hex(random(16)));
        }
    }

    // ---------------------------------------------------------------- helpers

    private Account newAccount(String name, String loginType) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.uid = "9" + a.id;
        a.name = name;
        a.loginType = loginType;
        accounts.add(a);
        return a;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return c.doFinal(data);
    }

    private static String md5hex(byte[] data) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(data));
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte x : data) sb.append(String.format("%02x", x & 255));
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    private static byte[] random(int n) {
        byte[] r = new byte[n];
        RND.nextBytes(r);
        return r;
    }

    private static byte[] captchaPng() throws Exception {
        BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int y = 0; y < 120; y += 12) {
            g.setColor(new Color(60 + y, 120, 200 - y));
            g.fillRect(0, y, 240, 12);
        }
        g.setColor(Color.WHITE);
        g.fillOval(150, 40, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
