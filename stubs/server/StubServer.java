// Stand-in for the app's remote server (api.service.example, update.service.example, news.example,
// app.example), which cannot be had here. A small HTTP server on this machine only (JDK
// com.sun.net.httpserver + Gson), doing the real work from its own state and the data file
// stubs/server/data.json: accounts, SMS codes (written to System.out instead of sent), sessions,
// VIP state, heartbeat, home data, ranks, news, version check, usage reports, free game accounts,
// game files (APK / XAPK with Range support), PNG placeholders and HTML pages.
// Every API reply is sealed as the app opens it: {Data, R, Sign} with Data the XBaseResponse JSON
// DES/CBC/PKCS5 encrypted (key = IV = first 8 bytes of R, Base64) and Sign a Base64 SHA1withRSA
// signature over the JSON text (+ the ToolKey for the update check), made with this stand-in's own
// RSA pair. The app is pointed at it by the system property hw.server = setting().
// Start: java -cp <classpath> server.StubServer [port] [data.json]
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StubServer {
    private static final long SMS_VALID_MS = 10 * 60 * 1000L;
    /** A token unused (no heartbeat, refresh or call) for this long has expired. */
    private static final long SESSION_IDLE_MS = 7 * 24 * 3600 * 1000L;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final KeyPair keys;
    private HttpServer http;
    private ExecutorService executor;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final Map<String, Integer> downloads = new HashMap<>();
    private final Map<String, byte[]> fileCache = new HashMap<>();
    private final List<String> fileRequests = new ArrayList<>();
    private volatile int fileChunkDelayMs;
    private long nextUid = 10001;

    private static class Account {
        long uid;
        String phone;
        String password;
        long vipUntil;
        JsonObject freeAccount;
    }

    private static class Session {
        String token;
        String phone;
        String key;
        boolean replaced;
        long lastSeen;
    }

    private static class Sms {
        String code;
        long expires;
    }

    /** A downloadable package made from the data file. */
    private static class FileSpec {
        String pkg;
        String name;
        int versionCode;
        String versionName;
        boolean xapk;
        int payload;

        String fileName() {
            return pkg + "-" + versionCode + (xapk ? ".xapk" : ".apk");
        }

        String obbName() {
            return "main." + versionCode + "." + pkg + ".obb";
        }
    }

    /** Loads the data file named by -Dhw.server.data, else stubs/server/data.json, else the class path. */
    public StubServer() throws IOException {
        this(defaultData());
    }

    public StubServer(File dataFile) throws IOException {
        this(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    private StubServer(String dataJson) {
        this.data = JsonParser.parseString(dataJson).getAsJsonObject();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            this.keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String defaultData() throws IOException {
        String named = System.getProperty("hw.server.data");
        File file = new File(named != null ? named : "stubs/server/data.json");
        if (file.isFile()) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/server/data.json")) {
            if (in == null) {
                throw new IOException("data file not found: " + file.getAbsolutePath());
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- life cycle

    /** Binds 127.0.0.1 on the port (0 = a free one) and starts serving. */
    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        log("listening on " + baseUrl());
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The value of the app's system property hw.server: base URL | Base64 X.509 public key. */
    public String setting() {
        return baseUrl() + "|" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StubServer server = args.length > 1 ? new StubServer(new File(args[1])) : new StubServer();
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("hw.server=" + server.setting());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- hooks for tests

    /** Makes the account VIP until the given time (ms since epoch); 0 ends it. Only tests call this. */
    public synchronized void setVip(String phone, long expiresMillis) {
        Account account = accounts.get(phone);
        if (account == null) {
            throw new IllegalArgumentException("no account " + phone);
        }
        account.vipUntil = expiresMillis;
    }

    /** The last SMS code made for the phone (the one written to the log), or null. */
    public synchronized String lastSmsCode(String phone) {
        Sms reg = smsCodes.get("reg:" + phone);
        Sms pwd = smsCodes.get("pwd:" + phone);
        Sms last = reg == null ? pwd : pwd == null ? reg : (reg.expires >= pwd.expires ? reg : pwd);
        return last == null ? null : last.code;
    }

    /** The JSON bodies of every Position/Index report received, in order. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** Slows file downloads: the pause between the 16 KB chunks sent, none after the last (0, the default, none). Only tests call this. */
    public void setFileChunkDelay(int millis) {
        fileChunkDelayMs = millis;
    }

    /** Every GET of a file, in order: its name, then its Range header when it had one. */
    public synchronized List<String> fileRequests() {
        return new ArrayList<>(fileRequests);
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : baseUrl();
            byte[] body = readAll(ex.getRequestBody());
            if (lower.startsWith("/api/")) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                String name = lower.substring(5);
                JsonObject reply;
                synchronized (this) {
                    reply = api(name, req, base);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String suffix = name.equals("versionupdate/index") ? str(req, "ToolKey") : "";
                send(ex, 200, "application/json; charset=utf-8", seal(reply, suffix).getBytes(StandardCharsets.UTF_8));
            } else if (lower.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
            } else if (lower.startsWith("/img/") && lower.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else if (lower.startsWith("/page/")) {
                page(ex, lower.substring(6));
            } else if (lower.equals("/app/agreement/privacyagreement")) {
                page(ex, "privacy");
            } else if (lower.equals("/app/appdisclaimer")) {
                page(ex, "disclaimer");
            } else if (lower.startsWith("/news/newsdetail")) {
                newsPage(ex, query(ex.getRequestURI(), "newsID"));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error " + ex.getRequestURI() + ": " + e);
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String name, JsonObject req, String base) {
        switch (name) {
            case "user/sendregistersmsverifycode":
                return sendCode(req, true);
            case "user/sendfindpwdsmsverifycode":
                return sendCode(req, false);
            case "user/verifyregistersmsverifycode":
                return verifyCode(req, true);
            case "user/verifyfindpwdsmsverifycode":
                return verifyCode(req, false);
            case "user/register":
                return register(req, base);
            case "user/changepwd":
                return changePassword(req);
            case "user/login":
                return login(req, base);
            case "user/userrefreshinfo":
                return refresh(req);
            case "game/datainitv2":
                return home(req, base);
            case "gamerank/index":
                return rank();
            case "gamenews/index":
                return news(base);
            case "versionupdate/index":
                return version(req, base);
            case "engineheartbeat/index":
                return heartBeat(req);
            case "position/index":
                reports.add(gson.toJson(req));
                return reply(0, "ok", null);
            case "fistaccount/receive":
                return receiveAccount(req);
            case "fistaccount/search":
                return searchAccount(req);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject sendCode(JsonObject req, boolean register) {
        String phone = str(req, "MobilePhone");
        if (!phone.matches("1\\d{10}")) {
            return reply(1, "请输入正确的手机号", null);
        }
        if (register && accounts.containsKey(phone)) {
            return reply(1, "该手机号已注册", null);
        }
        if (!register && !accounts.containsKey(phone)) {
            return reply(1, "该手机号未注册", null);
        }
        Sms sms = new Sms();
        sms.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sms.expires = System.currentTimeMillis() + SMS_VALID_MS;
        smsCodes.put((register ? "reg:" : "pwd:") + phone, sms);
        log("SMS to " + phone + " (" + (register ? "register" : "find password") + "): " + sms.code);
        return reply(0, "验证码已发送", null);
    }

    /** Null when the code is right, else the error reply. */
    private JsonObject checkCode(String key, String code) {
        Sms sms = smsCodes.get(key);
        if (sms == null || sms.expires < System.currentTimeMillis()) {
            return reply(1, "验证码已失效，请重新获取", null);
        }
        if (!sms.code.equals(code)) {
            return reply(1, "验证码错误", null);
        }
        return null;
    }

    private JsonObject verifyCode(JsonObject req, boolean register) {
        String phone = str(req, "MobilePhone");
        JsonObject error = checkCode((register ? "reg:" : "pwd:") + phone, str(req, "SMSVerifyCode"));
        if (error != null) {
            return error;
        }
        JsonObject info = new JsonObject();
        info.addProperty("Status", true);
        return reply(0, "验证成功", info);
    }

    private JsonObject register(JsonObject req, String base) {
        String phone = str(req, "MobilePhone");
        if (accounts.containsKey(phone)) {
            return reply(1, "该手机号已注册", null);
        }
        JsonObject error = checkCode("reg:" + phone, str(req, "SMSVerifyCode"));
        if (error != null) {
            return error;
        }
        if (str(req, "Password").isEmpty()) {
            return reply(1, "密码不能为空", null);
        }
        Account account = new Account();
        account.uid = nextUid++;
        account.phone = phone;
        account.password = str(req, "Password");
        accounts.put(phone, account);
        smsCodes.remove("reg:" + phone);
        log("registered " + phone + " as " + account.uid);
        return reply(0, "注册成功", null);
    }

    private JsonObject changePassword(JsonObject req) {
        String phone = str(req, "MobilePhone");
        Account account = accounts.get(phone);
        if (account == null) {
            return reply(1, "该手机号未注册", null);
        }
        JsonObject error = checkCode("pwd:" + phone, str(req, "SMSVerifyCode"));
        if (error != null) {
            return error;
        }
        if (str(req, "Password").isEmpty()) {
            return reply(1, "密码不能为空", null);
        }
        account.password = str(req, "Password");
        smsCodes.remove("pwd:" + phone);
        return reply(0, "密码修改成功", null);
    }

    private JsonObject login(JsonObject req, String base) {
        Account account = accounts.get(str(req, "MobilePhone"));
        if (account == null) {
            return reply(1, "该账号不存在", null);
        }
        if (!account.password.equalsIgnoreCase(str(req, "Password"))) {
            return reply(1, "密码错误", null);
        }
        for (Session old : sessions.values()) {
            if (old.phone.equals(account.phone)) {
                old.replaced = true; // another login of the same account
            }
        }
        Session session = new Session();
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.phone = account.phone;
        session.key = randomText(16);
        session.lastSeen = System.currentTimeMillis();
        sessions.put(session.token, session);

        JsonObject user = new JsonObject();
        user.addProperty("UID", account.uid);
        user.addProperty("UName", "用户" + account.phone.substring(account.phone.length() - 4));
        user.addProperty("UAvatar", base + "/img/avatar/" + account.uid + ".png");
        JsonObject login = new JsonObject();
        login.addProperty("R", 0);
        login.addProperty("DataTransmissionKey", session.key);
        login.add("UserInfo", user);
        login.add("VipInfo", vipInfo(account));
        login.addProperty("FistAccountIsReceive", account.freeAccount != null);
        login.addProperty("Token", session.token);
        login.addProperty("EnginHeartBeatIntervalSecond", data.get("heartBeatSeconds").getAsLong());
        return reply(0, "登录成功", login);
    }

    private Session session(JsonObject req) {
        Session session = sessions.get(str(req, "Token"));
        long now = System.currentTimeMillis();
        if (session != null && now - session.lastSeen > SESSION_IDLE_MS) {
            sessions.remove(session.token);
            return null;
        }
        if (session != null) {
            session.lastSeen = now;
        }
        return session;
    }

    private JsonObject refresh(JsonObject req) {
        Session session = session(req);
        if (session == null) {
            return reply(401, "登录已失效，请重新登录", null);
        }
        JsonObject info = new JsonObject();
        info.addProperty("Token", session.token);
        info.add("VipInfo", vipInfo(accounts.get(session.phone)));
        return reply(0, "ok", info);
    }

    private JsonObject heartBeat(JsonObject req) {
        Session session = session(req);
        if (session == null) {
            return reply(401, "登录已失效，请重新登录", null);
        }
        JsonObject info = new JsonObject();
        info.addProperty("IsOtherDeviceUse", session.replaced ? 1 : 0);
        info.addProperty("Token", session.token);
        info.add("VipInfo", vipInfo(accounts.get(session.phone)));
        return reply(0, "ok", info);
    }

    private JsonObject vipInfo(Account account) {
        long now = System.currentTimeMillis();
        boolean vip = account.vipUntil > now;
        JsonObject info = new JsonObject();
        info.addProperty("VIPExpireTime", vip ? account.vipUntil / 1000 : 0);
        info.addProperty("VIPExpireTimeSecond", vip ? (account.vipUntil - now) / 1000 : 0);
        return info;
    }

    private JsonObject receiveAccount(JsonObject req) {
        Session session = session(req);
        if (session == null) {
            return reply(401, "请先登录", null);
        }
        Account account = accounts.get(session.phone);
        if (account.freeAccount == null) {
            for (JsonElement e : data.getAsJsonArray("freeAccounts")) {
                boolean taken = false;
                for (Account other : accounts.values()) {
                    taken |= e.equals(other.freeAccount);
                }
                if (!taken) {
                    account.freeAccount = e.getAsJsonObject();
                    break;
                }
            }
            if (account.freeAccount == null) {
                return reply(500, "免费账号已领完", null);
            }
        }
        return reply(0, "领取成功", account.freeAccount.deepCopy());
    }

    private JsonObject searchAccount(JsonObject req) {
        if (session(req) == null) {
            return reply(401, "请先登录", null);
        }
        Account account = accounts.get(str(req, "MobilePhone"));
        JsonObject found = account == null || account.freeAccount == null ? null : account.freeAccount.deepCopy();
        return reply(0, "ok", found);
    }

    // ---------------------------------------------------------------- home, ranks, news, version

    private JsonObject home(JsonObject req, String base) {
        String appPackage = data.getAsJsonObject("appVersion").get("PackageName").getAsString();
        if (!appPackage.equals(str(req, "PackageName"))) {
            return reply(1, "未知的应用", null);
        }
        JsonObject info = new JsonObject();
        JsonArray all = new JsonArray();
        JsonArray onHome = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject game = gameInfo(e.getAsJsonObject(), base);
            all.add(game);
            if (bool(e.getAsJsonObject(), "OnHome")) {
                onHome.add(game);
            }
        }
        info.add("GameList", onHome);
        info.add("AllGameList", all);
        info.add("YLGameAreaList", areas(null, null));

        JsonObject accelerator = new JsonObject();
        accelerator.addProperty("GameAcceleratorBoxTitle", data.get("acceleratorBoxTitle").getAsString());
        JsonArray accelerators = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("accelerators")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            String pkg = a.get("GameAcceleratorPackageName").getAsString();
            a.addProperty("GameAcceleratorIconUrl", base + "/img/icon/" + pkg + ".png");
            a.addProperty("GameAcceleratorDownUrl", base + "/files/" + fileSpecs().get(pkg).fileName());
            a.remove("VersionCode");
            accelerators.add(a);
        }
        accelerator.add("GameAcceleratorList", accelerators);
        info.add("GameAccelerator", accelerator);

        JsonObject google = new JsonObject();
        for (Map.Entry<String, JsonElement> piece : data.getAsJsonObject("googlePieces").entrySet()) {
            String pkg = piece.getValue().getAsString();
            google.addProperty(piece.getKey(), base + "/files/" + fileSpecs().get(pkg).fileName());
            google.addProperty(piece.getKey() + "PackageName", pkg);
        }
        info.add("GoogleThreePiece", google);

        JsonArray nav = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("bottomNav")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            String icon = n.remove("icon").getAsString();
            n.addProperty("BottomsNavigationBarIconUrl", base + "/img/nav/" + icon + ".png");
            n.addProperty("SelectBottomsNavigationBarIconUrl", base + "/img/nav/" + icon + "_selected.png");
            nav.add(n);
        }
        info.add("BottomsNavigationBarList", nav);

        info.add("HomePageSlideList", withImages("slides", base, "HomePageSlideImageUrl", "slide"));
        info.add("GuideTheTutorialList", withImages("guides", base, "GuideTheTutorialIconUrl", "guide"));
        info.add("SearchAdvertList", withImages("searchAdverts", base, "AdvertImageUrl", "advert"));
        info.add("KeyWordList", data.getAsJsonArray("keyWords").deepCopy());
        info.add("FAQ", withBase(data.getAsJsonObject("faq"), base));
        info.add("FistAccountReceive", data.getAsJsonObject("firstAccountReceive").deepCopy());
        JsonArray domains = new JsonArray();
        domains.add(URI.create(base).getHost());
        info.add("DomainWhiteList", domains);
        info.add("RecommendAppList", withImages("recommendApps", base, "RecommendAppIconUrl", "recommend"));
        return reply(0, "ok", info);
    }

    private JsonObject gameInfo(JsonObject source, String base) {
        JsonObject game = source.deepCopy();
        for (String key : Arrays.asList("FileType", "PayloadBytes", "Downloads", "OnHome", "AreaIds", "Screenshots")) {
            game.remove(key);
        }
        String pkg = str(source, "GamePackageName");
        FileSpec spec = fileSpecs().get(pkg);
        String url = base + "/files/" + spec.fileName();
        game.addProperty("GameIcon", base + "/img/icon/" + pkg + ".png");
        game.addProperty("GameTopFileUrl", base + "/img/top/" + pkg + ".png");
        game.addProperty("GameDownloadUrl", url);
        game.addProperty("GameUpdateDownloadUrl", url);
        String size = sizeText(file(spec).length);
        game.addProperty("GamePackageSize", size);
        game.addProperty("GameUpdatePackageSize", size);
        game.addProperty("GameFullUpdateUnderInternalVersion", spec.versionCode);
        game.addProperty("GameResPackageFileName", spec.xapk ? "/sdcard/Android/obb/" + pkg + "/" + spec.obbName() : "");
        game.addProperty("GameNewsUrl", base + "/page/guide");
        JsonArray shots = new JsonArray();
        for (int i = 1; i <= source.get("Screenshots").getAsInt(); i++) {
            shots.add(base + "/img/shot/" + pkg + "-" + i + ".png");
        }
        game.add("Screenshot", shots);
        game.add("AreaList", areas(source.getAsJsonArray("AreaIds"), pkg));
        JsonArray menu = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("GameMenuName", "游戏攻略");
        item.addProperty("LinkUrl", base + "/page/guide");
        item.addProperty("JumpType", 1);
        menu.add(item);
        game.add("Menu", menu);
        return game;
    }

    /** The areas of a game (ids, each carrying the game's package); without ids, the accelerated (isYl) areas. */
    private JsonArray areas(JsonArray ids, String pkg) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("areas")) {
            JsonObject area = e.getAsJsonObject();
            if (ids == null ? bool(area, "isYl") : ids.contains(area.get("AreaId"))) {
                JsonObject copy = area.deepCopy();
                if (pkg != null) {
                    copy.addProperty("packageName", pkg);
                }
                out.add(copy);
            }
        }
        return out;
    }

    /** Rank groups computed from the games: downloads served (plus the data file's count), score, newest. */
    private JsonObject rank() {
        JsonArray groups = new JsonArray();
        for (JsonElement g : data.getAsJsonArray("rankGroups")) {
            String sort = g.getAsJsonObject().get("sort").getAsString();
            List<JsonObject> games = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("games")) {
                games.add(e.getAsJsonObject());
            }
            Comparator<JsonObject> order;
            if (sort.equals("downloads")) {
                order = Comparator.comparingInt(this::downloadCount);
            } else if (sort.equals("score")) {
                order = Comparator.comparingDouble(o -> o.get("Score").getAsDouble());
            } else {
                order = Comparator.comparingLong(o -> o.get("GameID").getAsLong());
            }
            games.sort(order.reversed());
            JsonArray ids = new JsonArray();
            for (JsonObject game : games) {
                ids.add(game.get("GameID").getAsLong());
            }
            JsonObject group = new JsonObject();
            group.addProperty("RankGroupName", g.getAsJsonObject().get("RankGroupName").getAsString());
            group.add("GameIds", ids);
            groups.add(group);
        }
        JsonObject info = new JsonObject();
        info.add("RankList", groups);
        return reply(0, "ok", info);
    }

    private int downloadCount(JsonObject game) {
        return game.get("Downloads").getAsInt() + downloads.getOrDefault(str(game, "GamePackageName"), 0);
    }

    private JsonObject news(String base) {
        JsonObject info = new JsonObject();
        info.add("NewsNavigationBarList", withImages("newsNav", base, "NewsNavigationBarIconUrl", "newsnav"));
        JsonArray slides = new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.remove("Body");
            long id = item.get("NewsID").getAsLong();
            item.addProperty("ImageUrl", base + "/img/news/" + id + ".png");
            if (item.has("SpecialRecommendName")) {
                item.addProperty("SpecialRecommendImageUrl", base + "/img/topic/" + id + ".png");
            }
            list.add(item);
            JsonObject slide = new JsonObject();
            slide.addProperty("NewsPageSlideImageUrl", base + "/img/news/" + id + ".png");
            slide.addProperty("NewsPageSlideJumpType", 1);
            slide.addProperty("NewsPageSlideUrl", base + "/News/NewsDetail/index?newsID=" + id);
            slides.add(slide);
        }
        info.add("NewsPageSlideList", slides);
        info.add("NewsList", list);
        return reply(0, "ok", info);
    }

    /** A newer version than the request's ApkVersion answers its details in Apk; otherwise Apk is absent. */
    private JsonObject version(JsonObject req, String base) {
        JsonObject app = data.getAsJsonObject("appVersion");
        JsonObject result = new JsonObject();
        int current = req.has("ApkVersion") ? req.get("ApkVersion").getAsInt() : 0;
        if (app.get("VersionCode").getAsInt() > current) {
            FileSpec spec = fileSpecs().get(app.get("PackageName").getAsString());
            JsonObject apk = new JsonObject();
            apk.addProperty("Version", "v" + spec.versionName);
            apk.addProperty("VersionNum", spec.versionName);
            apk.addProperty("VersionCode", spec.versionCode);
            apk.addProperty("UpdateContent", app.get("UpdateContent").getAsString());
            apk.addProperty("UpdateType", app.get("UpdateType").getAsInt());
            apk.addProperty("FileSize", file(spec).length);
            apk.addProperty("InstallUrl", base + "/files/" + spec.fileName());
            result.add("Apk", apk);
        }
        return reply(0, "ok", result);
    }

    // ---------------------------------------------------------------- sealing

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    /** {Data, R, Sign}: the reply's JSON (non-ASCII escaped, so any charset reads the same bytes). */
    private String seal(JsonObject reply, String suffix) throws Exception {
        String text = ascii(gson.toJson(reply));
        String r = randomText(16);
        byte[] key = Arrays.copyOf(r.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update((text + suffix).getBytes(StandardCharsets.UTF_8));
        JsonObject sealed = new JsonObject();
        sealed.addProperty("Data", Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
        sealed.addProperty("R", r);
        sealed.addProperty("Sign", Base64.getEncoder().encodeToString(signature.sign()));
        return gson.toJson(sealed);
    }

    private static String ascii(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c < 0x80) {
                out.append(c);
            } else {
                out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    private String randomText(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(chars.charAt(random.nextInt(chars.length())));
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- files

    /** Every package the data file names: games, accelerators, Google pieces and the app itself. */
    private Map<String, FileSpec> fileSpecs() {
        Map<String, FileSpec> specs = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            specs.put(str(g, "GamePackageName"), spec(str(g, "GamePackageName"), str(g, "GameName"),
                    Integer.parseInt(str(g, "GameFullUpdateUnderVersion")), str(g, "GamePackageVersion"),
                    "xapk".equals(str(g, "FileType")), g.get("PayloadBytes").getAsInt()));
        }
        for (JsonElement e : data.getAsJsonArray("accelerators")) {
            JsonObject a = e.getAsJsonObject();
            specs.put(str(a, "GameAcceleratorPackageName"), spec(str(a, "GameAcceleratorPackageName"),
                    str(a, "GameAcceleratorLongTitle"), a.get("VersionCode").getAsInt(),
                    str(a, "GameAcceleratorPackageVersion"), false, 65536));
        }
        for (Map.Entry<String, JsonElement> piece : data.getAsJsonObject("googlePieces").entrySet()) {
            String pkg = piece.getValue().getAsString();
            specs.put(pkg, spec(pkg, piece.getKey(), 1, "1.0", false, 65536));
        }
        JsonObject app = data.getAsJsonObject("appVersion");
        specs.put(str(app, "PackageName"), spec(str(app, "PackageName"), "app", app.get("VersionCode").getAsInt(),
                str(app, "VersionName"), false, 131072));
        return specs;
    }

    private static FileSpec spec(String pkg, String name, int versionCode, String versionName, boolean xapk, int payload) {
        FileSpec spec = new FileSpec();
        spec.pkg = pkg;
        spec.name = name;
        spec.versionCode = versionCode;
        spec.versionName = versionName;
        spec.xapk = xapk;
        spec.payload = payload;
        return spec;
    }

    private synchronized byte[] file(FileSpec spec) {
        byte[] bytes = fileCache.get(spec.fileName());
        if (bytes == null) {
            try {
                bytes = spec.xapk ? xapk(spec) : apk(spec, spec.payload);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            fileCache.put(spec.fileName(), bytes);
        }
        return bytes;
    }

    private static byte[] noise(String seed, int size) {
        byte[] bytes = new byte[size];
        new Random(seed.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private static void entry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    /** A small APK-shaped zip: manifest, a dex header, a payload asset and a JAR manifest. */
    private static byte[] apk(FileSpec spec, int payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + spec.pkg
                    + "\" android:versionCode=\"" + spec.versionCode + "\" android:versionName=\"" + spec.versionName + "\">\n"
                    + "    <application android:label=\"" + spec.name + "\"/>\n</manifest>\n";
            entry(zip, "AndroidManifest.xml", manifest.getBytes(StandardCharsets.UTF_8));
            byte[] dex = new byte[112];
            System.arraycopy("dex\n035\0".getBytes(StandardCharsets.ISO_8859_1), 0, dex, 0, 8);
            entry(zip, "classes.dex", dex);
            entry(zip, "assets/payload.bin", noise(spec.pkg, payload));
            entry(zip, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\nCreated-By: StubServer\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** An XAPK: manifest.json, the base APK and the OBB under Android/obb/<package>/. */
    private static byte[] xapk(FileSpec spec) throws IOException {
        String obbPath = "Android/obb/" + spec.pkg + "/" + spec.obbName();
        JsonObject manifest = new JsonObject();
        manifest.addProperty("xapk_version", 2);
        manifest.addProperty("package_name", spec.pkg);
        manifest.addProperty("name", spec.name);
        manifest.addProperty("version_code", String.valueOf(spec.versionCode));
        manifest.addProperty("version_name", spec.versionName);
        manifest.addProperty("min_sdk_version", "21");
        manifest.addProperty("target_sdk_version", "28");
        JsonArray splits = new JsonArray();
        JsonObject base = new JsonObject();
        base.addProperty("file", spec.pkg + ".apk");
        base.addProperty("id", "base");
        splits.add(base);
        manifest.add("split_apks", splits);
        JsonArray expansions = new JsonArray();
        JsonObject obb = new JsonObject();
        obb.addProperty("file", obbPath);
        obb.addProperty("install_location", "EXTERNAL_STORAGE");
        obb.addProperty("install_path", obbPath);
        expansions.add(obb);
        manifest.add("expansions", expansions);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, "manifest.json", new Gson().toJson(manifest).getBytes(StandardCharsets.UTF_8));
            entry(zip, spec.pkg + ".apk", apk(spec, 32768));
            // the folders as entries of their own, as zip tools write them
            for (String dir : new String[]{"Android/", "Android/obb/", "Android/obb/" + spec.pkg + "/"}) {
                entry(zip, dir, new byte[0]);
            }
            entry(zip, obbPath, noise(spec.pkg + ".obb", spec.payload));
        }
        return out.toByteArray();
    }

    /** GET or HEAD of a file, whole (200) or a byte range (206), with Content-Length. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        FileSpec spec = null;
        synchronized (this) {
            for (FileSpec s : fileSpecs().values()) {
                if (s.fileName().equals(name)) {
                    spec = s;
                }
            }
        }
        if (spec == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = file(spec);
        long start = 0;
        long end = bytes.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] parts = range.substring(6).trim().split("-", -1);
            if (parts[0].isEmpty()) {
                start = Math.max(0, bytes.length - Long.parseLong(parts[1]));
            } else {
                start = Long.parseLong(parts[0]);
                if (!parts[1].isEmpty()) {
                    end = Math.min(end, Long.parseLong(parts[1]));
                }
            }
            if (start > end || start >= bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        long length = end - start + 1;
        ex.getResponseHeaders().set("Content-Type", spec.xapk ? "application/octet-stream" : "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + spec.fileName() + "-" + bytes.length + "\"");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + spec.fileName() + "\"");
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        synchronized (this) {
            fileRequests.add(range == null ? name : name + " " + range);
            if (start == 0) {
                downloads.merge(spec.pkg, 1, Integer::sum);
            }
        }
        ex.sendResponseHeaders(status, length);
        try (OutputStream out = ex.getResponseBody()) {
            int pos = (int) start;
            while (pos <= end) {
                int n = (int) Math.min(16384, end + 1 - pos);
                out.write(bytes, pos, n);
                pos += n;
                if (fileChunkDelayMs > 0 && pos <= end) {
                    out.flush();
                    Thread.sleep(fileChunkDelayMs);
                }
            }
        } catch (IOException | InterruptedException paused) {
            // the client stopped reading (pause); it resumes with a Range request
        }
    }

    // ---------------------------------------------------------------- images and pages

    /** A 96x96 PNG placeholder, its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        int size = 96;
        int hash = path.hashCode();
        int r = 64 + (hash & 0x7f);
        int g = 64 + ((hash >> 8) & 0x7f);
        int b = 64 + ((hash >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                boolean edge = x < 4 || y < 4 || x >= size - 4 || y >= size - 4;
                raw.write(edge ? r / 2 : r);
                raw.write(edge ? g / 2 : g);
                raw.write(edge ? b / 2 : b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int32(body.length));
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private void page(HttpExchange ex, String name) throws IOException {
        JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(name);
        if (page == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such page: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendHtml(ex, str(page, "title"), page.getAsJsonArray("paragraphs"));
    }

    private void newsPage(HttpExchange ex, String id) throws IOException {
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("NewsID").getAsString().equals(id)) {
                sendHtml(ex, str(item, "NewsTitle"), item.getAsJsonArray("Body"));
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", ("no such news: " + id).getBytes(StandardCharsets.UTF_8));
    }

    private void sendHtml(HttpExchange ex, String title, JsonArray paragraphs) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>\n<body><h1>"
                + escape(title) + "</h1>\n");
        for (JsonElement p : paragraphs) {
            html.append("<p>").append(escape(p.getAsString())).append("</p>\n");
        }
        html.append("</body></html>\n");
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- helpers

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data file's entries with {base} filled in, entry n (from 1) given the image /img/{folder}/n.png under urlKey. */
    private JsonArray withImages(String entries, String base, String urlKey, String folder) {
        JsonArray out = withBase(data.getAsJsonArray(entries), base);
        for (int i = 0; i < out.size(); i++) {
            out.get(i).getAsJsonObject().addProperty(urlKey, base + "/img/" + folder + "/" + (i + 1) + ".png");
        }
        return out;
    }

    private static JsonArray withBase(JsonArray source, String base) {
        return JsonParser.parseString(source.toString().replace("{base}", base)).getAsJsonArray();
    }

    private static JsonObject withBase(JsonObject source, String base) {
        return JsonParser.parseString(source.toString().replace("{base}", base)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String sizeText(long bytes) {
        return String.format(Locale.ROOT, "%.2fM", bytes / 1024.0 / 1024.0);
    }

    private static String query(URI uri, String name) {
        String q = uri.getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(name)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void log(String line) {
        System.out.println("[StubServer] " + line);
    }
}
