/*
 * Robolectric tests of the data layer. UserRepository calls go through NetClient to a StubServer,
 * and its sealed replies must be opened with the key carried in the NetClient.SETTING system
 * property. Results are collected by Outcome callbacks and awaited with waitFor. Other tests check
 * Room's AppInfo DAO off the main thread and JsonUtils list parsing. Some tests overwrite the
 * setting; the next test's setup sets it again from a new server.
 */
package com.alviren.loh;

import static com.alviren.loh.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alviren.data.base.XBaseResponse;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.reponse.LoginReponse;
import com.alviren.data.reponse.VerifyCodeInfo;
import com.alviren.data.request.GetCodeRequest;
import com.alviren.data.request.LoginRequest;
import com.alviren.data.request.SMSVerifyCodeRequest;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.cache.JsonUtils;
import app.core.data.remote.callback.ResultCallback;
import app.data.remote.UserRepository;
import lib.net.http.NetClient;
import server.StubServer;

/** Issue 4 (with the server stand-in of issue 6): requests, sealed replies, the Room database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppDriver.ServerTest {
    /** Holds what a ResultCallback got: the result, or the failure's message. */
    private static class Outcome<T> implements ResultCallback<T> {
        T result;
        String failure;
        /**
         * Either callback sets done, so waiting on it ends on success or failure; after a failure
         * result stays null.
         */
        boolean done;

        @Override
        public void onSuccess(T value) {
            result = value;
            done = true;
        }

        @Override
        public void onError(int code, String msg) {
            failure = msg;
            done = true;
        }
    }

    @Test
    public void requestReachesTheServerAndItsSealedReplyReachesTheCallback() {
        GetCodeRequest send = new GetCodeRequest();
        send.MobilePhone = "13900000001";
        Outcome<XBaseResponse<Object>> sent = new Outcome<>();
        new UserRepository().sendSmsCode(sent, send, 2);
        assertTrue(waitFor(() -> sent.done, 5000));
        assertEquals(0, sent.result.code);
        assertEquals("验证码已发送", sent.result.msg);

        // The code the server made for this phone goes back; its typed reply comes out decrypted.
        SMSVerifyCodeRequest verify = new SMSVerifyCodeRequest();
        verify.MobilePhone = "13900000001";
        // The code is taken from the server's log, so verification succeeds.
        verify.SMSVerifyCode = server.lastSmsCode("13900000001");
        Outcome<VerifyCodeInfo> verified = new Outcome<>();
        new UserRepository().verifySmsCode(verified, verify, 2);
        assertTrue(waitFor(() -> verified.done, 5000));
        assertTrue(verified.result.Status);
    }

    @Test
    public void replySignedWithAnotherKeyReachesOnError() throws Exception {
        // A freshly generated RSA public key, Base64 of its encoded form, cannot match the
        // server's, so the reply fails to open.
        String otherKey = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        // The setting keeps the real base URL and swaps only the key, in the form baseUrl|key.
        System.setProperty(NetClient.SETTING, server.baseUrl() + "|" + otherKey);
        GetCodeRequest send = new GetCodeRequest();
        send.MobilePhone = "13900000002";
        Outcome<XBaseResponse<Object>> sent = new Outcome<>();
        new UserRepository().sendSmsCode(sent, send, 2);
        assertTrue(waitFor(() -> sent.done, 5000));
        assertNull(sent.result);
        assertTrue(sent.failure != null);
    }

    @Test
    public void appInfoWrittenThroughTheDaoIsReadBackByPackageName() throws Exception {
        AppInfo app = new AppInfo();
        app.packageName = "com.example.game";
        app.appName = "Game";
        app.versionCode = 7;
        // Room refuses the main thread.
        AppInfo read = CompletableFuture.supplyAsync(() -> {
            AppDatabase.getInstance().getAppInfoDao().insert(app);
            return AppDatabase.getInstance().getAppInfoDao().getAppByPackageName("com.example.game");
        }).get(10, TimeUnit.SECONDS);
        assertEquals("Game", read.appName);
        assertEquals(7, read.versionCode);
    }

    @Test
    public void loginReplyOfCodeZeroWithoutDataReachesOnFailure() throws Exception {
        // A server answering every call with code 0 and no data, sealed as the stand-in seals.
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        // The reply is sealed by calling StubServer's private seal method by reflection, so the
        // custom server's body opens like a real reply.
        Method seal = StubServer.class.getDeclaredMethod("seal", JsonObject.class, String.class);
        seal.setAccessible(true);
        byte[] body = ((String) seal.invoke(server, reply, "")).getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which getAddress reports afterwards.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The request body is read fully before the reply is sent.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            // Only the base URL is replaced and the key is kept, so the sealed body can still be
            // opened.
            System.setProperty(NetClient.SETTING, server.setting().replace(server.baseUrl(),
                    "http://127.0.0.1:" + http.getAddress().getPort()));
            LoginRequest login = new LoginRequest();
            login.MobilePhone = "13900000003";
            login.Password = "secret12";
            Outcome<LoginReponse> got = new Outcome<>();
            new UserRepository().login(got, login);
            assertTrue(waitFor(() -> got.done, 5000));
            // A code-0 reply without data gives no result.
            assertNull(got.result);
        } finally {
            // The server is stopped in finally, so its port is freed even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void jsonListElementsComeOutAsTheGivenClass() {
        List<GameInfo> games = JsonUtils.fromJsonList("[{\"GameID\":7,\"GameName\":\"Star\"}]", GameInfo.class);
        assertEquals("Star", games.get(0).GameName);
        // GameID is compared as a long (7L), matching the type the parse produces for that field.
        assertEquals(7L, games.get(0).GameID);
    }
}
