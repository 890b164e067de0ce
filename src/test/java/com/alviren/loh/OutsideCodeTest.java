/*
 * Checks three ways the app leans on outside code, under Robolectric and against the server that
 * AppDriver.ServerTest provides. The session saved through the settings store must survive a
 * simulated restart, and clearing it must stick. A login posted on the event bus must update the
 * mine tab. The home model must query the database off the main thread yet deliver its list on it.
 * forgetSession simulates the restart by handing AppDriver.set the session singleton's cached
 * fields and the settings store's static instance to blank, so later reads must go back to
 * storage.
 */
package com.alviren.loh;

import static com.alviren.loh.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.database.AppDatabase;
import com.alviren.data.reponse.LoginReponse;
import com.alviren.data.reponse.UserInfo;
import com.alviren.loh.ui.activity.model.HomeModel;
import com.blankj.utilcode.util.SPUtils;
import com.ixridex.hw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.store.UserSession;

/** Issue 3: the app's own code on the outside code it rests on (settings store, event bus, background tasks). */
@RunWith(RobolectricTestRunner.class)
public class OutsideCodeTest extends AppDriver.ServerTest {
    /** As after a restart of the process: no session in memory, the settings store opened again. */
    private static void forgetSession() throws Exception {
        // Each of these four cached values is blanked so that loadFromStorage, not memory, must
        // supply what the test reads back.
        for (String name : new String[]{"userInfo", "vipInfo", "token", "loginResponse"}) {
            AppDriver.set(UserSession.class, UserSession.getInstance(), name, null);
        }
        // Set to false on purpose: the later isFirstAccountReceived check can only pass if the
        // true saved at login comes back from storage.
        AppDriver.set(UserSession.class, UserSession.getInstance(), "firstAccountReceived", false);
        // A null target means a static field; clearing the store's shared instance makes the next
        // access open the store anew.
        AppDriver.set(SPUtils.class, null, "instance", null);
    }

    @Test
    public void sessionWrittenThroughTheSettingsStoreIsReadBackAfterARestartAndClearedForGood() throws Exception {
        LoginReponse login = new LoginReponse();
        login.Token = "token-42";
        login.FistAccountIsReceive = true;
        login.UserInfo = new UserInfo();
        login.UserInfo.UID = 42;
        login.UserInfo.UName = "用户0042";
        UserSession.getInstance().saveLoginResponse(login);

        forgetSession();
        UserSession.getInstance().loadFromStorage();
        assertEquals("token-42", UserSession.getInstance().getToken());
        assertEquals(42, UserSession.getInstance().getUid());
        assertEquals("用户0042", UserSession.getInstance().getUserInfo().UName);
        assertTrue(UserSession.getInstance().isFirstAccountReceived());

        // Forgetting again after clearSession means the logged-out result cannot come from memory
        // left over from the clear.
        UserSession.getInstance().clearSession();
        forgetSession();
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void loginPostedByTheLoginModelReachesTheMineTab() throws Exception {
        TextView name = AppDriver.mineTab().getView().findViewById(R.id.tv_my_vip_login);
        String loggedOut = name.getText().toString();
        assertNotEquals("用户0001", loggedOut);

        // Registering alone must not change the label; only the login below should.
        AppDriver.register(server, "13600000001", "secret12");
        assertEquals(loggedOut, name.getText().toString());

        // The model posts the login on the bus; the page in another class shows the user.
        AppDriver.login("13600000001", "secret12");
        // The bus delivers asynchronously, so the label is polled for up to 5000 ms rather than
        // read once.
        assertTrue(waitFor(() -> "用户0001".equals(name.getText().toString()), 5000));
    }

    @Test
    public void homeModelReadsTheDatabaseInTheBackgroundAndHandsTheListToTheMainThread() throws Exception {
        AppInfo app = new AppInfo();
        app.packageName = "com.example.queued";
        app.appName = "Queued";
        app.state = 1;
        app.type = 1;
        // The insert runs on a pool thread and get blocks for up to 10 seconds, so the row exists
        // before loadAppList queries.
        CompletableFuture.runAsync(() -> AppDatabase.getInstance().getAppInfoDao().insert(app))
                .get(10, TimeUnit.SECONDS);

        HomeModel model = new HomeModel();
        // A one-element array lets the observer lambda record which thread delivered the list.
        Thread[] deliveredOn = new Thread[1];
        model.getAppListLiveData().observeForever(list -> deliveredOn[0] = Thread.currentThread());
        // The database refuses the main thread: the list comes only if the query ran in the background.
        model.loadAppList();
        assertTrue(waitFor(() -> deliveredOn[0] != null, 5000));
        // LiveData dispatches to observers on the main thread, so this is the thread the hand-off
        // from the background query must reach.
        assertEquals(Looper.getMainLooper().getThread(), deliveredOn[0]);
        List<AppInfo> list = model.getAppListLiveData().getValue();
        assertEquals(1, list.size());
        assertEquals("com.example.queued", list.get(0).packageName);
    }
}
