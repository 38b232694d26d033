/*
 * Checks how HttpExecutor accepts or refuses a response and how it lays out a request, against a
 * JDK HttpServer on a loopback port; the passport and analytics URLs point at that server before
 * CommonParams is initialised. Each send puts the bytes to answer in reply and runs the request on
 * its own thread; the handler stores the request body in got and writes reply back. answer builds
 * a Base64 response whose 32-byte header holds the session error at byte 3, an offset into the
 * payload's MD5 hex at byte 7, and the four hex characters found there at bytes 8 to 11. The
 * session tests share the AccountManager and CommonParams singletons, so logIn rebuilds the login
 * before each error.
 */
package com.baidu.game.publish.base.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.InvalidLoginListener;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.passport.PassportInfoRequest;
import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.TagUploadRequest;
import com.baidu.game.publish.base.utils.SharedPrefsStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** How a response is accepted or refused, and the request header the server reads; a tiny server answers crafted bytes. */
@RunWith(RobolectricTestRunner.class)
public class TransportRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it; an
     * empty array means the response carries no body.
     */
    private volatile byte[] reply = new byte[0];
    /**
     * The handler thread writes the last request body here; the header test reads it after send
     * has joined.
     */
    private volatile byte[] got;
    private final List<String> invalid = new ArrayList<>();
    /**
     * Records each reason the SDK reports when it ends a login; the context argument is ignored.
     */
    private final InvalidLoginListener listener = (c, reason) -> invalid.add(reason);

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            got = ex.getRequestBody().readAllBytes();
            // A length of -1 tells HttpServer that no body follows; otherwise the length is fixed
            // to reply's, e.g. 44 Base64 bytes for a header plus a 1-byte payload.
            ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        // Both base URLs are set before Constant.updateDefaultURL() is called, so that call runs
        // with this server's address.
        Constant.defaultPassportUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Constant.bdPlatformAnalyticsUrl = Constant.defaultPassportUrl;
        Constant.updateDefaultURL();
        // The header test later finds appId 0x0102030405 at bytes 42 to 49, low byte first.
        CommonParams.getInstance().init(ctx, 0x0102030405L, "key", AccountManager.getInstance());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String md5(byte[] b) throws Exception {
        // BigInteger drops leading zero bytes, so %032x pads the hex back to 32 lowercase
        // characters; signum 1 keeps the digest positive.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }

    /** A response: 32-byte header (session error, checksum at index 5) and the payload, Base64. */
    private static byte[] answer(int sessionError, String payload, boolean rightSum) throws Exception {
        byte[] p = payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[32 + p.length];
        out[3] = (byte) sessionError;
        out[7] = 5;
        // The sum is characters 5 to 8 of the payload's MD5 hex in upper case; "zzzz" holds no hex
        // digit, so it can match no MD5 substring, and an empty payload gets no sum at all.
        String sum = p.length == 0 ? "" : rightSum ? md5(p).substring(5, 9).toUpperCase() : "zzzz";
        System.arraycopy(sum.getBytes(StandardCharsets.US_ASCII), 0, out, 8, sum.length());
        System.arraycopy(p, 0, out, 32, p.length);
        return Base64.getEncoder().encode(out);
    }

    /** Sends PassportInfoRequest (action 14, plain), or the request given, off the main thread; returns {code, message}. */
    private Object[] send(byte[] answer, BaseRequest<?>... request) throws Exception {
        reply = answer;
        // r stays {null, null} if the callback has not run by the time join returns.
        Object[] r = new Object[2];
        BaseRequest<?> req = request.length > 0 ? request[0] : PassportInfoRequest.create(ctx);
        // The request runs off the calling thread; join waits at most 20 s, after which send
        // returns whatever r holds.
        Thread t = new Thread(() -> HttpExecutor.createInstance().execute(req, (code, msg, data) -> { r[0] = code; r[1] = msg; }));
        t.start();
        t.join(20000);
        return r;
    }

    @Test
    public void aResponseIsRefusedUnlessItsChecksumAndResultCodeHold() throws Exception {
        // The refusal text is looked up by resource name, because the SDK's R class is not
        // imported here.
        String refused = ctx.getString(ctx.getResources().getIdentifier("bdp_request_data_error", "string", ctx.getPackageName()));
        String ok = "{\"ResultCode\":\"0\",\"ErrorDescList\":{}}";
        assertEquals(0, send(answer(0, ok, true))[0]); // the checksum's case is ignored
        // A checksum that does not match the payload's MD5 gives -2 with that text, even though
        // the JSON is fine.
        assertArrayEquals(new Object[] {-2, refused}, send(answer(0, ok, false)));
        assertEquals(Integer.MIN_VALUE, send(answer(0, null, true))[0]); // a header with no payload is no success
        // Without ResultCode the response is refused with -2.
        assertEquals(-2, send(answer(0, "{\"Result\":\"ok\",\"ErrorDescList\":{}}", true))[0]);
        // A ResultCode that is not a number is refused too.
        assertEquals(-2, send(answer(0, "{\"ResultCode\":\"x\",\"ErrorDescList\":{}}", true))[0]);
        assertEquals(-2, send(answer(0, "{\"ResultCode\":0}", true))[0]); // the request's own field is missing
        // A non-zero numeric ResultCode passes through as the code, with Result as the message.
        assertArrayEquals(new Object[] {7, "busy"}, send(answer(0, "{\"ResultCode\":7,\"Result\":\"busy\"}", true)));
    }

    @Test
    public void theRequestHeaderIsLaidOutAsTheServerReadsIt() throws Exception {
        // Exactly 32 ASCII bytes, filling the session-key slot at the start of the header.
        byte[] key = "a session id of 32 bytes, really".getBytes(StandardCharsets.US_ASCII);
        CommonParams.getInstance().setSession(new SessionKeys());
        CommonParams.getInstance().getSession().setKey(key);
        // One tag with ID 101 is uploaded; the test checks only the bytes the server received, not
        // the reply.
        send(answer(0, "{\"ResultCode\":0}", true), TagUploadRequest.create(ctx, 0, new ArrayList<>(Arrays.asList(EventTag.create(101)))));
        // The header is 64 bytes, and everything after it is the body that the checksum covers.
        byte[] body = Arrays.copyOfRange(got, 64, got.length);
        assertArrayEquals(key, Arrays.copyOf(got, 32));
        assertArrayEquals(new byte[] {3, 0, 0, 40, 0}, Arrays.copyOfRange(got, 32, 37)); // version, plain, action
        int i = got[37];
        // The offset stays within 0 to 28, so the four characters from it fit inside the
        // 32-character MD5 hex.
        assertTrue(i >= 0 && i <= 28);
        // With offset 5, for example, bytes 38 to 41 must hold characters 5 to 8 of the body's MD5
        // hex.
        assertEquals(md5(body).substring(i, i + 4), new String(got, 38, 4, StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[] {5, 4, 3, 2, 1, 0, 0, 0}, Arrays.copyOfRange(got, 42, 50)); // appId, LE
        // The remaining 14 header bytes are zero.
        assertArrayEquals(new byte[14], Arrays.copyOfRange(got, 50, 64));
    }

    @Test
    public void sessionErrorsTwoAndEighteenEndTheLoginAndReachTheListener() throws Exception {
        // the server's error table, as an earlier passport-info answer left it
        try (OutputStream o = ctx.openFileOutput("bdp_error", 0)) {
            o.write("{\"2\":\"会话已失效\",\"Default\":\"请重新登录\"}".getBytes(StandardCharsets.UTF_8));
        }
        // The listener is set on the AccountManager singleton, so it stays in place for both
        // halves of this test.
        AccountManager.getInstance().setInvalidLoginListener(listener);
        logIn();
        assertArrayEquals(new Object[] {2, "会话已失效"}, send(answer(2, null, true)));
        // Two reasons arrive in this order: the session-error text, then an empty string.
        assertEquals(Arrays.asList("session invalid 2", ""), invalid);
        // Error 2 clears both the session and the login user.
        assertNull(CommonParams.getInstance().getSession());
        assertNull(AccountManager.getInstance().getLoginUser());

        // Emptied so that the second half sees only the reasons from error 18.
        invalid.clear();
        logIn();
        assertArrayEquals(new Object[] {18, "请重新登录"}, send(answer(18, null, true)));
        assertEquals(Arrays.asList("accesstoken invalid 18", ""), invalid);
        assertNull(AccountManager.getInstance().getLoginUser());
        assertNotNull(CommonParams.getInstance().getSession()); // the session stays; the saved auto-login goes
        assertEquals("", SharedPrefsStore.getInstance(ctx).getString("nativeAutoLogin"));
    }

    /**
     * Builds a fresh session and a logged-in user with an auto-login token, and saves that
     * auto-login so error 18 can be seen to clear it.
     */
    private void logIn() {
        CommonParams.getInstance().setSession(new SessionKeys());
        LoginUser u = new LoginUser();
        u.setCpUid("cp1");
        u.setAccessToken("t1");
        u.setAutoLoginToken(new AutoLoginToken());
        AccountManager.getInstance().setLoginUser(ctx, u);
        u.saveAutoLogin(ctx);
    }
}
