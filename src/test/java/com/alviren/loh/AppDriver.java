package com.alviren.loh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alviren.data.database.AppDatabase;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.home.VpnManager;
import com.alviren.loh.installer.VaInstallManager;
import com.alviren.loh.interval.UserIntervalManager;
import com.alviren.yl.YlSdkManager;
import com.lody.virtual.client.f.g_2;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.store.HomePreInfoManager;
import app.store.UserSession;
import app.store.VpnSettings;
import lib.net.http.NetClient;
import server.StubServer;

/** Drives the app as Android would under Robolectric: the stand-in server, intents and the main looper. */
public final class AppDriver {
    private AppDriver() {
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
        set(com.blankj.utilcode.util.y0.class, null, "instance", null);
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
        set(g_2.class, g_2.h(), "context", null);
        set(g_2.class, g_2.h(), "started", false);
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
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        com.liulishuo.filedownloader.FileDownloader.getImpl().bindService();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), i).create().startCommand(0, 1);
        }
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

    /** Starts the activity that the intent resolves to, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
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
