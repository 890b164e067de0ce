package com.alviren.loh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.reponse.HomePreInfo;
import com.alviren.data.request.HomePreRequest;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.home.VpnManager;
import com.alviren.loh.installer.VaInstallManager;
import com.alviren.loh.interval.UserIntervalManager;
import com.alviren.loh.model.LoginViewModel;
import com.alviren.loh.model.RegisterModel;
import com.alviren.loh.ui.activity.HomeActivity;
import com.alviren.loh.ui.fragment.MyVipFragment;
import com.alviren.yl.YlSdkManager;
import com.ixridex.hw.R;
import com.lody.virtual.client.core.VirtualCore;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import app.data.remote.HomePreRepository;
import app.store.HomePreInfoManager;
import app.store.UserSession;
import app.store.VpnSettings;
import lib.net.http.NetClient;
import server.StubServer;

/** Drives the app as Android would under Robolectric: the stand-in server, intents and the main looper. */
public final class AppDriver {
    private AppDriver() {
    }

    /** For test classes: each test in a fresh process (freshProcess) with its own stand-in server, stopped after it. */
    public abstract static class ServerTest {
        protected StubServer server;

        @Before
        public void freshProcessAndServer() throws Exception {
            freshProcess();
            server = startServer();
        }

        @After
        public void stopServer() {
            server.stop();
        }
    }

    /** Starts the stand-in server on a free port and points the app at it through the setting. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer().start(0);
        System.setProperty(NetClient.SETTING, server.setting());
        return server;
    }

    /**
     * As in a fresh process: the singletons that outlive a test in one sandbox (holding the last test's application,
     * settings store, database, bus, session, home data, dialogs, accelerator and virtual-space engine) are emptied.
     */
    public static void freshProcess() throws Exception {
        set(com.blankj.utilcode.util.SPUtils.class, null, "instance", null);
        set(AppDatabase.class, null, "instance", null);
        set(EventBus.class, null, "defaultInstance", null);
        for (String name : new String[]{"userInfo", "vipInfo", "token", "loginResponse"}) {
            set(UserSession.class, UserSession.getInstance(), name, null);
        }
        set(UserSession.class, UserSession.getInstance(), "firstAccountReceived", false);
        set(HomePreInfoManager.class, HomePreInfoManager.INSTANCE, "mHomePreInfo", null);
        set(VpnSettings.class, VpnSettings.INSTANCE, "selectVpn", -1);
        for (String name : new String[]{"ylCallback", "ylSDKCallback"}) {
            set(VpnManager.class, VpnManager.instance, name, null);
        }
        set(VpnManager.class, VpnManager.instance, "isYlLogin", false);
        set(VpnManager.class, VpnManager.instance, "isVpnRun", false);
        YlSdkManager.INSTANCE.destory();
        UserIntervalManager.INSTANCE.destory();
        set(UserIntervalManager.class, UserIntervalManager.INSTANCE, "userInterval", null);
        set(VirtualCore.class, VirtualCore.get(), "context", null);
        set(VirtualCore.class, VirtualCore.get(), "started", false);
        set(VaInstallManager.class, null, "instance", null);
        Field tasks = DownloadManager.class.getDeclaredField("downTasks");
        tasks.setAccessible(true);
        ((Map<?, ?>) tasks.get(DownloadManager.INSTANCE)).clear();
        for (Field f : DialogManager.class.getDeclaredFields()) {
            if (Dialog.class.isAssignableFrom(f.getType())) {
                set(DialogManager.class, DialogManager.INSTANCE, f.getName(), null);
            }
        }
        set(app.privacy.dialog.PrivacyDialog.class, null, "dialog", null);
        set(com.alviren.loh.dialog2.VipTimeoutDialog.class, null, "instance", null);
        set(com.alviren.loh.dialog2.SplashRouter.class, null, "dialog", null);
        set(com.alviren.loh.dialog2.TipRouter.class, null, "dialog", null);
    }

    /**
     * The host's part in downloads (after freshProcess): storage to spare, an empty download queue, and FileDownloader's
     * in-process service (assets/filedownloader.properties) run as the system would when the app starts it. Its
     * callbacks reach the main thread through delayed posts: wait with the looper's clock moving (idleFor).
     */
    public static void hostDownloads() throws Exception {
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 22, 1 << 21, 1 << 21);
        DownloadManager m = DownloadManager.INSTANCE;
        Field queue = DownloadManager.class.getDeclaredField("downQueue");
        queue.setAccessible(true);
        ((java.util.Collection<?>) queue.get(m)).clear();
        set(DownloadManager.class, m, "isDowning", false);
        set(DownloadManager.class, m, "reconectCount", 0);
        set(DownloadManager.class, m, "currentPair", null);
        set(DownloadManager.class, m, "is4GDownload", false);
        Field listeners = com.alviren.loh.download.FileDownListenerDispatcher.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(null)).clear();
        // FileDownloader's hand-over to the main thread: the last test's looper reset dropped its pending message
        Object station = com.liulishuo.filedownloader.FileDownloadMessageStation.getImpl();
        for (String name : new String[]{"waitingQueue", "disposingList"}) {
            Field f = station.getClass().getDeclaredField(name);
            f.setAccessible(true);
            ((java.util.Collection<?>) f.get(station)).clear();
        }
        startDownloadService();
    }

    /** FileDownloader's service, started as the system would once the app binds it. */
    public static void startDownloadService() throws Exception {
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        com.liulishuo.filedownloader.FileDownloader.getImpl().bindService();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), i).create().startCommand(0, 1);
        }
    }

    /** The database's record of the package, or null; read off the main thread (Room refuses it), as the app does. */
    public static AppInfo row(String packageName) {
        FutureTask<AppInfo> read = new FutureTask<>(() -> AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(packageName));
        new Thread(read).start();
        try {
            return read.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The home data's game for the package. */
    public static GameInfo game(String pkg) {
        return HomePreInfoManager.INSTANCE.getGameInfoForPackageName(pkg);
    }

    /** Sets a field (static when owner is null) that the app keeps private. */
    public static void set(Class<?> cls, Object owner, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    /** waitFor with the main looper's clock kept in step with real time, so delayed posts (FileDownloader's) run too. */
    public static boolean waitClocked(BooleanSupplier condition, long millis) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, millis);
    }

    /** Starts the activity that the intent resolves to, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The home data as the splash screen gets it (Game/DataInitV2), stored where the app keeps it. */
    public static void loadHomeData() {
        HomePreRequest request = new HomePreRequest();
        request.PackageName = app().getPackageName();
        HomePreInfo[] got = new HomePreInfo[1];
        HomePreRepository.fetchHomePre(request, info -> got[0] = info);
        assertTrue("home data", waitFor(() -> got[0] != null, 60000));
        HomePreInfoManager.INSTANCE.setHomePreInfo(got[0]);
    }

    /** The home screen over the server's home data. */
    public static HomeActivity homeScreen() {
        loadHomeData();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The home screen with its "mine" tab (the bottom tab of type 3) chosen; returns that tab's page. */
    public static MyVipFragment mineTab() {
        HomeActivity activity = homeScreen();
        TabLayout tabs = activity.findViewById(R.id.lol_home_table_layout);
        int mine = 0;
        while (HomePreInfoManager.INSTANCE.getBottomNavs().get(mine).getBottomsNavigationBarType() != 3) {
            mine++;
        }
        tabs.getTabAt(mine).select();
        waitFor(() -> false, 200);
        MyVipFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            page = f instanceof MyVipFragment ? (MyVipFragment) f : page;
        }
        return page;
    }

    /** Registers the phone through the app's SMS flow (RegisterModel; the code taken from the stand-in's log). */
    public static void register(StubServer server, String phone, String password) {
        RegisterModel model = new RegisterModel();
        model.getSmsResult();
        model.getRegisterResult();
        model.requestSmsCode(phone, 2);
        assertTrue(waitFor(() -> "1".equals(model.getSmsResult().getValue()), 5000));
        model.register(phone, password, server.lastSmsCode(phone), 2);
        assertTrue(waitFor(() -> "1".equals(model.getRegisterResult().getValue()), 5000));
    }

    /** Logs in as the login screen does (LoginViewModel: the session saved, the login posted on the bus). */
    public static void login(String phone, String password) {
        LoginViewModel model = new LoginViewModel();
        model.getUserInfoList();
        model.login(phone, password);
        assertTrue(waitFor(() -> model.getUserInfoList().getValue() != null, 5000));
    }

    /** The first view under root showing this text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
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

    /** The launcher intent the manifest declares. */
    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Waits for the next activity the app asks to start, and starts it. Null when none came. */
    public static Activity followNext(long millis) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, millis);
        return next[0] == null ? null : start(next[0]);
    }
}
