/*
 * Drives the app's start and home page under Robolectric against the test server. It covers the
 * privacy dialog, the permission request and the home data fetch, then the home screen's tabs,
 * slides, guides, hot games, region switch, head bar and launcher grid. Expected counts and titles
 * are read from stubs/server/data.json rather than fixed, so the tests follow that file.
 * startSplash launches from the launcher intent, answerPermissions plays the user's answer to the
 * system permission screen, and exitStatusOf turns System.exit into a returned status so exits can
 * be checked without ending the test JVM. Tests share app-wide singletons such as
 * HomePreInfoManager and VpnSettings.
 */
package com.alviren.loh;

import static com.alviren.loh.AppDriver.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.RecommendAppInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.reponse.HomePreInfo;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.receiver.AppInstallReceiver;
import com.alviren.loh.receiver.WifiReceiver;
import com.alviren.loh.ui.activity.AllGameActivity;
import com.alviren.loh.ui.activity.HomeActivity;
import com.alviren.loh.ui.activity.SearchActivity;
import com.alviren.loh.ui.activity.SplashActivity;
import com.alviren.loh.ui.activity.login.LoginActivity;
import com.alviren.loh.ui.fragment.HomeFragment;
import com.alviren.loh.ui.view.HomeStartupView;
import com.alviren.loh.ui.widget.LauncherItemView;
import com.ixridex.hw.wxapi.InnerWebActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixridex.hw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.store.HomePreInfoManager;

/** Issue 7: the start (privacy dialog, permissions, home data) and the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest extends AppDriver.ServerTest {

    /**
     * Runs after every test; without it a region picked in one test would still show on the switch
     * in the next, because the singleton outlives the activity.
     */
    @After
    public void tearDown() throws Exception {
        // The region chosen here stays in memory; a fresh process reads it from fresh storage: automatic.
        AppDriver.set(app.store.VpnSettings.class, app.store.VpnSettings.INSTANCE, "selectVpn", -1);
    }

    @Test
    public void firstStartAgreeGrantShowsHomeWithServerTabsAndSlides() throws Exception {
        SplashActivity splash = startSplash();
        // On a first start the splash shows the privacy dialog; it must be the latest dialog and
        // showing before the agree click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_privacy_agree).performClick();
        assertFalse(dialog.isShowing());
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED);

        // Waits up to 15000 ms for the activity the splash starts once the permissions are
        // answered.
        Activity home = AppDriver.followNext(15000);
        assertTrue(home instanceof HomeActivity);
        assertTrue(splash.isFinishing());

        // The test server's data file; every expected count and title below is read from it.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray navs = data.getAsJsonArray("bottomNav");
        TabLayout tabs = home.findViewById(R.id.lol_home_table_layout);
        assertEquals(navs.size(), tabs.getTabCount());
        for (int i = 0; i < navs.size(); i++) {
            // Tab i must carry the title of bottomNav entry i, so both count and order are
            // checked.
            assertEquals(navs.get(i).getAsJsonObject().get("BottomsNavigationBarTitle").getAsString(),
                    ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
        }
        // The home tab (type 2) is selected first and shows the home page.
        assertEquals(0, tabs.getSelectedTabPosition());
        ViewPager pager = home.findViewById(R.id.lol_home_pager_layout);
        assertEquals(0, pager.getCurrentItem());
        // A resumed HomeFragment shows that the pager's first page is actually on screen, not
        // merely created.
        assertTrue(((HomeActivity) home).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HomeFragment && f.isResumed()));
        List<Class<?>> receivers = new ArrayList<>();
        // Collects the class of every receiver registered on the application, so the checks do not
        // depend on registration order.
        for (ShadowApplication.Wrapper w : shadowOf(AppDriver.app()).getRegisteredReceivers()) {
            receivers.add(w.broadcastReceiver.getClass());
        }
        assertTrue(receivers.contains(AppInstallReceiver.class));
        assertTrue(receivers.contains(WifiReceiver.class));

        // Guide grid from the data; the slides come once the environment bars have filled.
        RecyclerView guides = home.findViewById(R.id.lol_main_dh_ry);
        assertEquals(data.getAsJsonArray("guides").size(), guides.getAdapter().getItemCount());
        // The banner keeps its slide ViewPager as its first child; the adapter stays null until
        // the slides are set.
        ViewPager slides = (ViewPager) ((android.view.ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        // Advances the main looper one second at a time, at most 600 steps (ten minutes of looper
        // time), stopping as soon as an adapter appears.
        for (int s = 0; s < 600 && slides.getAdapter() == null; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNotNull(slides.getAdapter());
        assertEquals(data.getAsJsonArray("slides").size(), slides.getAdapter().getCount());
        // Hot games below the header: the data's one ConfigType 4 game, not downloaded yet.
        RecyclerView list = home.findViewById(R.id.lol_rl_list);
        // Two items: the list's header plus the one hot game in the data.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));

        // Region switch: the data's accelerated areas between "auto" and "none"; the chosen one shows on the switch.
        long accelerated = data.getAsJsonArray("areas").asList().stream()
                .filter(a -> a.getAsJsonObject().get("isYl").getAsBoolean()).count();
        home.findViewById(R.id.tv_switch_vpn).performClick();
        RecyclerView areas = ShadowDialog.getLatestDialog().findViewById(R.id.rv_vpn_sl);
        // Only areas flagged isYl are offered, plus two extra rows for automatic and none; for
        // example, three flagged areas give five rows. A child count above 1 also makes sure row 1
        // is laid out before it is clicked.
        assertTrue(AppDriver.waitFor(() -> areas.getAdapter().getItemCount()
                == accelerated + 2 && areas.getChildCount() > 1, 5000));
        // Row 1 is the first area after automatic, so the switch must then show area 0's name.
        areas.getChildAt(1).findViewById(R.id.tv_vpn_select_item).performClick();
        assertEquals(data.getAsJsonArray("areas").get(0).getAsJsonObject().get("AreaName").getAsString(),
                ((TextView) home.findViewById(R.id.tv_switch_vpn)).getText().toString());

        // Head bar: the search box opens search; the download icon, logged out, opens login.
        home.findViewById(R.id.layout_index_top_down).performClick();
        // getNextStartedActivity removes the intent from the queue, so each check sees only the
        // activity its own click started.
        assertEquals(SearchActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_icon_sp).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());

        // The launcher grid: the data's recommended apps; logged in, one opens its page in the app, the other outside.
        AppDriver.register(server, "13800001001", "secret12");
        // The grid is tested logged in, the state in which its cells are expected to open their
        // pages.
        AppDriver.login("13800001001", "secret12");
        JsonArray recommends = data.getAsJsonArray("recommendApps");
        View grid = home.findViewById(R.id.main_start_view);
        for (int i = 0; i < recommends.size(); i++) {
            JsonObject recommend = recommends.get(i).getAsJsonObject();
            // Finds the view showing this recommended app's title inside the grid.
            View cell = AppDriver.findText(grid, recommend.get("RecommendAppTitle").getAsString());
            assertNotNull(cell);
            // Climbs from the title text to the RecyclerView's direct child, the whole item view,
            // and clicks that.
            while (!(cell.getParent() instanceof RecyclerView)) {
                cell = (View) cell.getParent();
            }
            cell.performClick();
            Intent page = shadowOf(AppDriver.app()).getNextStartedActivity();
            // Removing the {base} placeholder leaves the path, and endsWith accepts whatever base
            // precedes it in the started intent; a URL written as {base}/page/guide must end in
            // /page/guide.
            String path = recommend.get("RecommendAppUrl").getAsString().replace("{base}", "");
            // Jump type "1" must open the in-app web page with the URL as its url extra; any other
            // type is expected as an ACTION_VIEW intent carrying the URL as its data.
            if ("1".equals(recommend.get("RecommendAppJumpType").getAsString())) {
                assertEquals(InnerWebActivity.class.getName(), page.getComponent().getClassName());
                assertTrue(page.getStringExtra("url").endsWith(path));
            } else {
                assertEquals(Intent.ACTION_VIEW, page.getAction());
                assertTrue(page.getDataString().endsWith(path));
            }
        }
    }

    @Test
    public void aToastAskedForOnAWorkerThreadShowsAndFreesTheThread() throws Exception {
        HomeActivity home = AppDriver.homeScreen();
        // showToast is called off the main thread, as a background task would call it.
        Thread worker = new Thread(() -> home.showToast("已保存"));
        worker.setDaemon(true);
        worker.start();
        // The worker must end within 3000 ms, showing showToast returned without waiting on the
        // main thread; as a daemon it cannot keep the JVM alive if it hangs.
        worker.join(3000);
        assertFalse(worker.isAlive());
        // The toast appears only after the main looper runs what the worker posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondStartSkipsDialogAndBackTwiceLeaves() throws Exception {
        SplashActivity splash = startSplash();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_agree).performClick();
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        assertTrue(AppDriver.followNext(15000) instanceof HomeActivity);

        // Across both starts only one privacy dialog was ever shown, the first start's, so this
        // second start skipped it.
        startSplash();
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.tv_privacy_agree) != null).count());
        HomeActivity home = (HomeActivity) AppDriver.followNext(15000);
        assertNotNull(home);

        // The first back press only warns with a toast and keeps the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出应用！", ShadowToast.getTextOfLatestToast());
        // The second back press ends the process with status 0, which exitStatusOf catches and
        // returns.
        assertEquals(Integer.valueOf(0), exitStatusOf(home::onBackPressed));
        assertTrue(home.isFinishing());
    }

    @Test
    public void privacyLinksOpenPagesAndDisagreeEndsTheApp() throws Exception {
        SplashActivity splash = startSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_privacy_policy).performClick();
        dialog.findViewById(R.id.tv_privacy_user_agreement).performClick();
        // Each URL is followed by a space, so "/PrivacyAgreement " matches only at the end of a
        // URL.
        String pages = "";
        // Drains every activity the two clicks started; the queue returns null once empty.
        for (Intent page; (page = shadowOf(AppDriver.app()).getNextStartedActivity()) != null; ) {
            // Each started page must resolve to an activity the package manager knows.
            assertNotNull(AppDriver.app().getPackageManager().resolveActivity(page, 0));
            pages += page.getStringExtra("url") + " ";
        }
        assertTrue(pages, pages.contains("/PrivacyAgreement ") && pages.contains("/AppDisclaimer"));

        // Disagree exits the process with status 0 and also closes the splash and the dialog.
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> dialog.findViewById(R.id.tv_privacy_disagree).performClick()));
        assertTrue(splash.isFinishing());
        assertFalse(dialog.isShowing());
        // No permission request was made, since the user never agreed.
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionsCloseTheSplash() throws Exception {
        SplashActivity splash = startSplash();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_agree).performClick();
        // Marks every requested permission as one whose rationale should be shown, before the
        // denial is delivered.
        for (String p : shadowOf(splash).getLastRequestedPermission().requestedPermissions) {
            shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        assertTrue(splash.isFinishing());
        // Nothing follows the splash within 1000 ms.
        assertNull(AppDriver.followNext(1000));
    }

    @Test
    public void failedHomeRequestKeepsTheSplash() throws Exception {
        // With the server stopped, the home request fails; the splash must log an error under
        // HomePreRepository and stay open.
        server.stop();
        SplashActivity splash = startSplash();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_agree).performClick();
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        assertTrue(AppDriver.waitFor(() -> ShadowLog.getLogsForTag("HomePreRepository").stream()
                .anyMatch(l -> l.msg.startsWith("error:")), 15000));
        assertNull(AppDriver.followNext(500));
        assertFalse(splash.isFinishing());
        // Nothing was stored as home data after the failure.
        assertNull(app.store.HomePreInfoManager.INSTANCE.getHomePreInfo());
    }

    @Test
    public void homeListsOpenWithoutHomeDataOrWithoutItsGameList() throws Exception {
        // No home data yet (the process restarted on a later screen): the all-games list and search open.
        Robolectric.buildActivity(AllGameActivity.class,
                new Intent(AppDriver.app(), AllGameActivity.class).putExtra("allgametype", 1)).setup();
        // Both activities are set up with no home data loaded; the test passes only if setup
        // throws nothing.
        Robolectric.buildActivity(SearchActivity.class).setup();

        // Home data without a game list: the launcher grid still gets the server's recommended apps.
        AppDriver.loadHomeData();
        HomePreInfo info = app.store.HomePreInfoManager.INSTANCE.getHomePreInfo();
        // Home data is stored again without its game list, then the recommended list is requested
        // through its callback.
        info.GameList = null;
        app.store.HomePreInfoManager.INSTANCE.setHomePreInfo(info);
        // A one-element array lets the callback hand back its list; waitFor polls until it is set.
        List<?>[] got = new List<?>[1];
        app.store.HomePreInfoManager.INSTANCE.getRecomendList(list -> got[0] = list);
        assertTrue(AppDriver.waitFor(() -> got[0] != null, 5000));
        assertEquals(info.RecommendAppList.size(), got[0].size());
    }

    @Test
    public void theLauncherGridTakesARefreshedListAndFlagsOnlyTheGameItChecked() throws Exception {
        HomeActivity home = AppDriver.homeScreen();
        HomeStartupView grid = home.findViewById(R.id.main_start_view);
        // Waits until the grid shows the 常见问题 cell, meaning the first list is bound.
        assertTrue(AppDriver.waitFor(() -> AppDriver.findText(grid, "常见问题") != null, 10000));
        // A refresh with as many entries as before, one of them new.
        RecommendAppInfo next = new RecommendAppInfo();
        next.setRecommendAppTitle("每日签到");
        next.setRecommendAppJumpType("1");
        next.setRecommendAppUrl(server.baseUrl() + "/page/guide");
        // Replacing entry 1 keeps the list's size, so only the changed entry can make the new
        // title appear after refreshData.
        HomePreInfoManager.INSTANCE.getHomePreInfo().RecommendAppList.set(1, next);
        grid.refreshData();
        assertTrue(AppDriver.waitFor(() -> AppDriver.findText(grid, "每日签到") != null, 10000));

        // A cell rebound to another game once the first game's record (installed, version 12) was read.
        AppInfo installed = DownloadManager.INSTANCE.getDownBean(game("com.demo.starrun")).fillAppInfo(null);
        // Starrun's record is saved as installed (state 4) with version 12, on a separate thread
        // joined before use, because the database refuses the main thread.
        installed.state = 4;
        installed.installVersionCode = 12;
        Thread insert = new Thread(() -> AppDatabase.getInstance().getAppInfoDao().insertApps(installed));
        insert.start();
        insert.join();
        // A fresh cell is bound to starrun, then rebound to castleguard after 500 ms; the checks
        // ensure that starrun's record, read for the first binding, does not flag castleguard for
        // an update.
        LauncherItemView cell = new LauncherItemView(home);
        RecommendAppInfo castle = recommend("com.demo.castleguard");
        cell.setGameInfo(recommend("com.demo.starrun"));
        Thread.sleep(500);
        cell.setGameInfo(castle);
        // The condition never holds, so this waits the full 500 ms for any late result of the
        // first binding.
        AppDriver.waitFor(() -> false, 500);
        assertFalse(castle.isNeedUpgame());
        assertEquals(View.GONE, cell.findViewById(R.id.iv_new_upgame).getVisibility());
    }

    /**
     * Builds a game entry of jump type "3", titled and backed by the game AppDriver.game returns
     * for this package.
     */
    private static RecommendAppInfo recommend(String pkg) {
        RecommendAppInfo r = new RecommendAppInfo();
        r.setRecommendAppJumpType("3");
        r.setRecommendAppTitle(game(pkg).GameName);
        r.setmGameInfo(game(pkg));
        return r;
    }

    private static SplashActivity startSplash() throws Exception {
        return (SplashActivity) AppDriver.start(AppDriver.launcherIntent());
    }

    /** Answers the permission request the splash made, as the user would in the system dialog. */
    private static void answerPermissions(Activity activity, int result) {
        // Fails if the activity made no permission request; every requested permission then
        // receives the same result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        // Granted permissions are also granted on the application, so later permission checks
        // agree with the answer.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(AppDriver.app()).grantPermissions(request.requestedPermissions);
        }
        // The system's permission screen the request opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(AppDriver.app()).getNextStartedActivity().getAction());
        // The assertion above also consumes the system screen's intent from the started-activity
        // queue. The answer is then delivered to the activity directly, and the main looper is
        // idled so the work it posts runs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action with System.exit turned into an exception; returns the exit status, null when none. */
    @SuppressWarnings("removal")
    private static Integer exitStatusOf(Runnable action) {
        // The replacement manager records the exit code and throws, so System.exit returns control
        // here; checkPermission allows everything else, including restoring the previous manager
        // in finally.
        Integer[] status = new Integer[1];
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // A SecurityException with no recorded code did not come from an exit, so it is
            // rethrown.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        // Null when the action returned without calling System.exit.
        return status[0];
    }
}
