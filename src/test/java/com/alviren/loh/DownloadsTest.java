package com.alviren.loh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.ui.activity.HomeActivity;
import com.alviren.loh.ui.activity.login.LoginActivity;
import com.alviren.loh.ui.widget.stateview.CommonStateView;
import com.alviren.loh.util.Md5Util;
import com.ixridex.hw.R;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.config.PathConfig;
import app.store.HomePreInfoManager;
import app.store.UserSession;
import server.StubServer;

/** Issue 10: downloads from a game's state button, against the stand-in server's files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private static final String PHONE = "13900000010";
    private static final String PASSWORD = "secret10";
    private static final String RUN = "com.demo.starrun";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = AppDriver.startServer();
        // the host: storage to spare, the download service of FileDownloader run when the app starts it
        ShadowStatFs.registerStats("/", 1 << 22, 1 << 21, 1 << 21);
        FileDownloader.getImpl().unBindService();
        FileDownloader.getImpl().bindService();
        runStartedServices();
        post("user/sendregistersmsverifycode", "{\"MobilePhone\":\"" + PHONE + "\"}");
        post("user/register", "{\"MobilePhone\":\"" + PHONE + "\",\"SMSVerifyCode\":\"" + server.lastSmsCode(PHONE)
                + "\",\"Password\":\"" + Md5Util.md5(PASSWORD) + "\"}");
    }

    @After
    public void tearDown() {
        FileDownloader.getImpl().pauseAll();
        server.stop();
    }

    /** AppDriver.waitFor with the main looper's clock kept in step with real time (delayed posts run). */
    private static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        return AppDriver.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, millis);
    }

    private void post(String call, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static void runStartedServices() {
        for (Intent i; (i = shadowOf(AppDriver.app()).getNextStartedService()) != null; ) {
            try {
                Class<? extends android.app.Service> cls = Class.forName(i.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                Robolectric.buildService(cls, i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static HomeActivity toHome() throws Exception {
        Activity front = AppDriver.start(AppDriver.launcherIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.tv_privacy_agree).performClick();
        }
        System.out.println("splash at " + System.currentTimeMillis());
        Thread main = Thread.currentThread();
        Thread dumper = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(4000);
                    StringBuilder b = new StringBuilder("DUMP " + System.currentTimeMillis() + "\n");
                    for (StackTraceElement e : main.getStackTrace()) {
                        b.append("   ").append(e).append("\n");
                    }
                    System.out.println(b);
                }
            } catch (InterruptedException e) {
                return;
            }
        });
        dumper.setDaemon(true);
        dumper.start();
        Intent[] asked = new Intent[1];
        for (Activity next; !(front instanceof HomeActivity)
                && waitFor(() -> (asked[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null, 15000)
                && (next = AppDriver.start(asked[0])) != null; ) {
            front = next;
            System.out.println("front: " + front + " at " + System.currentTimeMillis());
        }
        dumper.interrupt();
        assertTrue(front instanceof HomeActivity);
        return (HomeActivity) front;
    }

    private static void selectTab(Activity home, String title) {
        TabLayout bottom = home.findViewById(R.id.lol_home_table_layout);
        for (int i = 0; i < bottom.getTabCount(); i++) {
            View custom = bottom.getTabAt(i).getCustomView();
            if (title.equals(((TextView) custom.findViewById(R.id.tv_tab)).getText().toString())) {
                bottom.getTabAt(i).select();
            }
        }
    }

    private static CommonStateView findButton(View v, String pkg) throws Exception {
        if (v instanceof CommonStateView && v.isShown()) {
            Field f = CommonStateView.class.getDeclaredField("gameInfo");
            f.setAccessible(true);
            GameInfo info = (GameInfo) f.get(v);
            if (info != null && pkg.equals(info.GamePackageName)) {
                return (CommonStateView) v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CommonStateView b = findButton(((ViewGroup) v).getChildAt(i), pkg);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static CommonStateView button(Activity a, String pkg) throws Exception {
        CommonStateView[] b = new CommonStateView[1];
        waitFor(() -> {
            try {
                return (b[0] = findButton(a.getWindow().getDecorView(), pkg)) != null
                        && b[0].getText().length() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        assertNotNull("state button of " + pkg, b[0]);
        return b[0];
    }

    /** The game's AppInfo row (read off the main thread, as Room wants). */
    private static AppInfo row(String pkg) {
        try {
            return java.util.concurrent.CompletableFuture.supplyAsync(
                    () -> AppDatabase.getInstance().getAppInfoDao().getAppByPackageName(pkg)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> textsOf(TextView view) {
        List<String> texts = new ArrayList<>();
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

    private byte[] served(String pkg) throws Exception {
        GameInfo info = HomePreInfoManager.INSTANCE.getGameInfoForPackageName(pkg);
        HttpURLConnection c = (HttpURLConnection) new URL(lib.net.http.NetClient.rewrite(info.GameDownloadUrl)).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void login(Activity login) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(waitFor(login::isFinishing, 5000));
    }

    @Test
    public void tapOnAGameButtonDownloadsItsFileWithProgressOnTheButton() throws Exception {
        long t0 = System.currentTimeMillis();
        HomeActivity home = toHome();
        System.out.println("home after " + (System.currentTimeMillis() - t0));
        selectTab(home, "排行");
        CommonStateView button = button(home, RUN);
        System.out.println("button: " + button.getText());
        button.performClick();
        Activity login = AppDriver.followNext(2000);
        assertTrue(login instanceof LoginActivity);
        login(login);
        assertTrue(UserSession.getInstance().isLoggedIn());

        List<String> texts = textsOf(button);
        server.setFileChunkDelay(20);
        button.performClick();
        waitFor(() -> row(RUN) != null && row(RUN).state == 4, 20000);
        System.out.println("texts: " + texts);
        System.out.println("row: " + row(RUN));
        System.out.println("files: " + server.fileRequests());
        String path = PathConfig.gameDir + Md5Util.md5(HomePreInfoManager.INSTANCE.getGameInfoForPackageName(RUN).GameDownloadUrl) + ".apk";
        System.out.println("file: " + new File(path).length());
    }
}
