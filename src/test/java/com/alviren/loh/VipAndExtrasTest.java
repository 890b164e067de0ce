/*
 * Tests the logged-in extras under Robolectric against the test server. It covers VIP tips and
 * expiry from the heartbeat, the notice when the same account logs in elsewhere, receiving and
 * searching a free game account, the payment result activity, the in-app and payment web pages,
 * and the reports sent for guide taps. The heartbeat runs on RxJava's computation scheduler, which
 * setUp replaces with a TestScheduler so that tests fire beats by moving its clock; tearDown stops
 * the heartbeat and restores the schedulers. Most tests start from loggedInHome, which orders
 * registration, the home screen and login so the login event has a screen to reach.
 */
package com.alviren.loh;

import static com.alviren.loh.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alviren.data.reponse.LoginReponse;
import com.alviren.data.request.LoginRequest;
import com.alviren.loh.dialog2.RiotAccountDialog;
import com.alviren.loh.dialog2.VipTimeoutDialog;
import com.alviren.loh.interval.UserIntervalManager;
import com.alviren.loh.ui.activity.AlipayWebViewActivity;
import com.alviren.loh.ui.activity.HomeActivity;
import com.alviren.loh.ui.activity.PhoneSearchActivity;
import com.alviren.loh.ui.activity.login.LoginActivity;
import com.alviren.loh.util.Md5Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixridex.hw.R;
import com.ixridex.hw.wxapi.InnerWebActivity;
import com.ixridex.hw.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.data.remote.callback.ResultCallback;
import app.data.remote.UserRepository;
import app.store.UserSession;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Issue 13: VIP state and heartbeat, free game account, payment result, web pages, usage reports. */
@RunWith(RobolectricTestRunner.class)
public class VipAndExtrasTest extends AppDriver.ServerTest {
    private static final String PASSWORD = "secret12";
    /** The heartbeat's clock (RxJava's computation scheduler), moved by the tests. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        // Every request for the computation scheduler returns this clock, so intervals scheduled
        // on it fire only when a test triggers or advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        // Stops the heartbeat, then restores RxJava's default scheduler handlers for later tests.
        UserIntervalManager.INSTANCE.destory();
        RxJavaPlugins.reset();
    }

    /** The phone registered, the home screen up, then the phone logged in (its event reaching the screen). */
    private HomeActivity loggedInHome(String phone) {
        // Registered first so the login can succeed; the home screen is up before the login so the
        // login event finds it.
        AppDriver.register(server, phone, PASSWORD);
        HomeActivity home = AppDriver.homeScreen();
        AppDriver.login(phone, PASSWORD);
        return home;
    }

    /** Taps the home page's guide entry with this title. */
    private static void tapGuide(HomeActivity home, String title) {
        RecyclerView guides = home.findViewById(R.id.lol_main_dh_ry);
        // The list is measured and laid out at 1080 by 2000 px so its item views exist; before
        // layout it has no children to search.
        guides.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        guides.layout(0, 0, 1080, 2000);
        for (int i = 0; i < guides.getChildCount(); i++) {
            View item = guides.getChildAt(i);
            // Matches the entry's name text exactly; the first match is clicked and the method
            // returns.
            if (title.equals(((TextView) item.findViewById(R.id.lol_tv_name)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        // Reached only when no laid-out entry carries the title.
        throw new AssertionError("no guide " + title);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The showing dialog of this class whose title (when given) is this one; null when none. */
    private static Dialog shown(Class<? extends Dialog> cls, String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A null title accepts any showing dialog of the class; otherwise the dialog must have
            // a tv_router_title view with exactly that text.
            if (d.isShowing() && cls.isInstance(d) && (title == null || (d.findViewById(R.id.tv_router_title) != null
                    && title.equals(text(d, R.id.tv_router_title))))) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void heartbeatTipsAVipEndingSoonAndShowsTheExpiryDialogWhenTheServerEndsIt() {
        AppDriver.register(server, "13700000001", PASSWORD);
        AppDriver.homeScreen();
        // The VIP ends 3000 ms from now on the server, well inside the four days that bring up the
        // tip.
        long vipEnds = System.currentTimeMillis() + 3000;
        server.setVip("13700000001", vipEnds);
        AppDriver.login("13700000001", PASSWORD);

        // The login's event starts the heartbeat; fewer than four days left shows the tip.
        assertTrue(UserSession.getInstance().isVip());
        Dialog tip = shown(Dialog.class, "VIP即将到期");
        // Three seconds left show as 0 days in the tip's text.
        assertEquals("您的VIP会员还有0天到期", text(tip, R.id.tv_router_content));
        tip.findViewById(R.id.tv_sure).performClick();
        // Runs the actions due at the clock's current time, the heartbeat's first beat, while the
        // VIP still holds.
        clock.triggerActions(); // the first beat: still VIP
        // Waits in real time until the server's end time has passed.
        waitFor(() -> System.currentTimeMillis() > vipEnds, 5000);
        assertNull(shown(VipTimeoutDialog.class, null));

        // The VIP has ended on the server: the next beat brings the expiry dialog.
        clock.advanceTimeBy(UserSession.getInstance().getHeartBeatInterval(), TimeUnit.SECONDS);
        // Moving the clock one heartbeat interval, given in seconds, fires the next beat, which
        // finds the VIP ended.
        assertTrue(waitFor(() -> shown(VipTimeoutDialog.class, null) != null, 5000));
        // The expiry dialog does not log the user out.
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void theExpiryDialogClosedByBackIsBuiltAnewOnTheNextScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // Shown on the first activity and closed with back, 100 ms before the second activity asks
        // for it.
        VipTimeoutDialog.show(first);
        shown(VipTimeoutDialog.class, null).onBackPressed();
        waitFor(() -> false, 100);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        VipTimeoutDialog.show(second);
        // The dialog's context wraps the activity it was built on; having the second activity as
        // its base shows a new dialog, not the one built for the first.
        assertSame(second, ((ContextWrapper) shown(VipTimeoutDialog.class, null).getContext()).getBaseContext());
    }

    @Test
    public void anotherLoginOfTheSameAccountShowsTheNoticeAndItsButtonSendsToLogin() throws Exception {
        loggedInHome("13700000002");

        // The same account logs in on another device.
        LoginRequest other = new LoginRequest();
        // The same phone logs in again through the repository, with the MD5 of the password, as
        // another device would.
        other.MobilePhone = "13700000002";
        other.Password = Md5Util.md5(PASSWORD);
        // Set by the success callback; waitFor polls it for up to 5000 ms.
        boolean[] done = new boolean[1];
        new UserRepository().login(new ResultCallback<LoginReponse>() {
            @Override
            public void onSuccess(LoginReponse data) {
                done[0] = true;
            }
        }, other);
        assertTrue(waitFor(() -> done[0], 5000));

        // The next beat learns of the other login and brings up the 下线通知 notice.
        clock.advanceTimeBy(UserSession.getInstance().getHeartBeatInterval(), TimeUnit.SECONDS);
        assertTrue(waitFor(() -> shown(Dialog.class, "下线通知") != null, 5000));
        Dialog notice = shown(Dialog.class, "下线通知");
        notice.findViewById(R.id.tv_sure).performClick();
        // The notice's button ends the session and opens the login screen.
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(AppDriver.followNext(2000) instanceof LoginActivity);
    }

    /** The account shown in the showing account dialog (name, password, info), or null. */
    private static String shownAccount() {
        Dialog d = shown(RiotAccountDialog.class, null);
        // Also null while the dialog's account text is still empty, so callers can poll until the
        // account arrives; the fields are joined with | for a single comparison.
        return d == null || text(d, R.id.tv_account_ac).isEmpty() ? null
                : text(d, R.id.tv_account_ac) + "|" + text(d, R.id.tv_password_ac) + "|" + text(d, R.id.tv_info_ac);
    }

    /** The titles of the guide taps the stand-in recorded (position records, code 10), sorted. */
    private List<String> guideTaps() {
        List<String> taps = new ArrayList<>();
        for (String report : server.reports()) {
            JsonObject r = JsonParser.parseString(report).getAsJsonObject();
            // Keeps reports of data type 10 whose position record code is 10, taking each one's
            // Desc.
            if (r.get("ReportDataType").getAsInt() == 10 && r.getAsJsonObject("PositionRecord").get("Code").getAsInt() == 10) {
                taps.add(r.get("Desc").getAsString());
            }
        }
        // Sorted so the check does not depend on the order the reports arrived in.
        Collections.sort(taps);
        return taps;
    }

    /** Searches the phone's free account from the home page's search entry. */
    private static void searchPhone(HomeActivity home, String phone) throws Exception {
        tapGuide(home, "查询账号");
        // The search entry opens PhoneSearchActivity, where the phone is typed and the search
        // button clicked.
        PhoneSearchActivity search = (PhoneSearchActivity) AppDriver.followNext(2000);
        ((EditText) search.findViewById(R.id.et_phone_search)).setText(phone);
        search.findViewById(R.id.tv_search_sh).performClick();
    }

    @Test
    public void freeAccountIsReceivedOnceFoundByPhoneAndCopiedAndEachTapIsReported() throws Exception {
        HomeActivity home = loggedInHome("13700000003");

        tapGuide(home, "领取账号");
        assertTrue(waitFor(() -> shownAccount() != null, 5000));
        // The account's name, password and info as the server returns them, joined by
        // shownAccount.
        assertEquals("free_player_001|Pw-7Q2x9|亚服 30级", shownAccount());
        shown(RiotAccountDialog.class, null).findViewById(R.id.iv_close_ac).performClick();
        assertNull(shown(RiotAccountDialog.class, null));

        // A second try: the limit text, no dialog.
        tapGuide(home, "领取账号");
        // A second receive shows only the limit toast.
        assertEquals("您已达到免费账号领取上限~", ShadowToast.getTextOfLatestToast());
        assertNull(shown(RiotAccountDialog.class, null));

        // Found again by the phone, and copied.
        searchPhone(home, "13700000003");
        assertTrue(waitFor(() -> shownAccount() != null, 5000));
        assertEquals("free_player_001|Pw-7Q2x9|亚服 30级", shownAccount());
        shown(RiotAccountDialog.class, null).findViewById(R.id.tv_copy_ac).performClick();
        ClipboardManager clipboard = AppDriver.app().getSystemService(ClipboardManager.class);
        // Copying joins name, password and info with newlines.
        assertEquals("free_player_001\nPw-7Q2x9\n亚服 30级", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Every guide tap reached the stand-in as a position record (code 10) with the entry's title.
        assertTrue(waitFor(() -> guideTaps().size() == 3, 5000));
        // Three taps so far, two receives and one search entry, compared in sorted order.
        assertEquals(Arrays.asList("查询账号", "领取账号", "领取账号"), guideTaps());
    }

    @Test
    public void aPhoneWithoutAccountFindsNothingAndAnExpiredLoginIsSentToLogin() throws Exception {
        HomeActivity home = loggedInHome("13700000004");
        // A phone the server holds no account for.
        searchPhone(home, "13799999999");
        assertTrue(waitFor(() -> "没有查询到账号".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shown(RiotAccountDialog.class, null));

        // The server no longer knows the session (401): receiving sends to the login screen.
        server.stop();
        // A freshly started server knows no session, so the app's stored login now gets 401.
        server = AppDriver.startServer();
        tapGuide(home, "领取账号");
        // Receiving with the unknown session opens LoginActivity, and no account dialog appears.
        assertTrue(AppDriver.followNext(5000) instanceof LoginActivity);
        assertNull(shown(RiotAccountDialog.class, null));
    }

    /** A payment result as WeChat sends it back to the app's WXPayEntryActivity. */
    private static Intent payResult(int errCode) {
        // Builds the result intent for WXPayEntryActivity: the response with its error code and
        // prepay id packed into a Bundle, plus the message extras set below.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx-prepay-1";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 638058496;
        return new Intent(AppDriver.app(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    @Test
    public void paymentResultFromWeChatRefreshesTheLogin() throws Exception {
        loggedInHome("13700000005");
        assertFalse(UserSession.getInstance().isVip());

        // A failed payment: its message, the page stays.
        WXPayEntryActivity failed = Robolectric.buildActivity(WXPayEntryActivity.class,
                payResult(BaseResp.ErrCode.ERR_COMM)).setup().get();
        // ERR_COMM: the failure toast shows and the page stays open.
        assertEquals("支付失败，请稍后重试或使用其他方式支付", ShadowToast.getTextOfLatestToast());
        assertFalse(failed.isFinishing());

        // Paid: the server has the VIP (set here, as only tests may), and the home page's refreshed login brings it.
        server.setVip("13700000005", System.currentTimeMillis() + 30L * 86_400_000L);
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class,
                payResult(BaseResp.ErrCode.ERR_OK)).setup().get();
        // ERR_OK closes the page; the refreshed login reaches the session asynchronously, hence
        // the wait below.
        assertTrue(paid.isFinishing());
        assertTrue(waitFor(() -> UserSession.getInstance().isVip(), 5000));
        // At least 29 rather than 30, allowing for time already passed and whole-day rounding of
        // the remainder.
        assertTrue(UserSession.getInstance().getVipRemainingDays() >= 29);
    }

    @Test
    public void guidePageAndAlipayPageOpenWithTheirUrlAndTitle() throws Exception {
        HomeActivity home = loggedInHome("13700000006");
        // The 新手教程 guide opens the in-app web page, titled with the guide's name.
        tapGuide(home, "新手教程");
        Activity web = AppDriver.followNext(2000);
        assertTrue(web instanceof InnerWebActivity);
        assertEquals("新手教程", ((TextView) web.findViewById(R.id.lol_tv_title)).getText().toString());
        ViewGroup root = web.findViewById(R.id.lol_ll_rooot);
        // The WebView is the root's last child.
        WebView page = (WebView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(server.baseUrl() + "/page/guide", shadowOf(page).getLastLoadedUrl());

        // Nothing in the app opens the Alipay page: started directly.
        Intent intent = new Intent(AppDriver.app(), AlipayWebViewActivity.class)
                .putExtra("url", server.baseUrl() + "/page/faq").putExtra("title", "常见问题");
        // Started with explicit url and title extras, which set the page's title and loaded URL.
        AlipayWebViewActivity alipay = Robolectric.buildActivity(AlipayWebViewActivity.class, intent).setup().get();
        assertEquals("常见问题", ((TextView) alipay.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(server.baseUrl() + "/page/faq", shadowOf((WebView) alipay.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void alipayPageGivesItsBridgeToHttpsPagesOnly() {
        // Loaded over plain http, the page gets no JsCallAndroid interface.
        Intent plain = new Intent(AppDriver.app(), AlipayWebViewActivity.class).putExtra("url", server.baseUrl() + "/page/faq");
        WebView web = Robolectric.buildActivity(AlipayWebViewActivity.class, plain).setup().get().findViewById(R.id.webView);
        assertNull(shadowOf(web).getJavascriptInterface("JsCallAndroid"));

        Intent secure = new Intent(AppDriver.app(), AlipayWebViewActivity.class).putExtra("url", "https://pay.example/order");
        web = Robolectric.buildActivity(AlipayWebViewActivity.class, secure).setup().get().findViewById(R.id.webView);
        // An https URL gets the interface.
        assertTrue(shadowOf(web).getJavascriptInterface("JsCallAndroid") != null);
        // A followed http link still opens, without the bridge.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/page/guide");
        // The page's WebViewClient is called directly, as if an http link were followed; the link
        // loads and the interface is gone.
        assertEquals(server.baseUrl() + "/page/guide", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("JsCallAndroid"));
    }
}
