/*
 * Robolectric tests that drive the account flows end to end against the StubServer that
 * AppDriver.ServerTest starts for each test. Registration and password reset go through
 * RegisterActivity's two fragments, login goes through LoginActivity, auto-login goes through
 * HomeModel, and the mine tab shows the user and logs out. The helpers type into EditTexts by id
 * and read TextViews, and every asynchronous step is awaited with waitFor, which idles the main
 * looper until a condition holds or the time runs out. Most assertions read the UserSession
 * singleton directly, so they rely on freshProcess emptying it before each test.
 */
package com.alviren.loh;

import static com.alviren.loh.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alviren.loh.ui.activity.login.LoginActivity;
import com.alviren.loh.ui.activity.login.RegisterActivity;
import com.alviren.loh.ui.activity.model.HomeModel;
import com.alviren.loh.ui.fragment.SetPasswordFragment;
import com.ixridex.hw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.store.UserSession;
import com.alviren.loh.dialog2.UpdateDialog;

/** Issue 8: accounts (register, login, auto-login), the "mine" tab and logout, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppDriver.ServerTest {
    /** As after a restart of the process: nothing of the session in memory. */
    private static void forgetSession() throws Exception {
        // Only the in-memory fields are cleared by reflection, and storage is left alone, so a
        // later loadFromStorage has to rebuild the session from what was saved.
        for (String name : new String[]{"userInfo", "vipInfo", "token", "loginResponse"}) {
            AppDriver.set(UserSession.class, UserSession.getInstance(), name, null);
        }
        // Resetting the interval to 0 means the later check for 60 can pass only if auto-login
        // sets it again.
        AppDriver.set(UserSession.class, UserSession.getInstance(), "heartBeatInterval", 0L);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Registration and forgotten-password reset share one flow and differ only in which link on
     * the login screen opens it.
     */
    private void register(String phone, String password) throws Exception {
        setPassword(R.id.tv_registe_login, phone, password);
    }

    /**
     * From the login screen's link (register or forgotten password): RegisterFragment (phone, SMS
     * code) then SetPasswordFragment (the password twice), until the screen closes.
     */
    private void setPassword(int link, String phone, String password) throws Exception {
        // Each call builds a new login screen; the link's click only records a started intent, and
        // followNext turns that intent into the RegisterActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        FragmentActivity register = (FragmentActivity) AppDriver.followNext(2000);
        assertTrue(register instanceof RegisterActivity);
        View page = register.getSupportFragmentManager().findFragmentById(R.id.fl_register).getView();

        type(page, R.id.et_phone_re, phone);
        page.findViewById(R.id.tv_sendcode_re).performClick();
        // The wait needs both the code in the server's log and the send button disabled, so the
        // server and the screen have both handled the request before the code is typed.
        assertTrue(waitFor(() -> server.lastSmsCode(phone) != null
                && !page.findViewById(R.id.tv_sendcode_re).isEnabled(), 5000));
        type(page, R.id.et_code_re, server.lastSmsCode(phone));
        page.findViewById(R.id.tv_next_re).performClick();
        // The password page is detected by the fragment in fl_register being replaced, not by a
        // new activity.
        assertTrue(waitFor(() -> register.getSupportFragmentManager()
                .findFragmentById(R.id.fl_register) instanceof SetPasswordFragment, 5000));

        View pwd = register.getSupportFragmentManager().findFragmentById(R.id.fl_register).getView();
        type(pwd, R.id.et_password_sp, password);
        type(pwd, R.id.et_password_agin_sp, password);
        pwd.findViewById(R.id.tv_complete_sp).performClick();
        // Finishing the register screen is the only signal that the last step completed; without
        // this wait the session checks would run too early.
        assertTrue(waitFor(register::isFinishing, 5000));
    }

    /** Logs in through the login screen; returns the screen. */
    private LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.et_phone, phone);
        type(login.getWindow().getDecorView(), R.id.et_password, password);
        login.findViewById(R.id.tv_login).performClick();
        // The wait ends on success (the screen finishing) or on an error text, and its result is
        // ignored so callers assert which case happened; on a timeout the screen is returned in
        // neither state.
        waitFor(() -> login.isFinishing() || text(login.getWindow().getDecorView(), R.id.tv_error).length() > 0, 5000);
        return login;
    }

    @Test
    public void registersANewPhoneThroughTheScreensAndLogsInWithIt() throws Exception {
        register("13800000001", "secret12");
        // Registering logs the new account in.
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertNotNull(UserSession.getInstance().getToken());
        // The expected name carries the phone's last four digits, as the mine-tab test expects
        // 0002 for 13800000002.
        assertEquals("用户0001", UserSession.getInstance().getUserInfo().UName);

        LoginActivity login = login("13800000001", "secret12");
        assertTrue(login.isFinishing());
        assertTrue(UserSession.getInstance().isLoggedIn());
        // A non-empty token and a positive heartbeat interval show that this login refreshed the
        // session, not just the earlier registration.
        assertFalse(UserSession.getInstance().getToken().isEmpty());
        assertTrue(UserSession.getInstance().getHeartBeatInterval() > 0);
    }

    @Test
    public void aHiddenPageStaysHiddenWhenItsScreenIsRecreated() {
        // setup runs the screen up to resumed, so its first fragment is already attached to
        // fl_register.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        Fragment page = screen.get().getSupportFragmentManager().findFragmentById(R.id.fl_register);
        // commitNow applies the hide at once, so the hidden state exists before recreate saves the
        // fragment state.
        screen.get().getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        screen.recreate();
        // Work posted during recreation runs before the new screen's fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.fl_register).isHidden());
    }

    @Test
    public void forgottenPasswordIsChangedAndTheNewOneLogsIn() throws Exception {
        register("13800000007", "secret12");
        // The same phone, registered with secret12 just before, gets a new password through the
        // same two pages.
        setPassword(R.id.tv_forgetpwd, "13800000007", "newpass34");
        assertTrue(login("13800000007", "newpass34").isFinishing());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void mineTabShowsTheUserAfterLoginAndLogsOut() throws Exception {
        register("13800000002", "secret12");
        // mineTab loads the home data, builds the home screen and selects the bottom tab of type
        // 3.
        View page = AppDriver.mineTab().getView();
        assertEquals("用户0002", text(page, R.id.tv_my_vip_login));
        assertEquals("您还不是VIP会员", text(page, R.id.tv_my_vip_time));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_my_vip_login_out).getVisibility());
        // The header loads the user's own avatar (the image request Glide keeps on the view).
        Object avatar = page.findViewById(R.id.iv_my_vip_head).getTag();
        // The tag's private field is read by reflection, which throws NoSuchFieldException if the
        // tag's class declares no field named model.
        java.lang.reflect.Field model = avatar.getClass().getDeclaredField("model");
        model.setAccessible(true);
        // The avatar URL is compared after NetClient.rewrite, so the check is on the address the
        // app actually requests.
        assertEquals(lib.net.http.NetClient.rewrite(UserSession.getInstance().getUserInfo().UAvatar), model.get(avatar));
        // The server has a newer version than the app's: it shows, and its row opens the update dialog.
        assertTrue(waitFor(() -> text(page, R.id.tv_version_set).equals("v1.0.9.0"), 5000));
        page.findViewById(R.id.item_my_vip_about_version).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        page.findViewById(R.id.tv_my_vip_login_out).performClick();
        // A condition that is never true makes waitFor simply run the looper for about 100 ms,
        // letting logout's posted work finish.
        waitFor(() -> false, 100);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(View.GONE, page.findViewById(R.id.tv_my_vip_login_out).getVisibility());
        // Logged out, the header offers login.
        page.findViewById(R.id.tv_my_vip_login).performClick();
        // followNext starts whichever activity the click asked for.
        assertTrue(AppDriver.followNext(2000) instanceof LoginActivity);
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_registe_login).performClick();
        FragmentActivity register = (FragmentActivity) AppDriver.followNext(2000);
        View page = register.getSupportFragmentManager().findFragmentById(R.id.fl_register).getView();
        type(page, R.id.et_phone_re, "13800000003");
        page.findViewById(R.id.tv_sendcode_re).performClick();
        assertTrue(waitFor(() -> !page.findViewById(R.id.tv_sendcode_re).isEnabled(), 5000));
        String code = server.lastSmsCode("13800000003");
        // The typed code always differs from the real one: if the server generated 000000 the test
        // types 111111, otherwise it types 000000.
        type(page, R.id.et_code_re, code.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.tv_next_re).performClick();
        assertTrue(waitFor(() -> text(page, R.id.tv_error_re).equals("验证码错误"), 5000));
        // On a wrong code the screen stays on the first page.
        assertFalse(register.getSupportFragmentManager().findFragmentById(R.id.fl_register) instanceof SetPasswordFragment);
    }

    @Test
    public void mismatchedOrShortPasswordsAreRefusedBeforeAnyRequest() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // SetPasswordFragment is placed directly with a phone and code, skipping the SMS pages.
        register.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_register, SetPasswordFragment.newInstance("13800000004", "123456", 2)).commitNow();
        View pwd = register.getSupportFragmentManager().findFragmentById(R.id.fl_register).getView();
        type(pwd, R.id.et_password_sp, "secret12");
        type(pwd, R.id.et_password_agin_sp, "secret13");
        pwd.findViewById(R.id.tv_complete_sp).performClick();
        // The message is checked right after the click with no waitFor, so the fragment must
        // refuse the passwords synchronously.
        assertEquals("密码不一致", text(pwd, R.id.tv_error_sp));
        type(pwd, R.id.et_password_sp, "abc");
        type(pwd, R.id.et_password_agin_sp, "abc");
        pwd.findViewById(R.id.tv_complete_sp).performClick();
        // "abc" has three characters, which is below the range the message states.
        assertEquals("密码长度在6至12个字符之间", text(pwd, R.id.tv_error_sp));
        assertFalse(register.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        register("13800000005", "secret12");
        LoginActivity login = login("13800000005", "wrong123");
        // login returned because the error text appeared, not because the screen finished.
        assertFalse(login.isFinishing());
        assertEquals("密码错误", text(login.getWindow().getDecorView(), R.id.tv_error));
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void autoLoginFromAStoredTokenRefreshesTheSession() throws Exception {
        register("13800000006", "secret12");
        assertFalse(UserSession.getInstance().isVip());
        // The VIP expiry is set to one day (86,400,000 ms) after now, and only after registration,
        // so only a refresh from the server can make the session VIP.
        server.setVip("13800000006", System.currentTimeMillis() + 86_400_000L);

        // A restart: the session comes back from storage, then the home page's auto-login refreshes it.
        forgetSession();
        // This re-reads what registration persisted into the cleared in-memory fields.
        UserSession.getInstance().loadFromStorage();
        new HomeModel().autoLogin();
        assertTrue(waitFor(() -> UserSession.getInstance().isVip(), 5000));
        assertTrue(UserSession.getInstance().isLoggedIn());
        // The heartbeat that the auto-login's event starts runs at the server's interval.
        assertEquals(60, UserSession.getInstance().getHeartBeatInterval());

        // A token the server no longer knows ends the session.
        server.stop();
        // The field is reassigned so that the @After method stops the new server; the new server
        // also sets NetClient.SETTING to itself.
        server = AppDriver.startServer();
        new HomeModel().autoLogin();
        assertTrue(waitFor(() -> !UserSession.getInstance().isLoggedIn(), 5000));
    }

    @Test
    public void logoutForgetsTheSessionsTokenFlagAndLoginReply() throws Exception {
        // Registration and login go through the view models directly, without the screens.
        AppDriver.register(server, "13800000008", "secret12");
        AppDriver.login("13800000008", "secret12");
        // As receiving the free game account does.
        UserSession.getInstance().setFirstAccountReceived(true);
        // With VIP set on the server, a successful auto-login would make isVip true, so the final
        // check shows that none happened.
        server.setVip("13800000008", System.currentTimeMillis() + 86_400_000L);
        View page = AppDriver.mineTab().getView();
        page.findViewById(R.id.tv_my_vip_login_out).performClick();
        // These checks run immediately after the click, so logout must clear the token, flag and
        // reply synchronously.
        assertNull(UserSession.getInstance().getToken());
        assertFalse(UserSession.getInstance().isFirstAccountReceived());
        assertNull(UserSession.getInstance().getLoginResponse());
        // The home page's auto-login has no session to bring back.
        new HomeModel().autoLogin();
        // The looper runs for about 500 ms so that any auto-login reply would have arrived.
        waitFor(() -> false, 500);
        assertFalse(UserSession.getInstance().isVip());
    }
}
