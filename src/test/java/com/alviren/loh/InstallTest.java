/*
 * Exercises installing games into the VirtualCore virtual space and the screens around it:
 * downloaded APK and XAPK archives, the management and import screens, update detection for games
 * and for the app itself, failure paths for damaged archives, and state buttons. The States
 * subscriber is registered on the default EventBus in setUp and unregistered in tearDown,
 * recording each DownWorkEvent so tests can check the order of states a package passed through.
 * Most checks poll through AppDriver.waitClocked with a timeout, because downloads, installs and
 * database writes finish away from the test's own steps. state() reads the AppInfo that
 * AppDriver.row returns and turns a missing record into -100. installRun and installOnPhone set up
 * a game in the virtual space or an app on the phone for the tests that need one.
 */
package com.alviren.loh;

import static com.alviren.loh.AppDriver.app;
import static com.alviren.loh.AppDriver.game;
import static com.alviren.loh.AppDriver.row;
import static com.alviren.loh.AppDriver.waitClocked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.VersionInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.dialog2.AppManagerPopup;
import com.alviren.loh.dialog2.GameUpdateDialog;
import com.alviren.loh.dialog2.ImportTipsDialog;
import com.alviren.loh.dialog2.UpdateDialog;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.download.DownloadStore;
import com.alviren.loh.home.GameHomeManager;
import com.alviren.loh.install.VirtualInstallUtil;
import com.alviren.loh.installer.ApkInstallerFactory;
import com.alviren.loh.installer.BaseInstaller;
import com.alviren.loh.installer.VaInstallManager;
import com.alviren.loh.installer.ZipInstallTask;
import com.alviren.loh.model2.DownWorkEvent;
import com.alviren.loh.model2.InfoHolders;
import com.alviren.loh.receiver.AppInstallReceiver;
import com.alviren.loh.ui.activity.AppImportActivity;
import com.alviren.loh.ui.activity.AppManagementActivity;
import com.alviren.loh.ui.activity.DownAppUpdateActivity;
import com.alviren.loh.ui.activity.model.AppImportModel;
import com.alviren.loh.ui.adapter.AppImportAdapter;
import com.alviren.loh.ui.view.azlist.AZItem;
import com.alviren.loh.ui.view.azlist.AZTitleDecoration;
import com.alviren.loh.ui.widget.listener.StateListener;
import com.alviren.loh.ui.widget.stateview.CommonStateTextView;
import com.alviren.loh.ui.widget.stateview.CommonStateView;
import com.alviren.loh.ui.widget.stateview.GameUpStateTextView;
import com.alviren.loh.vacore.models.AppItem;
import com.ixridex.hw.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.PathConfig;
import app.data.remote.VersionRepository;
import app.core.data.remote.callback.ResultCallback;
import app.store.HomePreInfoManager;

/** Issue 11: install into the virtual space (APK, XAPK with OBB), manage, import from the phone, update. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest extends AppDriver.ServerTest {
    private static final String RUN = "com.demo.starrun";        // an APK, version 12 in the home data
    private static final String CASTLE = "com.demo.castleguard"; // an XAPK with an OBB, version 21

    /**
     * A new instance for each test, so no events carry over between tests.
     */
    private final States states = new States();

    /** The states each package's saves announced, in order ("pkg:state"). */
    public static class States {
        /**
         * A synchronized list because events may be posted from other threads; of() still locks it
         * while iterating, as iteration is not covered by the list's own locking.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void on(DownWorkEvent event) {
            // Events with no bean and events of type 1 are not recorded.
            if (event.getDownBean() != null && event.getType() != 1) {
                seen.add(event.getDownBean().packageName + ":" + event.getType());
            }
        }

        List<String> of(String pkg) {
            List<String> out = new ArrayList<>();
            synchronized (seen) {
                for (String s : seen) {
                    // The prefix includes the colon so one package name does not match a longer
                    // one that starts with it; "com.demo.starrun:7" yields "7".
                    if (s.startsWith(pkg + ":") && (out.isEmpty() || !out.get(out.size() - 1).equals(s))) {
                        out.add(s.substring(pkg.length() + 1));
                    }
                }
            }
            return out;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The app's directories have to exist before anything is downloaded or unpacked.
        PathConfig.createAppDirectories();
        // Registers root file-system stats of 4,194,304 blocks with 2,097,152 free and available,
        // so free-space queries for "/" find room.
        ShadowStatFs.registerStats("/", 1 << 22, 1 << 21, 1 << 21);
        AppDriver.loadHomeData();
        EventBus.getDefault().register(states);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(states);
        // Pausing all downloads keeps a test's transfers from running on after it ends.
        FileDownloader.getImpl().pauseAll();
    }

    private static int state(String pkg) {
        AppInfo info = row(pkg);
        // -100 marks "no record", distinct from states 4, 5, 7 and 10 checked in these tests.
        return info == null ? -100 : info.state;
    }

    private static void copyServed(String url, File to) throws Exception {
        to.getParentFile().mkdirs();
        // The URL goes through NetClient.rewrite before being opened, and the copy replaces any
        // file already at the target.
        try (InputStream in = new URL(lib.net.http.NetClient.rewrite(url)).openStream()) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** A phone app as the system lists it, its code in a file of its own. */
    private static void installOnPhone(String pkg, String label, int versionCode, String versionName) throws Exception {
        // A real file is written so sourceDir points at something that can be read and copied.
        File source = new File(app().getCacheDir(), pkg + "-phone.apk");
        Files.write(source.toPath(), ("code of " + pkg).getBytes("UTF-8"));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_HAS_CODE and FLAG_INSTALLED make the entry look like an installed app with code.
        info.applicationInfo.flags = ApplicationInfo.FLAG_HAS_CODE | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = source.getPath();
        // Registering through the shadow package manager makes the app appear when the system's
        // installed packages are listed.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static List<String> virtualSpace() {
        List<String> apps = new ArrayList<>();
        for (InstalledAppInfo info : VirtualCore.get().getInstalledApps(0)) {
            // Entries are "pkg:versionCode" in the order getInstalledApps returns them, which the
            // assertions compare as is.
            apps.add(info.packageName + ":" + info.versionCode);
        }
        return apps;
    }

    private static View rowWithText(RecyclerView list, int textId, String text) {
        // Only children that have been laid out are searched; null means no row had the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void downloadedApkAndXapkWithObbEndDoneAndListedInTheVirtualSpace() throws Exception {
        AppDriver.startDownloadService();
        GameInfo run = game(RUN);
        GameInfo castle = game(CASTLE);
        // the phone's /sdcard is the external storage here
        File obb = new File(Environment.getExternalStorageDirectory(), castle.GameResPackageFileName.substring("/sdcard/".length()));
        castle.GameResPackageFileName = obb.getPath();

        DownloadManager.INSTANCE.startDownload(run);
        DownloadManager.INSTANCE.startDownload(castle);
        // the save comes before its announcement, so both are waited for
        assertTrue(states.seen.toString(), waitClocked(() -> state(RUN) == 4 && state(CASTLE) == 4
                && String.join(",", states.of(RUN)).endsWith("4") && String.join(",", states.of(CASTLE)).endsWith("4"), 90000));

        assertEquals(java.util.Arrays.asList(CASTLE + ":21", RUN + ":12"), virtualSpace());
        assertTrue("unzipped (5), installing (7), done (4): " + states.of(CASTLE),
                String.join(",", states.of(CASTLE)).matches(".*5,7,4$"));
        assertTrue("installing (7), done (4): " + states.of(RUN), String.join(",", states.of(RUN)).matches(".*7,4$"));
        // The extracted OBB must be exactly 524,288 bytes long.
        assertEquals(524288, obb.length());
        AppInfo castleRow = row(CASTLE);
        assertEquals("2.0.1", castleRow.installVersionName);
        assertEquals(21, castleRow.installVersionCode);
        assertEquals(VirtualCore.get().getAppDir(CASTLE).getPath(), castleRow.installPath);
    }

    @Test
    public void uninstallFromTheManagementScreen() throws Exception {
        installRun();

        Activity screen = AppDriver.start(new Intent(app(), AppManagementActivity.class).putExtra("Item", 1));
        RecyclerView list = screen.findViewById(R.id.recycler_app);
        assertTrue(waitClocked(() -> rowWithText(list, R.id.lol_tv_title, "星际跑酷") != null, 10000));
        rowWithText(list, R.id.lol_tv_title, "星际跑酷").performClick();
        // Two dialogs in turn: the first offers tv_app_del_data, then the confirmation's tv_sure
        // completes the uninstall.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_app_del_data).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();

        // The list empties once the uninstall ends; the record, the app's directory and the
        // virtual install are all checked gone.
        assertTrue(waitClocked(() -> list.getAdapter().getItemCount() == 0, 10000));
        assertFalse(VirtualCore.get().isAppInstalled(RUN));
        assertFalse(VirtualCore.get().getAppDir(RUN).exists());
        assertNull(row(RUN));
    }

    @Test
    public void deleteInTheLauncherPopupLeavesTheScreenFreeWhileTheUninstallWaits() throws Exception {
        installRun();
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] stopped = new boolean[1];
        AppManagerPopup popup = new AppManagerPopup(front, game(RUN), new StateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                stopped[0] = true;
            }
        });
        popup.showAsDropDown(front.getWindow().getDecorView());

        // the virtual space is busy with another call (for up to 8 s) when delete is tapped
        AtomicBoolean busy = new AtomicBoolean(true);
        // held makes sure the other thread holds VirtualCore's monitor before delete is tapped;
        // free releases it early.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch free = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (VirtualCore.get()) {
                held.countDown();
                try {
                    // The lock is kept for up to 8 seconds, or until free is counted down.
                    free.await(8, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                busy.set(false);
            }
        }).start();
        held.await();
        popup.getContentView().findViewById(R.id.pop_manager_delete_app).performClick();
        assertTrue(waitClocked(() -> stopped[0], 10000));
        // busy still true shows onStop came while VirtualCore's monitor was held elsewhere, so the
        // screen did not wait on the uninstall.
        assertTrue("the screen waited for the uninstall", busy.get());
        free.countDown();
        // Once the lock is released, the popup closes and the app and its record go away.
        assertTrue(waitClocked(() -> !popup.isShowing() && !VirtualCore.get().isAppInstalled(RUN) && row(RUN) == null, 10000));
    }

    @Test
    public void importClonesAPhoneAppIntoTheVirtualSpace() throws Exception {
        installOnPhone("com.phone.notes", "Notes", 31, "3.1");
        Activity screen = AppDriver.start(new Intent(app(), AppImportActivity.class));
        RecyclerView list = screen.findViewById(R.id.lol_all_improt_list);
        assertTrue(waitClocked(() -> rowWithText(list, R.id.tv_import_apply_name, "Notes") != null, 10000));
        View item = rowWithText(list, R.id.tv_import_apply_name, "Notes");
        // The letter column shows the label's first letter, N for Notes.
        assertEquals("N", ((TextView) item.findViewById(R.id.tv_import_apply_letter)).getText().toString());
        item.findViewById(R.id.tv_import_apply).performClick();

        assertTrue(waitClocked(() -> row("com.phone.notes") != null, 15000));
        assertEquals(Collections.singletonList("com.phone.notes:31"), virtualSpace());
        AppInfo notes = row("com.phone.notes");
        assertEquals("Notes", notes.appName);
        assertEquals(6, notes.installType);
        assertEquals(VirtualCore.get().getAppDir("com.phone.notes").getPath(), notes.installPath);
    }

    @Test
    public void thePhonesAppsReachTheImportListOnce() throws Exception {
        installOnPhone("com.phone.notes", "Notes", 31, "3.1");
        AppImportModel model = new AppImportModel(app());
        List<Object> seen = new ArrayList<>();
        // observeForever records every value the live data emits, with no lifecycle owner needed.
        model.getSectionedAppsLiveData().observeForever(seen::add);
        model.loadInstalledApps();
        assertTrue(waitClocked(() -> !seen.isEmpty(), 10000));
        // The condition never holds; the extra 500 ms gives a second emission time to show up, and
        // exactly one is expected.
        waitClocked(() -> false, 500);
        assertEquals(1, seen.size());
    }

    @Test
    public void anUpdateIsFoundAndApplied() throws Exception {
        // the virtual space holds version 11 of a game whose home data says 12
        installOnPhone(RUN, "星际跑酷", 11, "1.1.0");
        // Installs the phone's version 11 into the virtual space through a package: URI; status 0
        // is asserted as success.
        assertEquals(0, VirtualCore.get().installPackage(Uri.parse("package:" + RUN), null).status);
        GameHomeManager.INSTANCE.updateHomeInfoState(HomePreInfoManager.INSTANCE.getHomePreInfo());
        // The record's versionCode reaching 12 shows the home data's newer version was noticed
        // while 11 is installed.
        assertTrue(waitClocked(() -> row(RUN) != null && row(RUN).versionCode == 12, 10000));

        AppDriver.startDownloadService();
        Activity screen = AppDriver.start(new Intent(app(), DownAppUpdateActivity.class));
        RecyclerView list = screen.findViewById(R.id.recycler_app_update);
        assertTrue(waitClocked(() -> rowWithText(list, R.id.lol_tv_title, "星际跑酷") != null, 10000));
        // The update row shows the installed version, 1.1.0.
        assertEquals("1.1.0", ((TextView) rowWithText(list, R.id.lol_tv_title, "星际跑酷")
                .findViewById(R.id.tv_update_old_version)).getText().toString());
        screen.findViewById(R.id.tv_app_update_all).performClick();

        // The list empties when the update is applied; then version 12 is in the virtual space and
        // the no-data layout shows.
        assertTrue(states.seen.toString(), waitClocked(() -> list.getAdapter().getItemCount() == 0, 60000));
        assertEquals(Collections.singletonList(RUN + ":12"), virtualSpace());
        assertEquals(12, row(RUN).installVersionCode);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_update_no_data).getVisibility());
    }

    @Test
    public void theAppsOwnUpdateIsDownloadedAndOfferedToTheSystemInstaller() throws Exception {
        VersionInfo newer = newerVersion();
        // checkVersion is given 1080 as the current code and finds 1090.
        assertEquals(1090, newer.getVersionCode());

        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateDialog dialog = new UpdateDialog(front, newer);
        dialog.show();
        dialog.findViewById(R.id.all_view).performClick();

        Intent[] installer = new Intent[1];
        // getNextStartedActivity consumes the next started intent, so the poll stores the first
        // one it sees.
        assertTrue(waitClocked(() -> (installer[0] = shadowOf(app()).getNextStartedActivity()) != null, 30000));
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The downloaded file's name joins the package, versionNum and version code:
        // com.ixridex.hw_ + versionNum + _1090.apk.
        File apk = new File(PathConfig.APK_DIR, "com.ixridex.hw_" + newer.getVersionNum() + "_1090.apk");
        assertTrue(apk.length() > 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theGameUpdateAndImportTipsDialogsShownAgainBelongToTheNewScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> taps = new ArrayList<>();
        // a game's update dialog closed by back; the next game's, from another screen, updates that game
        GameUpdateDialog.showGameUpdate(first, game(RUN), 1, () -> taps.add(RUN));
        // Back closes the first dialog without running its callback.
        ShadowDialog.getLatestDialog().onBackPressed();
        // The condition never holds, so this just lets 100 ms pass.
        waitClocked(() -> false, 100);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        GameUpdateDialog.showGameUpdate(second, game(CASTLE), 1, () -> taps.add(CASTLE));
        ShadowDialog.getLatestDialog().findViewById(R.id.upgame_dialog_tv_up).performClick();
        // Only CASTLE's callback ran; closing RUN's dialog with back never triggered it.
        assertEquals(Collections.singletonList(CASTLE), taps);
        // The newest dialog's context wraps the second screen, not the first.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        // the import tips of a screen that is gone, then shown on the next one
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        ImportTipsDialog.showTips(gone.get());
        // The first screen is destroyed before tips are shown again, so the second call must not
        // reuse the dead screen's dialog.
        gone.pause().stop().destroy();
        ImportTipsDialog.showTips(second);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof ImportTipsDialog && tips.isShowing());
        assertSame(second, ((ContextWrapper) tips.getContext()).getBaseContext());
    }

    @Test
    public void theAppsOwnUpdateRetriedAfterAFailedDownloadIsDownloaded() throws Exception {
        VersionInfo newer = newerVersion();
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateDialog dialog = new UpdateDialog(front, newer);
        dialog.show();
        TextView button = dialog.findViewById(R.id.tv_update_sure);
        // The port is kept so the server restarts where the version info's download address
        // points.
        int port = server.port();
        server.stop();
        dialog.findViewById(R.id.all_view).performClick();
        // The button text 重试 shows the failed download was noticed.
        assertTrue(waitClocked(() -> "重试".contentEquals(button.getText()), 20000));

        server.start(port);
        dialog.findViewById(R.id.all_view).performClick();
        assertTrue(waitClocked(() -> shadowOf(app()).getNextStartedActivity() != null, 30000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCorruptXapkEndsInTheInstallFailedState() throws Exception {
        DownBean bean = DownloadManager.INSTANCE.getDownBean(game(CASTLE));
        // The file is put at the bean's install path, where the zip install expects its archive.
        File file = new File(bean.installApkPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "not a zip at all".getBytes("UTF-8"));
        // The temp directory sits beside the archive.
        ZipInstallTask.installFromZip(bean.installApkPath, file.getParent() + "/x-temp", bean);

        assertTrue(states.seen.toString(), waitClocked(() -> state(CASTLE) == 10, 20000));
        assertFalse(VirtualCore.get().isAppInstalled(CASTLE));
    }

    @Test
    public void aDamagedXapkEndsInTheInstallFailedState() throws Exception {
        // the download's bytes damaged inside the OBB, after the APK: the unzip fails part way
        DownBean bean = DownloadManager.INSTANCE.getDownBean(game(CASTLE));
        File file = new File(bean.installApkPath);
        copyServed(bean.url, file);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // For a file of n bytes, byte n − 10000 is XORed with 0x55, which always changes it.
        bytes[bytes.length - 10000] ^= 0x55;
        Files.write(file.toPath(), bytes);
        ZipInstallTask.installFromZip(bean.installApkPath, file.getParent() + "/x-temp", bean);

        assertTrue(waitClocked(() -> state(CASTLE) == 10, 20000));
        assertFalse(VirtualCore.get().isAppInstalled(CASTLE));
    }

    @Test
    public void anXapkUnzipsIntoAnInstallerWithoutADownloadRecord() throws Exception {
        File file = new File(app().getCacheDir(), "castle.xapk");
        copyServed(game(CASTLE).GameDownloadUrl, file);
        // The null second argument means no download record is passed to the installer.
        BaseInstaller installer = ApkInstallerFactory.createInstaller(file.getPath(), null);
        assertNotNull(installer);
        // The installer's APK path must name a real file once the XAPK is unpacked.
        assertTrue(new File(installer.getApkPath()).isFile());
    }

    @Test
    public void aBackgroundInstallOfAnUnreadableArchiveReportsItsFailure() throws Exception {
        DownBean bean = DownloadManager.INSTANCE.getDownBean(game(RUN));
        File file = new File(bean.installApkPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "not an apk".getBytes("UTF-8"));
        // A one-element array lets the anonymous callback report the failure code back.
        int[] failed = {0};
        VirtualInstallUtil.installInBackground(app(), bean, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(int code, String msg) {
                failed[0] = code;
            }
        });
        // The failure arrives with code 10 and nothing is installed.
        assertTrue(waitClocked(() -> failed[0] == 10, 10000));
        assertFalse(VirtualCore.get().isAppInstalled(RUN));
    }

    @Test
    public void stateButtonsFollowOutsideInstallsAndDeletes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A game installed on the phone itself (install type 1), not there yet: both buttons offer the download.
        game(CASTLE).InstallType = 1;
        List<CommonStateView> buttons = buttons(host, game(CASTLE));
        assertTrue(waitClocked(() -> buttons.stream().allMatch(b -> "下载".contentEquals(b.getText())), 5000));
        // Calls onReceive directly with a PACKAGE_ADDED intent, as if the system had broadcast the
        // install.
        new AppInstallReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CASTLE)));
        assertTrue(waitClocked(() -> buttons.stream().allMatch(b -> "打开".contentEquals(b.getText())), 5000));

        // An installed game deleted with its record: the buttons offer the download and a tap no longer opens it.
        DownBean bean = DownloadManager.INSTANCE.getDownBean(game(RUN));
        // Setting state 4 and saving gives RUN a record whose buttons show 打开.
        bean.state = 4;
        DownloadStore.saveToAppInfo(bean);
        assertTrue(waitClocked(() -> state(RUN) == 4, 5000));
        List<CommonStateView> installed = buttons(host, game(RUN));
        assertTrue(waitClocked(() -> installed.stream().allMatch(b -> "打开".contentEquals(b.getText())), 5000));
        AppInfo deleted = row(RUN);
        // The delete runs on another thread and is joined, so it finishes before the event below
        // is posted.
        Thread delete = new Thread(() -> AppDatabase.getInstance().getAppInfoDao().deleteApp(deleted));
        delete.start();
        delete.join();
        // The event carries the deleted record so the bound buttons refresh.
        EventBus.getDefault().post(new InfoHolders.InfoHolder(deleted));
        assertTrue(waitClocked(() -> installed.stream().allMatch(b -> "下载".contentEquals(b.getText())), 5000));
        // Reflection reads the private appInfo field to check what a tap would act on, which the
        // button text alone cannot show.
        java.lang.reflect.Field appInfo = CommonStateView.class.getDeclaredField("appInfo");
        appInfo.setAccessible(true);
        for (CommonStateView button : installed) {
            AppInfo shown = (AppInfo) appInfo.get(button);
            assertTrue("a tap would open the deleted game", shown == null || shown.state != 4);
        }
    }

    /** A leaderboard button and a launcher cell's button, shown on the screen and bound to the game. */
    private static List<CommonStateView> buttons(Activity host, GameInfo game) {
        // Both buttons are added to the content view so they are attached to a window while bound.
        CommonStateTextView common = new CommonStateTextView(host);
        GameUpStateTextView launcher = new GameUpStateTextView(host);
        ViewGroup content = host.findViewById(android.R.id.content);
        content.addView(common);
        content.addView(launcher);
        common.setGameInfo(game);
        launcher.setGameInfo(game);
        return Arrays.asList(common, launcher);
    }

    @Test
    public void theImportListsSectionTitlesDrawWhileARowIsRemoved() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<AZItem<AppItem>> items = new ArrayList<>();
        for (String name : new String[]{"Notes", "Maps", "Clock"}) {
            AppItem app = new AppItem();
            app.label = name;
            AZItem<AppItem> item = new AZItem<>();
            item.setItem(app);
            item.setSection(name.substring(0, 1));
            items.add(item);
        }
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        AppImportAdapter adapter = new AppImportAdapter(items);
        list.setAdapter(adapter);
        list.addItemDecoration(new AZTitleDecoration(new AZTitleDecoration.DecorationConfig(host)));
        host.setContentView(list);
        // Waits until all three rows are children before removing one.
        waitClocked(() -> list.getChildCount() == 3, 2000);

        items.remove(1);
        // The middle row is removed from the data and the adapter is told, then the list is laid
        // out and drawn while that removal is pending.
        adapter.notifyItemRemoved(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getChildCount());
        // Drawing runs the section title decoration; the test fails if it throws.
        list.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    /** The app's newer version, as the version check finds it. */
    private static VersionInfo newerVersion() {
        VersionInfo[] found = new VersionInfo[1];
        // 1080 is given as the installed version code, so any newer one the server offers is
        // returned.
        VersionRepository.checkVersion(1080, new ResultCallback<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo result) {
                found[0] = result;
            }
        });
        // The one-element array receives the callback's result, and the poll waits until it is
        // set.
        assertTrue(waitClocked(() -> found[0] != null, 20000));
        return found[0];
    }

    /** A finished download of RUN handed on as the download listener does for an APK, installed. */
    private static void installRun() throws Exception {
        DownBean bean = DownloadManager.INSTANCE.getDownBean(game(RUN));
        // The served archive is copied to the bean's install path, so the file exists as after a
        // finished download.
        copyServed(bean.url, new File(bean.installApkPath));
        // Enqueuing the bean starts the install, and the wait ends when RUN's record reaches state
        // 4.
        VaInstallManager.getInstance().enqueue(bean);
        assertTrue(waitClocked(() -> state(RUN) == 4, 20000));
    }
}
