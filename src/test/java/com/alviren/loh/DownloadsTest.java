/*
 * Robolectric tests that drive the app's download feature the way a user would: they tap game
 * state buttons on the home screen, open the download management screen and the Wi-Fi dialog, and
 * also call the download managers, the downloading worker and the listener dispatcher directly.
 * Every test starts from setUp, which gives a fresh process and a local file server, registers an
 * account, reaches the home screen on the 排行 tab, caches each game's served bytes and records how
 * many file requests came before the test. Tests then act and poll with waitClocked until labels,
 * row states or files on disk match. The helpers find views by walking the view tree and read the
 * app's private fields by reflection. tearDown waits for every queued task to settle, fails on any
 * exception an EventBus handler threw, and always pauses FileDownloader and stops the server.
 */
package com.alviren.loh;

import static com.alviren.loh.AppDriver.game;
import static com.alviren.loh.AppDriver.row;
import static com.alviren.loh.AppDriver.waitClocked;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameAccelerator;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.dialog2.WifiDownloadDialog;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadLogger;
import com.alviren.loh.download.DownloadManager2;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.download.DownloadStore;
import com.alviren.loh.download.FileDownListener;
import com.alviren.loh.download.FileDownListenerDispatcher;
import com.alviren.loh.model2.DownWorkEvent;
import com.alviren.loh.ui.activity.AppManagementActivity;
import com.alviren.loh.ui.activity.DownAppUpdateActivity;
import com.alviren.loh.ui.activity.HomeActivity;
import com.alviren.loh.ui.activity.login.LoginActivity;
import com.alviren.loh.ui.adapter.DownManagementAdapter;
import com.alviren.loh.ui.fragment.DownManagementFragment;
import com.alviren.loh.ui.widget.stateview.CommonStateTextView;
import com.alviren.loh.ui.widget.stateview.CommonStateView;
import com.alviren.loh.ui.widget.stateview.UpdateStateTextView;
import com.alviren.loh.util.Md5Util;
import com.beltato.download.kernel.BaseDownloadInfo;
import com.beltato.download.worker.DownloadWorker;
import com.ixridex.hw.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.store.UserSession;
import lib.net.http.NetClient;
import server.StubServer;

/**
 * Issue 10: downloads started, paused, resumed, deleted and retried from a game's state button on the home screen,
 * queued one at a time, behind the Wi-Fi gate; against the stand-in server's files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * The account that setUp registers and that both login helpers type into the login screen.
     */
    private static final String PHONE = "13900000010";
    private static final String PASSWORD = "secret10";
    /**
     * Package names of the two games the tests download; game, path, file, served and complete all
     * look a game up by this name.
     */
    private static final String RUN = "com.demo.starrun";
    private static final String FISH = "com.demo.deepfish";

    /**
     * A new server for each test; some tests stop it and start it again on the same port to make
     * downloads fail and then succeed.
     */
    private StubServer server;
    private HomeActivity home;
    /**
     * Registered with EventBus in setUp, so exceptions thrown by any subscriber during the test
     * are collected; tearDown requires the list to be empty.
     */
    private final Failures failures = new Failures();
    /**
     * Served bytes per package, filled lazily by served(pkg) and reused as the expected file
     * content.
     */
    private final Map<String, byte[]> served = new java.util.HashMap<>();
    /** Requests the server had before the test's own. */
    private int earlier;

    @Before
    public void setUp() throws Exception {
        // Order matters here: Wi-Fi is reported connected before the server starts and before the
        // home screen opens, so the app never starts up seeing only mobile data.
        AppDriver.freshProcess();
        AppDriver.hostDownloads();
        // Registered before the home screen is reached, so handler failures during app start are
        // caught as well.
        EventBus.getDefault().register(failures);
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        server = AppDriver.startServer();
        AppDriver.register(server, PHONE, PASSWORD);
        home = toHome();
        // the accelerators the start queues are done before the test taps anything
        assertTrue(waitClocked(() -> !(Boolean) field(DownloadManager.INSTANCE, "isDowning"), 20000));
        // The game buttons must be on screen, because findButton only accepts views that are
        // shown.
        selectTab(home, "排行");
        // Fetching both files here, before any test slows the server, keeps these fetches out of
        // the count taken next, since that count is read afterwards.
        served(RUN);
        served(FISH);
        earlier = server.fileRequests().size();
    }

    /** The file requests made since setUp. */
    private List<String> requests() {
        // Example: with 5 requests before the test and 8 now, this returns the last 3; the list is
        // fetched again on each call, so it grows as the app makes requests.
        List<String> all = server.fileRequests();
        return all.subList(earlier, all.size());
    }

    @After
    public void tearDown() {
        // The waiting comes first, so that a task still running cannot reach the next test; the
        // empty-failures check comes after it so late handler errors are counted too.
        try {
            // the installs that finished downloads started end in this test's space, not in the next one's
            assertTrue(waitClocked(() -> ((Map<?, ?>) field(DownloadManager.INSTANCE, "downTasks")).values().stream()
                    .map(p -> ((android.support.v4.util.Pair<?, ?>) p).first)
                    .allMatch(b -> java.util.Arrays.asList(2, 3, 4, 9, 10, 11)
                            .contains(((com.alviren.loh.download.DownBean) b).state)), 15000));
            assertTrue(failures.thrown.toString(), failures.thrown.isEmpty());
        } finally {
            // Runs even when an assertion above fails, so no transfer keeps writing and the port
            // is freed for the next test.
            FileDownloader.getImpl().pauseAll();
            server.stop();
        }
    }

    /** What the screens' event handlers threw (EventBus only logs it). */
    public static class Failures {
        /**
         * Appended on whatever thread EventBus delivers on; tests read it only after their actions
         * have settled.
         */
        final List<Throwable> thrown = new ArrayList<>();

        /**
         * EventBus posts a SubscriberExceptionEvent when another subscriber's handler throws, so
         * this catches failures that would otherwise only be logged.
         */
        @org.greenrobot.eventbus.Subscribe
        public void on(org.greenrobot.eventbus.SubscriberExceptionEvent event) {
            thrown.add(event.throwable);
        }
    }

    // ------------------------------------------------------------------ the tests

    @Test
    public void aTapDownloadsTheGameFileWithItsProgressOnTheButton() throws Exception {
        CommonStateView button = button(RUN);
        assertEquals("下载", button.getText().toString());
        // not signed in: the login screen opens and nothing is queued
        button.performClick();
        Activity login = AppDriver.followNext(2000);
        assertTrue(login instanceof LoginActivity);
        assertTrue(requests().stream().noneMatch(r -> r.startsWith(RUN)));
        login(login);

        // Attached before the second tap, so every label the button takes during the download is
        // recorded in order.
        List<String> texts = textsOf(button);
        // Slowing each chunk keeps the download in progress long enough for percentage labels to
        // appear.
        server.setFileChunkDelay(30);
        button.performClick();
        assertTrue(waitClocked(() -> complete(RUN), 20000));
        assertArrayEquals(served(RUN), Files.readAllBytes(new File(path(RUN)).toPath()));
        // the button showed the download's progress on its way
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("[1-9][0-9]?%")));
    }

    @Test
    public void pauseThenResumeGoesOnFromWhereItStoppedWithARangeRequest() throws Exception {
        CommonStateView button = startSlow();
        // The second tap on a button showing a percentage pauses the transfer; the wait below
        // requires both the label 继续 and row state 3.
        button.performClick();
        assertTrue(waitClocked(() -> "继续".contentEquals(button.getText()) && row(RUN).state == 3, 5000));
        // A paused download has not reached its final path; FileDownloader keeps partial data
        // under its temp path until the end.
        assertFalse(new File(path(RUN)).exists());
        // The request count at the moment of pausing; assertResumed only inspects requests made
        // after it.
        int before = requests().size();

        // Without the delay the resumed download ends well inside the 10 s wait.
        server.setFileChunkDelay(0);
        button.performClick();
        assertTrue(waitClocked(() -> complete(RUN), 10000));
        assertResumed(RUN, before);
        assertArrayEquals(served(RUN), Files.readAllBytes(new File(path(RUN)).toPath()));
    }

    @Test
    public void deleteOnTheDownloadScreenRemovesTheFileAndTheRow() throws Exception {
        CommonStateView button = startSlow();
        button.performClick();
        assertTrue(waitClocked(() -> row(RUN) != null && row(RUN).state == 3, 5000));
        // FileDownloader's temp path for the final path; its existence shows partial data was kept
        // while paused.
        String temp = FileDownloadUtils.getTempPath(path(RUN));
        assertTrue(new File(temp).exists());

        // the home screen's download icon opens the download screen; edit, select the game, delete, confirm
        View icon = shown(home.getWindow().getDecorView(), R.id.iv_icon_sp);
        icon.performClick();
        // followNext returns the activity the icon tap started, within 3 s.
        FragmentActivity screen = (FragmentActivity) AppDriver.followNext(3000);
        assertTrue(screen instanceof AppManagementActivity);
        View page = downloadPage(screen);
        RecyclerView list = page.findViewById(R.id.recyclerView_download);
        // The row is polled for because the download list fills after the screen opens.
        assertTrue(waitClocked(() -> rowView(list, "星际跑酷") != null, 5000));
        page.findViewById(R.id.tv_down_edit).performClick();
        // The edit button makes each row's selection box visible; it is tapped only once it is
        // shown.
        assertTrue(waitClocked(() -> rowView(list, "星际跑酷").findViewById(R.id.item_tv_down_box).isShown(), 2000));
        rowView(list, "星际跑酷").findViewById(R.id.item_tv_down_box).performClick();
        page.findViewById(R.id.tv_down_del).performClick();
        // The delete button opens a confirmation dialog; its sure button performs the deletion.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_sure).performClick();

        // Both the stored row and the list entry must be gone before the files are checked.
        assertTrue(waitClocked(() -> row(RUN) == null && rowView(list, "星际跑酷") == null, 5000));
        assertFalse(new File(temp).exists());
        assertFalse(new File(path(RUN)).exists());
        // the game's button on the home screen offers the download again
        assertTrue(waitClocked(() -> "下载".contentEquals(button.getText()), 5000));
    }

    @Test
    public void aFailedDownloadEndsInStateNineAndTheButtonRetriesIt() throws Exception {
        login();
        CommonStateView button = button(RUN);
        // The port is kept so the server can come back where the app's download URLs point.
        int port = server.port();
        server.stop();
        // With the server down, the tap starts a download whose connection attempts fail.
        button.performClick();
        // DownloadManager tries again every 2 s; once it gives up, the row and the button are left at 9
        assertTrue(waitClocked(() -> "重试".contentEquals(button.getText()) && row(RUN).state == 9, 40000));
        assertFalse(new File(path(RUN)).exists());

        server.start(port);
        // Tapping the button while it shows 重试 starts the download again, now against a live
        // server.
        button.performClick();
        assertTrue(waitClocked(() -> complete(RUN), 10000));
        assertArrayEquals(served(RUN), Files.readAllBytes(new File(path(RUN)).toPath()));
    }

    @Test
    public void aSecondDownloadWaitsInTheQueueUntilTheFirstIsDone() throws Exception {
        login();
        CommonStateView run = button(RUN);
        // Walks up from RUN's button to the enclosing RecyclerView, relying on the button sitting
        // inside one.
        View list = run;
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
        CommonStateView fish = button(FISH);
        server.setFileChunkDelay(60);
        run.performClick();
        // FISH is tapped only once RUN shows a percentage, so FISH meets a download already under
        // way.
        assertTrue(waitClocked(() -> run.getText().toString().endsWith("%"), 10000));
        fish.performClick();
        // While RUN runs, FISH must show 待下载 with row state 6, and the server must have had no
        // request for it.
        assertTrue(waitClocked(() -> "待下载".contentEquals(fish.getText()) && row(FISH).state == 6, 5000));
        assertTrue(requests().stream().noneMatch(r -> r.startsWith(FISH)));

        assertTrue(waitClocked(() -> complete(RUN) && complete(FISH), 20000));
        List<String> requests = requests();
        // Example: requests [run, run, fish, fish] give lastOfRun 1 and firstOfFish 2, which
        // passes; any RUN request after FISH's first would push lastOfRun past it.
        int lastOfRun = -1;
        int firstOfFish = -1;
        for (int i = 0; i < requests.size(); i++) {
            lastOfRun = requests.get(i).startsWith(file(RUN)) ? i : lastOfRun;
            firstOfFish = firstOfFish < 0 && requests.get(i).startsWith(file(FISH)) ? i : firstOfFish;
        }
        assertTrue(requests.toString(), lastOfRun < firstOfFish);
        assertArrayEquals(served(FISH), Files.readAllBytes(new File(path(FISH)).toPath()));
    }

    @Test
    public void wifiLostPausesTheDownloadAndWifiBackResumesIt() throws Exception {
        CommonStateView button = startSlow();
        // The app is told that Wi-Fi dropped while mobile data stays connected.
        wifi(false);
        // Losing Wi-Fi pauses the download: label 待WIFI and row state 3.
        assertTrue(waitClocked(() -> "待WIFI".contentEquals(button.getText()) && row(RUN).state == 3, 5000));
        int before = requests().size();

        // on mobile data a tap asks first; cancelling leaves it paused
        button.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof WifiDownloadDialog && ask.isShowing());
        ask.findViewById(R.id.tv_cancel).performClick();
        // A condition that never holds makes waitClocked only let 500 ms pass, giving a cancelled
        // dialog time to act before the checks.
        waitClocked(() -> false, 500);
        assertFalse(ask.isShowing());
        assertEquals(3, row(RUN).state);
        // Cancelling must not have sent any new file request.
        assertEquals(before, requests().size());

        // Wi-Fi back (with the download screen open, which hears the queue event too)
        shown(home.getWindow().getDecorView(), R.id.iv_icon_sp).performClick();
        FragmentActivity screen = (FragmentActivity) AppDriver.followNext(3000);
        // The download page must exist with a view, so its event subscriber is live when Wi-Fi
        // returns.
        downloadPage(screen);
        server.setFileChunkDelay(0);
        wifi(true);
        assertTrue(waitClocked(() -> complete(RUN), 10000));
        // Resuming after Wi-Fi returns must continue from the saved offset rather than fetch the
        // whole file again.
        assertResumed(RUN, before);
    }

    @Test
    public void onMobileDataTheDialogLetsAPausedDownloadGoOn() throws Exception {
        CommonStateView button = startSlow();
        wifi(false);
        assertTrue(waitClocked(() -> "待WIFI".contentEquals(button.getText()), 5000));

        button.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof WifiDownloadDialog && ask.isShowing());
        server.setFileChunkDelay(0);
        // Confirming in the dialog resumes the download over mobile data.
        ask.findViewById(R.id.tv_sure).performClick();
        assertTrue(waitClocked(() -> complete(RUN), 10000));
        assertFalse(ask.isShowing());
        assertArrayEquals(served(RUN), Files.readAllBytes(new File(path(RUN)).toPath()));
    }

    @Test
    public void downloadManager2PausesOnlyTheDownloadAskedForAndRecordsItsEnd() throws Exception {
        DownloadManager2 m = DownloadManager2.INSTANCE;
        server.setFileChunkDelay(100);
        // an accelerator download (configType 3) runs while a game waits behind it
        GameAccelerator.GameAcceleratorInfo boost = new GameAccelerator().new GameAcceleratorInfo();
        boost.GameAcceleratorPackageName = FISH;
        boost.GameAcceleratorDownUrl = game(FISH).GameDownloadUrl;
        m.startVPN(Collections.singletonList(boost));
        m.startDownload(game(RUN));
        // The beans are looked up after both starts, from DownloadManager2's own list, so the test
        // holds the very objects the manager updates.
        DownBean fish = bean2(FISH);
        DownBean run = bean2(RUN);
        // Bytes in FISH's temp file show the accelerator download has begun before the pause and
        // stop calls are made.
        assertTrue(waitClocked(() -> new File(FileDownloadUtils.getTempPath(fish.downPath)).length() > 0, 10000));
        // pauseAll skips the accelerator, and stopping the waiting game stops nothing else
        m.pauseAll();
        m.stopDownload(run.url);
        assertTrue(waitClocked(() -> fish.state == 4, 10000));
        assertArrayEquals(served(FISH), Files.readAllBytes(new File(fish.downPath).toPath()));

        // the game starts next; stopped, it is paused (3), and startAll takes it on to its end
        assertTrue(waitClocked(() -> new File(FileDownloadUtils.getTempPath(run.downPath)).length() > 0, 10000));
        m.stopDownload(run.url);
        assertTrue(waitClocked(() -> run.state == 3, 5000));
        server.setFileChunkDelay(0);
        // startAll resumes the paused game; it then reaches state 4 with the served bytes.
        m.startAll();
        assertTrue(waitClocked(() -> run.state == 4, 10000));
        assertArrayEquals(served(RUN), Files.readAllBytes(new File(run.downPath).toPath()));
        assertTrue(m.isGameDowned());
    }

    @Test
    public void downloadWorkerResumesRetriesAndTakesLargeLengths() throws Exception {
        File dir = new File(AppDriver.app().getFilesDir(), "worker");
        // mkdirs returns true only if it created the directory, so the worker starts with no
        // leftover files from an earlier run.
        assertTrue(dir.mkdirs());
        // NetClient.rewrite turns the game's URL into one this test can open directly, just as
        // served does.
        String url = NetClient.rewrite(game(RUN).GameDownloadUrl);
        byte[] whole = served(RUN);
        // half of the file is there already, so what remains is as long as what is there
        Files.write(new File(dir, "half.apk.temp").toPath(), Arrays.copyOf(whole, whole.length / 2));
        // The completion total must be the full length, not the remainder, and the resulting file
        // must match byte for byte.
        assertTrue(work(url, dir, "half.apk").contains("complete " + whole.length));
        assertArrayEquals(whole, Files.readAllBytes(new File(dir, "half.apk").toPath()));

        // a server that answers the resumed request with the whole file (200, as for an image)
        String icon = NetClient.rewrite(game(RUN).GameIcon);
        byte[] png;
        try (InputStream in = new URL(icon).openStream()) {
            png = in.readAllBytes();
        }
        // Only the first 100 bytes are placed; since the server answers the resumed request with
        // the whole image, the result must equal the image and not those 100 bytes followed by it.
        Files.write(new File(dir, "icon.png.temp").toPath(), Arrays.copyOf(png, 100));
        assertTrue(work(icon, dir, "icon.png").contains("complete " + png.length));
        assertArrayEquals(png, Files.readAllBytes(new File(dir, "icon.png").toPath()));

        // the first attempt finds no server; the next one, 2 s on, gets the file
        int port = server.port();
        server.stop();
        List<String> events = new CopyOnWriteArrayList<>();
        // start returns true when the worker accepts the task; its first connection fails because
        // the server is down.
        assertTrue(worker(url, dir, "retried.apk", events).start());
        // A real sleep of 500 ms, shorter than the 2 s retry gap, so the server is back before the
        // next attempt.
        Thread.sleep(500);
        server.start(port);
        assertTrue(events.toString(), waitClocked(() -> events.contains("complete " + whole.length), 10000));
        assertArrayEquals(whole, Files.readAllBytes(new File(dir, "retried.apk").toPath()));

        // a file over 2 GB: its length is taken whole, then a pause stops it
        com.sun.net.httpserver.HttpServer big = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        big.createContext("/", ex -> {
            // The declared length is 3L << 30 = 3221225472 bytes, beyond an int's 2147483647, so a
            // total that passed through an int would not show up as this value.
            ex.sendResponseHeaders(200, 3L << 30);
            try (java.io.OutputStream out = ex.getResponseBody()) {
                // Endless 8 KiB writes every 20 ms; a write fails once the worker closes the
                // connection, which ends the handler quietly.
                while (true) {
                    out.write(new byte[8192]);
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException stopped) {
                // the worker paused
            }
        });
        big.start();
        try {
            List<String> bigEvents = new CopyOnWriteArrayList<>();
            DownloadWorker<BaseDownloadInfo> w = worker("http://127.0.0.1:" + big.getAddress().getPort() + "/big.apk",
                    dir, "big.apk", bigEvents);
            w.start();
            // A progress event carrying 3221225472 as its total shows the length was read as a
            // long.
            assertTrue(bigEvents.toString(), waitClocked(() -> bigEvents.contains("progress " + (3L << 30)), 5000));
            w.pause();
            assertTrue(bigEvents.toString(), waitClocked(() -> bigEvents.contains("paused"), 5000));
            // Stopping a paused transfer must not also report an error.
            assertFalse(bigEvents.toString(), bigEvents.contains("error"));
        } finally {
            // Stopped in finally, so the endless handler never outlives the test.
            big.stop(0);
        }
    }

    @Test
    public void aDownloadThatFailsIsMarkedFailedByItsLogger() throws Exception {
        // The bean comes from DownloadManager, and the logger is given it so its callbacks update
        // its state.
        DownBean bean = DownloadManager.INSTANCE.getDownBean(game(RUN));
        DownloadLogger logger = new DownloadLogger();
        logger.setTask(bean);
        server.setFileChunkDelay(100);
        // The download goes straight to FileDownloader with the logger as its listener, with no
        // manager in between.
        FileDownloader.getImpl().create(NetClient.rewrite(bean.url)).setPath(bean.downPath).setListener(logger).start();
        // State 1 is reached once the logger sees the transfer running; only then is the server
        // stopped.
        assertTrue(waitClocked(() -> bean.state == 1, 10000));
        server.stop();
        assertTrue(waitClocked(() -> bean.state == 9, 20000));
    }

    @Test
    public void aButtonListeningWhileAnInstallReportsProgressBreaksNothing() throws Exception {
        DownBean bean = DownloadManager.INSTANCE.getDownBean(game(RUN));
        CountDownLatch inside = new CountDownLatch(1);
        // The first listener's onCode blocks for 300 ms, keeping the dispatch busy inside the
        // listener list.
        FileDownListenerDispatcher.addListener(bean.url, new Quiet() {
            @Override
            public void onCode(int code) {
                inside.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // A one-element array lets the thread's lambda hand its throwable back to the test.
        Throwable[] thrown = new Throwable[1];
        // the install thread reports progress while a state button on the main thread starts listening
        Thread install = new Thread(() -> {
            try {
                FileDownListenerDispatcher.dispatchProgress(bean, 5);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        install.start();
        // The latch makes sure the second listener is added while the first is still inside
        // onCode.
        assertTrue(inside.await(5, TimeUnit.SECONDS));
        FileDownListenerDispatcher.addListener(bean.url, new Quiet());
        install.join();
        // Any throwable from dispatching progress fails the test, its text used as the message.
        assertNull(String.valueOf(thrown[0]), thrown[0]);
    }

    /** A listener that does nothing. */
    private static class Quiet implements FileDownListener {
        public void onBegin(DownBean downBean) {
        }

        public void onPending(DownBean downBean) {
        }

        public void onConnected(DownBean downBean) {
        }

        public void onProgress(int progress) {
        }

        public void onCode(int code) {
        }

        public void onProgressBean(DownBean downBean) {
        }

        public void onPaused() {
        }

        public void onCompleteNotify() {
        }

        public void onError() {
        }

        public void onWarn() {
        }

        public void onComplete() {
        }

        public void onRetry() {
        }
    }

    /** DownloadManager2's bean for the game's url. */
    private static DownBean bean2(String pkg) {
        // Matched on the game's unrewritten download URL; fails loudly instead of returning null.
        for (DownBean b : DownloadManager2.INSTANCE.getDownBeanList()) {
            if (b.url.equals(game(pkg).GameDownloadUrl)) {
                return b;
            }
        }
        throw new AssertionError("no bean for " + pkg);
    }

    /** A DownloadWorker as a caller writes one, noting its callbacks. */
    private static DownloadWorker<BaseDownloadInfo> worker(String url, File dir, String name, List<String> events) {
        // Each callback that a test checks is recorded as a string: progress carries the total,
        // complete carries the total, and paused, cancelled and error carry nothing.
        return new DownloadWorker<BaseDownloadInfo>(new BaseDownloadInfo(name, url, dir.getPath(), name)) {
            protected void onStart(String taskId, long totalSize) {
            }

            protected void onProgress(String taskId, long totalSize, long downloadSize, int percent) {
                events.add("progress " + totalSize);
            }

            protected void onPausing(String taskId) {
            }

            protected void onPaused(String taskId) {
                events.add("paused");
            }

            protected void onCancelled(String taskId) {
                events.add("cancelled");
            }

            protected void onQueued(String taskId) {
            }

            protected void onCancelling(String taskId) {
            }

            protected void onComplete(String taskId, String url, long totalSize) {
                events.add("complete " + totalSize);
            }

            protected void onError(String taskId) {
                events.add("error");
            }
        };
    }

    /** Runs a worker to its first complete or error, and returns its callbacks. */
    private static List<String> work(String url, File dir, String name) {
        // A thread-safe list, since the worker reports from its own thread.
        List<String> events = new CopyOnWriteArrayList<>();
        assertTrue(worker(url, dir, name, events).start());
        // The wait's result is ignored; callers check the returned events themselves, so a timeout
        // shows up as a failed contains check.
        waitClocked(() -> events.stream().anyMatch(e -> e.startsWith("complete") || e.equals("error")), 10000);
        return events;
    }

    @Test
    public void theUpdateListAndTheDownloadScreenTakeEventsAndTapsBeforeTheirListsLoad() {
        com.alviren.loh.download.DownBean bean = DownloadManager.INSTANCE.getDownBean(game(RUN));
        // the update list just created: its list is still being read
        DownAppUpdateActivity update = Robolectric.buildActivity(DownAppUpdateActivity.class).create().get();
        EventBus.getDefault().post(new DownWorkEvent(1, bean));
        update.findViewById(R.id.tv_app_update_all).performClick();
        // the download screen's page just shown: its list is still being read
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownManagementFragment page = new DownManagementFragment();
        // commitNow attaches the fragment synchronously, so its view exists right away while its
        // list is still loading.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        EventBus.getDefault().post(new DownWorkEvent.QueuedDownBean(bean));
        page.getView().findViewById(R.id.tv_down_edit).performClick();
        // Any exception a handler threw on these early events lands in failures.
        assertTrue(failures.thrown.toString(), failures.thrown.isEmpty());
    }

    @Test
    public void aReboundRowOrButtonShowsOnlyItsNewGame() throws Exception {
        ViewGroup content = home.findViewById(android.R.id.content);
        DownBean run = DownloadManager.INSTANCE.getDownBean(game(RUN));
        AppInfo fish = DownloadManager.INSTANCE.getDownBean(game(FISH)).fillAppInfo(null);
        // The download screen's row showed RUN downloading; a full bind reuses it for FISH.
        AppInfo downloading = run.fillAppInfo(null);
        downloading.state = 1;
        downloading.speed = 300;
        DownManagementAdapter rows = new DownManagementAdapter();
        rows.setData(new ArrayList<>(Arrays.asList(downloading, fish)));
        // A real view holder from the adapter, added to the content so it is attached like a row
        // on screen.
        QuickAdapter.VH row = rows.onCreateViewHolder(content, 0);
        content.addView(row.itemView);
        // A partial bind with payload 1 fills in the speed for the downloading RUN row.
        rows.onBindViewHolder(row, 0, Collections.singletonList(1));
        TextView speed = row.itemView.findViewById(R.id.item_iv_down_speed);
        assertTrue(speed.getText().toString().endsWith("/S"));
        // A full bind of the same holder with FISH's row must clear the speed RUN left there.
        rows.onBindViewHolder(row, 1);
        assertEquals("", speed.getText().toString());
        // The update list's button, rebound from RUN to FISH.
        UpdateStateTextView update = new UpdateStateTextView(home);
        content.addView(update);
        update.setAppInfo(run.fillAppInfo(null));
        update.setAppInfo(fish);

        // A list button bound to RUN (paused) and rebound to FISH before RUN's record is read: a tap asks for a login.
        DownBean paused = DownloadManager.INSTANCE.getDownBean(game(RUN));
        paused.state = 3;
        // The paused state is saved so RUN's stored row reads state 3, and the wait confirms the
        // store has it.
        DownloadStore.saveDownloadState(paused);
        assertTrue(waitClocked(() -> row(RUN) != null && row(RUN).state == 3, 5000));
        CommonStateTextView list = new CommonStateTextView(home);
        content.addView(list);
        list.setGameInfo(game(RUN));
        // Rebinding to FISH right after RUN, before RUN's stored row has been read back.
        list.setGameInfo(game(FISH));
        waitClocked(() -> false, 500);
        // Drains activities started so far, so the next one read after the click is the click's
        // own.
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            waitClocked(() -> false, 20);
        }
        list.performClick();
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        // The button must act for FISH, which has nothing stored, so a tap asks for a login
        // instead of acting on RUN's paused download.
        assertEquals(LoginActivity.class.getName(), next == null ? null : next.getComponent().getClassName());

        // An update tap on RUN installed at the version that takes the update host's package; the button leaves and comes back.
        game(RUN).GameUpdateDownloadUrl = run.url.replaceFirst("//[^/]+", "//update.service.example");
        AppInfo installed = run.fillAppInfo(null);
        installed.state = 4;
        installed.installVersionName = "1.1.0";
        installed.installVersionCode = game(RUN).GameFullUpdateUnderInternalVersion;
        UpdateStateTextView tapped = new UpdateStateTextView(home);
        content.addView(tapped);
        tapped.setAppInfo(installed);
        server.setFileChunkDelay(100);
        // The tap starts an update download; the button is then removed while it runs.
        tapped.performClick();
        content.removeView(tapped);

        // RUN's full download reports unzip progress: none of these shows it.
        FileDownListenerDispatcher.dispatchState(run, 42);
        content.addView(tapped);
        waitClocked(() -> false, 300);
        // None of the three may show 解压中42%, since each is now bound to FISH or was detached when
        // the state came.
        for (TextView button : Arrays.<TextView>asList(row.itemView.findViewById(R.id.item_tv_down_state), update, tapped)) {
            assertFalse(button.getClass().getSimpleName(), "解压中42%".contentEquals(button.getText()));
        }
    }

    // ------------------------------------------------------------------ driving the app

    /** The splash screen as a user meets it: agree, grant, then the home screen. */
    private static HomeActivity toHome() throws Exception {
        // Starts the launcher activity and grants storage and phone permissions before the app
        // asks for them.
        Activity front = AppDriver.start(AppDriver.launcherIntent());
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The privacy dialog may be absent, so it is only agreed to when shown.
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.tv_privacy_agree).performClick();
        }
        Intent[] asked = new Intent[1];
        // Each step waits up to 60 s for the next started activity and starts it, until the front
        // one is the home screen; a one-element array carries the intent out of the lambda.
        while (!(front instanceof HomeActivity)
                && waitClocked(() -> (asked[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null, 60000)) {
            front = AppDriver.start(asked[0]);
        }
        assertTrue(front instanceof HomeActivity);
        return (HomeActivity) front;
    }

    private static void login(Activity login) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        // The login is done once the login activity finishes, and the session must then report a
        // signed-in user.
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(waitClocked(login::isFinishing, 5000));
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    private static void login() throws Exception {
        // Opens the login screen directly and signs in, with no button tap leading there.
        login(AppDriver.start(new Intent(AppDriver.app(), LoginActivity.class)));
    }

    private static void selectTab(Activity home, String title) {
        // Matches each tab's custom view text against the title and selects every tab whose text
        // is equal.
        TabLayout bottom = home.findViewById(R.id.lol_home_table_layout);
        for (int i = 0; i < bottom.getTabCount(); i++) {
            View custom = bottom.getTabAt(i).getCustomView();
            if (title.equals(((TextView) custom.findViewById(R.id.tv_tab)).getText().toString())) {
                bottom.getTabAt(i).select();
            }
        }
    }

    /** Signed in, a tap on the first game's button starts its download, slowed so it is under way for a while. */
    private CommonStateView startSlow() throws Exception {
        // Signs in first, so the tap starts a download instead of opening the login screen.
        login();
        CommonStateView button = button(RUN);
        server.setFileChunkDelay(100);
        button.performClick();
        // Returns once the button shows 1% to 99%, so the caller gets a download under way.
        assertTrue(waitClocked(() -> button.getText().toString().matches("[1-9][0-9]?%"), 10000));
        return button;
    }

    /** The game's state button showing on the home screen, once it has its label. */
    private CommonStateView button(String pkg) {
        // Polls until the button is found and has a label, because list rows and their labels
        // arrive after the screen opens.
        CommonStateView[] b = new CommonStateView[1];
        waitClocked(() -> (b[0] = findButton(home.getWindow().getDecorView(), pkg)) != null
                && b[0].getText().length() > 0, 10000);
        assertNotNull("state button of " + pkg, b[0]);
        return b[0];
    }

    private static CommonStateView findButton(View v, String pkg) {
        // Depth-first search; the private gameInfo field is read on CommonStateView itself, since
        // getDeclaredField does not find fields a subclass inherits.
        if (v instanceof CommonStateView && v.isShown()) {
            GameInfo info = (GameInfo) field(v, CommonStateView.class, "gameInfo");
            if (info != null && pkg.equals(info.GamePackageName)) {
                return (CommonStateView) v;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CommonStateView b = findButton(((ViewGroup) v).getChildAt(i), pkg);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static View shown(View v, int id) {
        // Depth-first search for the first shown view with the id, so hidden copies elsewhere in
        // the tree are skipped.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Page 0 of the management screen: the download list. */
    private static View downloadPage(FragmentActivity screen) {
        // Polls the fragment manager until a DownManagementFragment has a view; with several, the
        // last one listed is used.
        Fragment[] page = new Fragment[1];
        assertTrue(waitClocked(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof DownManagementFragment && f.getView() != null) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        }, 5000));
        return page[0].getView();
    }

    private static View rowView(RecyclerView list, String title) {
        // Only rows currently laid out as children are searched, so a row scrolled off screen
        // yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.lol_tv_title);
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> textsOf(TextView view) {
        List<String> texts = new ArrayList<>();
        // afterTextChanged receives the new text each time it is set, so the list keeps every
        // label in order.
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    /** Wi-Fi lost (mobile data left) or back, as the system tells it. */
    private static void wifi(boolean on) {
        // The active network becomes Wi-Fi or mobile, connected either way, while the broadcast
        // tells the Wi-Fi state change itself.
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        network(on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        // The broadcast is what receivers listening for Wi-Fi changes react to; setting the active
        // network alone does not notify them.
        AppDriver.app().sendBroadcast(intent);
    }

    private static void network(int type, NetworkInfo.State state) {
        // Sets what ConnectivityManager reports as the active network through Robolectric's
        // shadow.
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, state));
    }

    // ------------------------------------------------------------------ the files and rows

    /** Where DownloadManager puts the game's file. */
    private static String path(String pkg) {
        String url = game(pkg).GameDownloadUrl;
        // The file name is the MD5 of the download URL plus the suffix DownloadManager picks for
        // that URL, under the game directory.
        return app.config.PathConfig.gameDir + Md5Util.md5(url) + DownloadManager.INSTANCE.fileSuffix(url);
    }

    private static String file(String pkg) {
        String url = game(pkg).GameDownloadUrl;
        // The URL's last path segment; for example a/b/x.apk gives x.apk, the form the server's
        // request log starts with.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Since request number before, the game's file was asked for from a point within it, never whole again. */
    private void assertResumed(String pkg, int before) throws Exception {
        // Each logged request is the file name, optionally followed by a bytes= range; example:
        // length 5000 and x.apk bytes=2048- gives from 2048, which counts as a resume.
        List<String> since = requests().subList(before, requests().size());
        boolean ranged = false;
        for (String r : since) {
            // A plain request or one from byte 0 means the file was fetched whole again, which
            // fails at once.
            assertFalse(since.toString(), r.equals(file(pkg)) || r.equals(file(pkg) + " bytes=0-"));
            if (r.startsWith(file(pkg) + " bytes=") && r.endsWith("-")) {
                long from = Long.parseLong(r.substring(r.indexOf('=') + 1, r.length() - 1));
                ranged |= from > 0 && from < served(pkg).length;
            }
        }
        assertTrue(since.toString(), ranged);
    }

    /** The file as the server gives it (fetched once, before any slowing down). */
    private byte[] served(String pkg) throws Exception {
        // The first call per package fetches and caches the bytes; later calls return the cache
        // without a request.
        if (!served.containsKey(pkg)) {
            try (InputStream in = new URL(NetClient.rewrite(game(pkg).GameDownloadUrl)).openStream()) {
                served.put(pkg, in.readAllBytes());
            }
        }
        return served.get(pkg);
    }

    /** The file has landed whole at its place. */
    private boolean complete(String pkg) {
        try {
            // Checked exceptions become AssertionError, so lambdas passed to waitClocked can call
            // this.
            return new File(path(pkg)).length() == served(pkg).length;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ reflection on the app's private state

    private static Object field(Object target, String name) {
        // Uses the runtime class, so only fields declared on that exact class are found.
        return field(target, target.getClass(), name);
    }

    private static Object field(Object target, Class<?> cls, String name) {
        try {
            // Reflection failures become AssertionError, failing the test with the cause.
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
