/*
 * Runs a game launch end to end under Robolectric: setUp walks from the launcher to HomeActivity,
 * each test logs a fresh phone in through UserRepository against the test server, downloads and
 * installs a game, taps its detail button, then runs StartVAAppActivity from the intent that tap
 * recorded. Robolectric only records startActivity and startService, so the tests build each
 * started screen and YlVpnService themselves from those intents. ShadowVpnBuilder replaces the VPN
 * builder and keeps static state (routes, tunnelClosed) that setUp partly resets. The static
 * ShadowVpnService prepare result and the proxy's running state also outlive a test, so tearDown
 * stops the proxy.
 */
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.reponse.LoginReponse;
import com.alviren.data.request.GetCodeRequest;
import com.alviren.data.request.LoginRequest;
import com.alviren.data.request.RegisterRequest;
import com.alviren.loh.dialog2.VipTipsDialog;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.home.VpnManager;
import com.alviren.loh.installer.VaInstallManager;
import com.alviren.loh.installer.ZipInstallTask;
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
import org.robolectric.android.controller.ActivityController;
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
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.core.data.remote.callback.ResultCallback;
import app.data.remote.UserRepository;
import app.store.HomePreInfoManager;
import app.store.UserSession;
import app.store.VpnSettings;

/** Issue 12: launch a game with acceleration, from its button, against the accelerator and virtual-space stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchTest.ShadowVpnBuilder.class)
public class LaunchTest extends AppDriver.ServerTest {
    /**
     * Per the tests' own comments, this game may use the VIP region 日本 without VIP, so it reaches
     * the tunnel.
     */
    private static final String TRIAL_GAME = "com.demo.starrun";
    /**
     * This game's first region needs VIP, so a non-VIP user's tap shows VipTipsDialog; the other
     * tests pick 不加速 for it.
     */
    private static final String PAID_GAME = "com.demo.castleguard";

    /**
     * Robolectric has no VPN device, and the builder's address parsing uses a method the JVM lacks: the shadow keeps
     * the routes, skips the app check and establish() hands out a file as the tunnel.
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        /**
         * Static because the shadow instance belongs to one builder while tests read routes
         * afterwards; the copy-on-write list lets the test thread read what the service added on
         * any thread. Each entry is "address/prefix", and setUp clears it.
         */
        static final List<String> routes = new CopyOnWriteArrayList<>();
        /**
         * Set false by each establish() and true by the returned descriptor's close(); the first
         * test asserts it after Back.
         */
        static volatile boolean tunnelClosed;
        @RealObject
        private VpnService.Builder real;

        /**
         * Ignores the address and returns the real builder so the caller's chained calls go on.
         */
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
            // createNewFile leaves an existing file alone and returns false, so a second establish
            // in one run reuses the same file.
            tun.createNewFile();
            tunnelClosed = false;
            // Its number and closing stay private to the JVM (java.io is not opened to Robolectric): stood for here.
            return new ParcelFileDescriptor(ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE)) {
                @Override
                public int getFd() {
                    // Callers asking for the descriptor number get this constant, not the number
                    // of the file opened above.
                    return 100;
                }

                @Override
                public void close() {
                    // Records the call without closing the wrapped descriptor; that flag is all
                    // the tests check.
                    tunnelClosed = true;
                }
            };
        }
    }

    /**
     * EventBus subscriber counting VpnStopEvent posts; it counts only while registered, which the
     * first test limits to the Back step.
     */
    public static class StopCounter {
        final AtomicInteger stops = new AtomicInteger();

        @Subscribe
        public void onStop(VpnStopEvent event) {
            stops.incrementAndGet();
        }
    }

    /**
     * The screen setUp reached; chooseRegion taps its switch, and the first test checks it is
     * still registered on EventBus after the tunnel stops.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Without this, routes from an earlier test could satisfy the first test's route check.
        ShadowVpnBuilder.routes.clear();
        home = startHome();
    }

    @After
    public void tearDown() {
        // Stops the proxy so the next test begins with isRunning false, as the no-acceleration
        // test asserts.
        YuelunProxyJni.stop();
    }

    /** From the launcher to the home screen: privacy agreed, permissions granted, home data loaded. */
    private static HomeActivity startHome() throws Exception {
        Activity front = AppDriver.start(AppDriver.launcherIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Permissions are granted before the agree click, so whatever the agreement starts finds
        // them already held; when no dialog shows, the chain is followed as is.
        if (dialog != null && dialog.isShowing()) {
            shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            dialog.findViewById(R.id.tv_privacy_agree).performClick();
        }
        // Follows each started activity, waiting up to 30 s for each, until HomeActivity is in
        // front; a null means the chain stalled and fails the test.
        while (!(front instanceof HomeActivity)) {
            front = AppDriver.followNext(30000);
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
        // Each step waits for its own result: done is reset to null between calls. onFailure
        // throws instead of setting done, so a refused step fails when its 5 s wait runs out.
        repo.sendSmsCode(result(done), code, 2);
        assertTrue(waitFor(() -> done.get() != null, 5000));
        RegisterRequest register = new RegisterRequest();
        register.MobilePhone = phone;
        // Register and login must hash the same password, or the login step is refused.
        register.Password = Md5Util.md5("secret12");
        // Reads the code the server issued to this phone in the step above.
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
        // The cast relies on the login callback delivering a LoginReponse; storing it is what
        // isLoggedIn then reports.
        UserSession.getInstance().saveLoginResponse((LoginReponse) done.get());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    /**
     * Generic so one factory fits each repository call's result type; all of them write to the
     * shared done.
     */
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
        // Reads the game list home loaded, so install only works after setUp has reached
        // HomeActivity.
        GameInfo game = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(packageName);
        DownBean bean = DownloadManager.INSTANCE.getDownBean(game);
        File file = new File(bean.installApkPath);
        file.getParentFile().mkdirs();
        // Copies the whole response body into the path the download record names.
        try (InputStream in = new URL(bean.url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        if (bean.installType == 3) {
            String name = file.getName();
            // Unpacks into a sibling folder named after the file without its extension plus
            // "-temp", e.g. ".../x.zip" gives ".../x-temp"; a name without a dot makes substring
            // throw.
            ZipInstallTask.installFromZip(file.getPath(), file.getParent() + File.separator
                    + name.substring(0, name.lastIndexOf('.')) + "-temp", bean);
        } else {
            // Every other install type goes through the virtual-space install queue.
            VaInstallManager.getInstance().enqueue(bean);
        }
        // Polls for up to 20 s until the app's row exists and its state is 4.
        assertTrue(waitFor(() -> {
            AppInfo info = AppDriver.row(packageName);
            return info != null && info.state == 4;
        }, 20000));
    }

    /** The game's button on its detail page, once it shows the installed state; returns the intent the tap sent. */
    private static Intent tapOpen(String packageName) throws Exception {
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(AppDriver.app(), GameDetailActivity.class).putExtra("packageName", packageName)).setup().get();
        TextView button = detail.findViewById(R.id.tv_game_detail_run);
        // Taps only once the button reads 打开; a tap before that would act on whatever state the
        // page showed first.
        assertTrue(waitFor(() -> "打开".contentEquals(button.getText()), 5000));
        button.performClick();
        Intent[] next = new Intent[1];
        // The array lets the lambda store the intent. The wait's result is not checked, so null
        // comes back when nothing starts within 5 s, which the VIP test relies on.
        waitFor(() -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    /** The launch screen the tap asked for, run as the system runs it. */
    private static ActivityController<StartVAAppActivity> launchScreen(String packageName) throws Exception {
        Intent intent = tapOpen(packageName);
        assertNotNull(intent);
        // Checks the tap aimed at StartVAAppActivity before building it with setup(), which runs
        // create, start and resume.
        assertEquals(StartVAAppActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartVAAppActivity.class, intent).setup();
    }

    /** The home page's region switch: the global choice, in VpnSelectionAllDialog. */
    private void chooseRegion(String name) {
        home.findViewById(R.id.tv_switch_vpn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's options may fill in after it opens, so the wait covers that before the
        // matching text is tapped.
        assertTrue(waitFor(() -> AppDriver.findText(dialog, name) != null, 5000));
        AppDriver.findText(dialog, name).performClick();
    }

    /** The VPN service the app asked for, if it did. */
    private static Intent startedService() {
        // Robolectric removes each recorded intent as it is returned, so a second call yields the
        // next start or null.
        return shadowOf(AppDriver.app()).getNextStartedService();
    }

    private static void advance(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The package of the next activity started, the clock running on (the screen launches after a pause); or null. */
    private static String launchedPackage() {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll moves the clock 200 ms, so the screen's delayed launch falls due while the
            // wait runs.
            advance(200);
            return (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null;
        }, 5000);
        // Prefers the explicit component's package and falls back to the intent's package.
        return next[0] == null ? null : next[0].getComponent() != null ? next[0].getComponent().getPackageName() : next[0].getPackage();
    }

    private static String text(Activity activity, int id) {
        // The cast assumes the id names a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsAnInstalledGameBehindTheTunnelStopsItByBackAndStartsAgain() throws Exception {
        login("13800001201");
        install(TRIAL_GAME);
        // 日本 is a VIP region; the trial game may use it without VIP.
        chooseRegion("日本");
        // Choosing 日本 leaves selection 1; the delay checked later is that region's quickest line.
        assertEquals(1, VpnSettings.INSTANCE.getSelectVpn());

        // First use: the system asks for the VPN consent and the user allows it.
        Intent consent = new Intent("com.android.vpndialogs.ConfirmDialog");
        // A non-null prepare result makes VpnService.prepare hand back this intent, so the screen
        // must ask for consent.
        ShadowVpnService.setPrepareResult(consent);
        ActivityController<StartVAAppActivity> controller = launchScreen(TRIAL_GAME);
        StartVAAppActivity screen = controller.get();
        Intent[] asked = new Intent[1];
        assertTrue(waitFor(() -> (asked[0] = shadowOf(screen).getNextStartedActivity()) != null, 5000));
        assertEquals(consent.getAction(), asked[0].getAction());
        // Delivers the consent answer to the screen's onActivityResult. Clearing the result right
        // after makes later prepare calls report consent held.
        shadowOf(screen).receiveResult(asked[0], Activity.RESULT_OK, null);
        ShadowVpnService.setPrepareResult(null);

        Intent start = startedService();
        assertEquals(YlVpnService.class.getName(), start.getComponent().getClassName());
        // Declared as Android requires of a VPN service.
        ServiceInfo declared = AppDriver.app().getPackageManager().resolveService(new Intent(VpnService.SERVICE_INTERFACE)
                .setPackage(AppDriver.app().getPackageName()), 0).serviceInfo;
        assertEquals(YlVpnService.class.getName(), declared.name);
        assertEquals(Manifest.permission.BIND_VPN_SERVICE, declared.permission);
        // Creates the service and delivers the start intent with flags 0 and startId 1.
        ServiceController<YlVpnService> service = Robolectric.buildService(YlVpnService.class, start).create().startCommand(0, 1);
        assertTrue(waitFor(YuelunProxyJni::isRunning, 5000));
        // The proxy must listen on loopback with a port that has no leading zero.
        assertTrue(YuelunProxyJni.getProxyAddress().matches("127\\.0\\.0\\.1:[1-9][0-9]*"));
        assertTrue(ShadowVpnBuilder.routes.contains("203.0.113.0/24"));

        // Connected after the screen's pause: the stop button and the delay of region 1's quickest line.
        advance(3000);
        assertEquals("停止加速", text(screen, R.id.tv_run));
        assertEquals("延迟39ms", text(screen, R.id.tv_game_item_time_short));
        screen.findViewById(R.id.tv_game_item_run).performClick();
        assertEquals(TRIAL_GAME, launchedPackage());

        // Back stops the tunnel and leaves; only the home screen clears the running state.
        StopCounter counter = new StopCounter();
        EventBus.getDefault().register(counter);
        try {
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            controller.pause().stop().destroy();
            // Back made the screen start the service again; delivering that intent as startId 2
            // lets the service stop the proxy, close the tunnel and stop itself.
            service.withIntent(startedService()).startCommand(0, 2);
            assertTrue(waitFor(() -> !YuelunProxyJni.isRunning() && shadowOf(service.get()).isStoppedBySelf(), 5000));
            assertTrue(ShadowVpnBuilder.tunnelClosed);
            assertTrue(waitFor(() -> counter.stops.get() > 0, 2000));
        } finally {
            EventBus.getDefault().unregister(counter);
        }
        // Home must stay registered and VpnManager must no longer report a running VPN.
        assertTrue(EventBus.getDefault().isRegistered(home));
        assertFalse(VpnManager.instance.isVpnRun());

        // The next start connects again, the consent now held.
        launchScreen(TRIAL_GAME);
        Intent[] again = new Intent[1];
        assertTrue(waitFor(() -> (again[0] = startedService()) != null, 5000));
        Robolectric.buildService(YlVpnService.class, again[0]).create().startCommand(0, 1);
        assertTrue(waitFor(YuelunProxyJni::isRunning, 5000));
    }

    @Test
    public void aVipRegionOfAPaidGameShowsTheVipTipsToANonVipUserAndLaunchesNothing() throws Exception {
        login("13800001202");
        install(PAID_GAME);
        // Automatic choice: the game's first region, 日本, which needs VIP.
        assertNull(tapOpen(PAID_GAME));
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipTipsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(startedService());
    }

    @Test
    public void noAccelerationLaunchesThePaidGameWithoutTheTunnel() throws Exception {
        login("13800001203");
        install(PAID_GAME);
        chooseRegion("不加速");
        StartVAAppActivity screen = launchScreen(PAID_GAME).get();
        assertEquals(PAID_GAME, launchedPackage());
        assertNull(startedService());
        // Holds because tearDown stopped any proxy an earlier test left running.
        assertFalse(YuelunProxyJni.isRunning());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_run).getVisibility());
    }

    @Test
    public void overlaySettingsAnswerKeepsTheScreenAndBackBeforeTheAutomaticLaunchLaunchesNothing() throws Exception {
        login("13800001205");
        install(PAID_GAME);
        chooseRegion("不加速");
        ActivityController<StartVAAppActivity> controller = launchScreen(PAID_GAME);
        StartVAAppActivity screen = controller.get();
        // A hidden tv_run marks the no-acceleration layout before the overlay dialog is shown.
        assertTrue(waitFor(() -> screen.findViewById(R.id.tv_run).getVisibility() == View.GONE, 5000));
        // Back from the overlay settings screen is no VPN consent answer.
        screen.showOverlayPermissionDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the negative button posted, which starts the overlay settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        // A cancelled answer from the settings screen must not be taken as a VPN consent refusal
        // that finishes the screen.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        controller.pause().stop().destroy();
        // launchedPackage runs the clock past the automatic launch's pause; nothing may start once
        // Back has gone.
        assertNull(launchedPackage());
    }

    @Test
    public void aLaunchScreenOpenedWhileTheTunnelRunsOffersTheGameAtOnce() throws Exception {
        login("13800001206");
        install(TRIAL_GAME);
        chooseRegion("日本");
        // A null prepare result means consent is already held, so the service starts without
        // asking.
        ShadowVpnService.setPrepareResult(null);
        launchScreen(TRIAL_GAME);
        Intent[] start = new Intent[1];
        assertTrue(waitFor(() -> (start[0] = startedService()) != null, 5000));
        Robolectric.buildService(YlVpnService.class, start[0]).create().startCommand(0, 1);
        assertTrue(waitFor(YuelunProxyJni::isRunning, 5000));
        advance(3000);

        StartVAAppActivity again = launchScreen(TRIAL_GAME).get();
        // A second screen opened while the tunnel runs shows 停止加速 with the run button visible and
        // the loading animation hidden.
        assertTrue(waitFor(() -> "停止加速".equals(text(again, R.id.tv_run)), 5000));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_game_item_run).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.iv_anim_loading).getVisibility());
    }

    @Test
    public void aFailedAcceleratorLoginShowsTheErrorAndStartsNothing() throws Exception {
        login("13800001204");
        install(TRIAL_GAME);
        // The accelerator refuses a user id that is not a positive number.
        UserSession.getInstance().getUserInfo().UID = 0;
        StartVAAppActivity screen = launchScreen(TRIAL_GAME).get();
        // The button returns to 开始运行 and the toast carries the error; neither the game nor the
        // service is started.
        assertTrue(waitFor(() -> "开始运行".equals(text(screen, R.id.tv_run)), 5000));
        assertEquals("异常失败，请重新点击按钮=201", ShadowToast.getTextOfLatestToast());
        assertNull(launchedPackage());
        assertNull(startedService());
    }

    @Test
    public void aPortResultAfterTheLaunchScreenLetGoIsDropped() {
        // The launch screen's destroy drops its callback; the port request it made answers after.
        VpnManager.instance.destory();
        // Asked for after destory, so the answer must arrive with no screen callback attached.
        VpnManager.instance.requestYlSdkAreaPort("1");
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("LBS_VPN").stream()
                .anyMatch(l -> l.msg.startsWith("getYlSdkPort:")), 5000));
        // The condition never holds, so this runs until its 200 ms limit and lets work queued
        // behind the log line run before the test ends.
        waitFor(() -> false, 200);
    }
}
