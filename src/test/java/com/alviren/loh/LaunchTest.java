package com.alviren.loh;

import static com.alviren.loh.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.reponse.LoginReponse;
import com.alviren.data.request.GetCodeRequest;
import com.alviren.data.request.LoginRequest;
import com.alviren.data.request.RegisterRequest;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.dialog2.VipTipsDialog;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.home.VpnManager;
import com.alviren.loh.installer.VaInstallManager;
import com.alviren.loh.ui.activity.GameDetailActivity;
import com.alviren.loh.ui.activity.HomeActivity;
import com.alviren.loh.ui.activity.StartVAAppActivity;
import com.alviren.loh.util.Md5Util;
import com.alviren.yl.event.VpnStopEvent;
import com.alviren.yl.service.YlVpnService;
import com.ixridex.hw.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.yuelun.ylproxy.YuelunProxyJni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.core.data.remote.callback.ResultCallback;
import app.data.remote.UserRepository;
import app.store.HomePreInfoManager;
import app.store.UserSession;
import app.store.VpnSettings;
import server.StubServer;

/** Issue 12: launch a game with acceleration, from its button, against the accelerator and virtual-space stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchTest.ShadowVpnBuilder.class)
public class LaunchTest {
    private static final String TRIAL_GAME = "com.demo.starrun";
    private static final String PAID_GAME = "com.demo.castleguard";

    /**
     * Robolectric has no VPN device, and the builder's address parsing uses a method the JVM lacks: the shadow keeps
     * the routes, skips the app check and establish() hands out a file as the tunnel.
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        static final List<String> routes = new CopyOnWriteArrayList<>();
        @RealObject
        private VpnService.Builder real;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return real;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            routes.add(address + "/" + prefixLength);
            return real;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return real;
        }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) {
            return real;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            File tun = new File(AppDriver.app().getCacheDir(), "tun");
            tun.createNewFile();
            // Its number stays private to the JVM (java.io is not opened to Robolectric): a fixed one stands for it.
            return new ParcelFileDescriptor(ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE)) {
                @Override
                public int getFd() {
                    return 100;
                }
            };
        }
    }

    public static class StopCounter {
        final AtomicInteger stops = new AtomicInteger();

        @Subscribe
        public void onStop(VpnStopEvent event) {
            stops.incrementAndGet();
        }
    }

    private StubServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Singletons surviving from earlier tests in this sandbox.
        reset(com.blankj.utilcode.util.y0.class, null, "instance", null);
        for (String name : new String[]{"userInfo", "vipInfo", "token", "loginResponse"}) {
            reset(UserSession.class, UserSession.getInstance(), name, null);
        }
        for (String name : new String[]{"ylCallback", "ylSDKCallback"}) {
            reset(VpnManager.class, VpnManager.instance, name, null);
        }
        reset(VpnManager.class, VpnManager.instance, "isYlLogin", false);
        reset(VpnManager.class, VpnManager.instance, "isVpnRun", false);
        reset(VpnSettings.class, VpnSettings.INSTANCE, "selectVpn", -1);
        for (Field f : DialogManager.class.getDeclaredFields()) {
            if (Dialog.class.isAssignableFrom(f.getType())) {
                reset(DialogManager.class, DialogManager.INSTANCE, f.getName(), null);
            }
        }
        System.out.println("T start " + System.currentTimeMillis());
        home = startHome();
    }

    @After
    public void tearDown() {
        YuelunProxyJni.stop();
        server.stop();
    }

    private static void reset(Class<?> cls, Object owner, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** From the launcher to the home screen: privacy agreed, permissions granted, home data loaded. */
    private static HomeActivity startHome() throws Exception {
        Activity front = AppDriver.start(AppDriver.launcherIntent());
        System.out.println("T splash " + System.currentTimeMillis());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            dialog.findViewById(R.id.tv_privacy_agree).performClick();
        }
        while (!(front instanceof HomeActivity)) {
            front = AppDriver.followNext(60000);
            System.out.println("T front " + front + " " + System.currentTimeMillis());
            assertNotNull(front);
        }
        return (HomeActivity) front;
    }

    /** Registers the phone and logs it in through the app's UserRepository, as the login screens do. */
    private void login(String phone) throws Exception {
        UserRepository repo = new UserRepository();
        AtomicReference<Object> done = new AtomicReference<>();
        GetCodeRequest code = new GetCodeRequest();
        code.MobilePhone = phone;
        repo.sendSmsCode(result(done), code, 2);
        assertTrue(waitFor(() -> done.get() != null, 5000));
        RegisterRequest register = new RegisterRequest();
        register.MobilePhone = phone;
        register.Password = Md5Util.md5("secret12");
        register.SMSVerifyCode = server.lastSmsCode(phone);
        done.set(null);
        repo.registerOrChangePassword(result(done), register, 2);
        assertTrue(waitFor(() -> done.get() != null, 5000));
        LoginRequest login = new LoginRequest();
        login.MobilePhone = phone;
        login.Password = Md5Util.md5("secret12");
        done.set(null);
        repo.login(result(done), login);
        assertTrue(waitFor(() -> done.get() != null, 5000));
        UserSession.getInstance().saveLoginResponse((LoginReponse) done.get());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    private static <T> ResultCallback<T> result(AtomicReference<Object> done) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                done.set(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        };
    }

    /** Downloads the game's file from the stand-in server and installs it as a finished download does. */
    private static void install(String packageName) throws Exception {
        GameInfo game = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(packageName);
        DownBean bean = DownloadManager.INSTANCE.getDownBean(game);
        File file = new File(bean.installApkPath);
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(bean.url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        VaInstallManager.getInstance().enqueue(bean);
        assertTrue(waitFor(() -> {
            AppInfo info = stored(packageName);
            return info != null && info.state == 4;
        }, 10000));
    }

    /** The stored record of the package (Room refuses the main thread). */
    private static AppInfo stored(String packageName) {
        FutureTask<AppInfo> read = new FutureTask<>(() -> AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(packageName));
        new Thread(read).start();
        try {
            return read.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The game's button on its detail page, once it shows the installed state; returns what the tap started. */
    private static Activity tapOpen(String packageName) throws Exception {
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(AppDriver.app(), GameDetailActivity.class).putExtra("packageName", packageName)).setup().get();
        TextView button = detail.findViewById(R.id.tv_game_detail_run);
        assertTrue(waitFor(() -> "打开".contentEquals(button.getText()), 5000));
        button.performClick();
        return AppDriver.followNext(5000);
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startsAnInstalledTrialGameBehindTheTunnelAndStopsIt() throws Exception {
        System.out.println("T home " + System.currentTimeMillis());
        login("13800001201");
        System.out.println("T login " + System.currentTimeMillis());
        install(TRIAL_GAME);
        System.out.println("T installed " + System.currentTimeMillis());

        // The home page's region switch: 日本 (a VIP region, free for a trial game).
        home.findViewById(R.id.tv_switch_vpn).performClick();
        Dialog regions = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> findText(regions.getWindow().getDecorView(), "日本") != null, 5000));
        findText(regions.getWindow().getDecorView(), "日本").performClick();
        assertEquals(1, VpnSettings.INSTANCE.getSelectVpn());

        // First use: the system asks for the VPN consent, the user allows it.
        Intent consent = new Intent("com.android.vpndialogs.ConfirmDialog");
        ShadowVpnService.setPrepareResult(consent);
        Activity screen = tapOpen(TRIAL_GAME);
        assertTrue(screen instanceof StartVAAppActivity);
        assertTrue(waitFor(() -> shadowOf(screen).getNextStartedActivityForResult() != null, 5000));
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, null);

        Intent start = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(YlVpnService.class.getName(), start.getComponent().getClassName());
        ServiceController<YlVpnService> service = Robolectric.buildService(YlVpnService.class, start).create().startCommand(0, 1);
        assertTrue(waitFor(YuelunProxyJni::isRunning, 5000));
        assertTrue(YuelunProxyJni.getProxyAddress().startsWith("127.0.0.1:"));

        advance(3000);
        assertEquals("停止加速", text(screen, R.id.tv_run));
        assertEquals("延迟39ms", text(screen, R.id.tv_game_item_time_short));

        screen.findViewById(R.id.tv_game_item_run).performClick();
        Intent game = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertNotNull(game);
        assertEquals(TRIAL_GAME, game.getPackage() != null ? game.getPackage() : game.getComponent().getPackageName());

        StopCounter counter = new StopCounter();
        EventBus.getDefault().register(counter);
        try {
            screen.findViewById(R.id.tv_run).performClick();
            Intent stop = shadowOf(AppDriver.app()).getNextStartedService();
            service.withIntent(stop).startCommand(0, 2);
            assertTrue(waitFor(() -> !YuelunProxyJni.isRunning() && shadowOf(service.get()).isStoppedBySelf(), 5000));
            assertTrue(waitFor(() -> counter.stops.get() > 0, 2000));
            assertTrue(EventBus.getDefault().isRegistered(home));
            assertFalse(VpnManager.instance.isVpnRun());
            advance(3000);
            assertEquals("开始运行", text(screen, R.id.tv_run));
        } finally {
            EventBus.getDefault().unregister(counter);
        }
    }
}
