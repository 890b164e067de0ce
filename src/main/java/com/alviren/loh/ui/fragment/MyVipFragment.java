/*
 * Renders the account page: login state, avatar, VIP status, version info and navigation items.
 * initData registers on EventBus, fills the views from UserSession and binds one click listener
 * for all items, relying on the views found in initView. A FlagEvent, including the one this
 * fragment posts on logout, re-runs refreshLoginInfo on the main thread. A VersionCheckEvent pulls
 * the current VersionInfo from VersionInfoManager to update the version row and to enable the
 * update dialog.
 */
package com.alviren.loh.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ImageLoader;
import app.data.remote.PositionReporter;
import app.store.UserSession;
import app.core.data.store.VersionInfoManager;

import com.alviren.data.bean.VersionInfo;
import com.alviren.data.reponse.UserInfo;
import com.alviren.loh.dialog2.UpdateDialog;
import com.alviren.loh.model2.VersionCheckEvent;
import com.alviren.loh.model2.FlagEvent;
import com.alviren.loh.ui.fragment.base.BaseFragment;
import com.alviren.loh.util.PageNavigator;
import com.alviren.loh.util.TimeUtils;
import com.alviren.yl.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyVipFragment extends BaseFragment implements View.OnClickListener {
    private TextView loginText;
    private TextView payButton;
    /**
     * Set only by onVersionInfoEvent; while it is null, tapping the about-version item does
     * nothing.
     */
    private VersionInfo versionInfo;
    private ImageView headImage;
    private TextView vipText;
    private TextView versionText;
    private ImageView versionArrow;
    private TextView vipTimeText;
    private RelativeLayout appManagerItem;
    private RelativeLayout downloadManagerItem;
    private RelativeLayout aboutVersionItem;
    private RelativeLayout sameProblemItem;
    private TextView logoutButton;


    public static MyVipFragment newInstance() {
        MyVipFragment fragment = new MyVipFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return com.ixridex.hw.R.layout.lol_fragment_vip_layout;
    }

    @Override
    protected void initData() {
        super.initData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        refreshLoginInfo();
        bindClickListeners();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        loginText = view.findViewById(com.ixridex.hw.R.id.tv_my_vip_login);
        headImage = view.findViewById(com.ixridex.hw.R.id.iv_my_vip_head);
        vipText = view.findViewById(com.ixridex.hw.R.id.tv_my_vip_text);
        vipTimeText = view.findViewById(com.ixridex.hw.R.id.tv_my_vip_time);
        payButton = view.findViewById(com.ixridex.hw.R.id.tv_my_vip_pay);
        appManagerItem = view.findViewById(com.ixridex.hw.R.id.item_my_vip_app_manager);
        downloadManagerItem = view.findViewById(com.ixridex.hw.R.id.item_my_vip_down_manager);
        aboutVersionItem = view.findViewById(com.ixridex.hw.R.id.item_my_vip_about_version);
        sameProblemItem = view.findViewById(com.ixridex.hw.R.id.item_my_vip_same_problem);
        versionText = view.findViewById(com.ixridex.hw.R.id.tv_version_set);
        versionArrow = view.findViewById(com.ixridex.hw.R.id.iv_version_set);
        logoutButton = view.findViewById(com.ixridex.hw.R.id.tv_my_vip_login_out);
    }

    /**
     * Handles three login states. Logged in with stored user info shows the name, the avatar and
     * the logout button. Logged in without user info clears the session and falls back to the
     * logged-out display. Not logged in shows the login prompt and the default image.
     */
    private void refreshLoginInfo() {
        boolean isLogin = UserSession.getInstance().isLoggedIn();
        System.out.println("initLoginInfo isLogin:" + isLogin);
        if (isLogin) {
            UserInfo userInfo = UserSession.getInstance().getUserInfo();
            System.out.println("initLoginInfo userInfo:" + userInfo);
            if (userInfo != null) {
                logoutButton.setVisibility(View.VISIBLE);
                loginText.setText(userInfo.UName);
                ImageLoader.loadUrlWithPlaceholder(headImage, getContext(),
                        R.drawable.ic_index_person_img_logined, userInfo.UAvatar);
            } else {
                // A session without user info is treated as logged out, so it is cleared before
                // the logged-out views are shown.
                UserSession.getInstance().clearSession();
                logoutButton.setVisibility(View.GONE);
                loginText.setText(R.string.index_top_login);
                ImageLoader.loadUrlWithPlaceholder(headImage, getContext(),
                        R.drawable.ic_index_person_img, "userInfo.UAvatar");
            }

        } else {
            logoutButton.setVisibility(View.GONE);
            loginText.setText(R.string.index_top_login);
            ImageLoader.loadUrlWithPlaceholder(headImage, getContext(),
                    R.drawable.ic_index_person_img, "userInfo.UAvatar");
        }

        // The VIP block needs both flags, so a VIP flag on a logged-out session still shows the
        // non-member text.
        if (UserSession.getInstance().isVip()
                && UserSession.getInstance().isLoggedIn()) {
            // The expiry seconds are converted to milliseconds and added to the current time from
            // TimeUtils before formatting; for example, 86400 seconds adds 86,400,000 ms, one day.
            long userExpireDate = UserSession.getInstance().getVipInfo()
                    .getVIPExpireTimeSecond() * 1000L;
            long currentDate = TimeUtils.getCurrentTime();
            String vipstr = TimeUtils.formatDate((userExpireDate + currentDate));
            payButton.setText("续费");
            vipTimeText.setText("VIP:  " + vipstr + " 到期");
            vipText.setText("会员时长");
        } else {
            vipTimeText.setText("您还不是VIP会员");
            vipText.setText("开通会员");
            payButton.setText("立即开通");
        }
    }

    /**
     * Logout in onClick posts a FlagEvent that also lands here, so the page redraws in its
     * logged-out form right after the session is cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagEvent event) {
        refreshLoginInfo();
    }

    private void bindClickListeners() {
        loginText.setOnClickListener(this);
        payButton.setOnClickListener(this);
        appManagerItem.setOnClickListener(this);
        downloadManagerItem.setOnClickListener(this);
        aboutVersionItem.setOnClickListener(this);
        sameProblemItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVersionInfoEvent(VersionCheckEvent event) {

        // Reads the manager rather than the event, and keeps the result for the about-version
        // click.
        versionInfo = VersionInfoManager.INSTANCE.getVersionInfo();
        if (versionInfo != null) {
            versionArrow.setVisibility(View.VISIBLE);
            versionText.setText(versionInfo.Version);
        } else {
            // With no version info, the arrow is hidden and a fixed up-to-date label is shown.
            versionArrow.setVisibility(View.GONE);
            versionText.setText("v1.0.8.0 已是最新版本");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixridex.hw.R.id.tv_my_vip_login:
                // Tapping the name opens login only while logged out; a logged-in user's tap does
                // nothing.
                if (!UserSession.getInstance().isLoggedIn()) {
                    PageNavigator.openLogin(getActivity());
                }
                break;
            case com.ixridex.hw.R.id.tv_my_vip_login_out:
                // Clears the session, then posts FlagEvent(false) so subscribers, this fragment
                // included, refresh their login display, and finally reports position code 15.
                UserSession.getInstance().clearSession();
                EventBus.getDefault().post(new FlagEvent(false));
                PositionReporter.reportPositionCode(15);
                break;
            case com.ixridex.hw.R.id.item_my_vip_about_version:
                if (versionInfo != null) {
                    new UpdateDialog(getActivity(), versionInfo).show();
                }
                break;
            case com.ixridex.hw.R.id.item_my_vip_same_problem:
                PageNavigator.openFaq(getActivity());
                break;
            // Both manager items open the same page and differ only by the index argument, 0 or 1.
            case com.ixridex.hw.R.id.item_my_vip_down_manager:
                PageNavigator.openAppManagement(getActivity(), 0);
                break;
            case com.ixridex.hw.R.id.item_my_vip_app_manager:
                PageNavigator.openAppManagement(getActivity(), 1);
                break;
            // Paying requires login, so logged-out users are sent to login instead.
            case com.ixridex.hw.R.id.tv_my_vip_pay:
                if (UserSession.getInstance().isLoggedIn()) {
                    PageNavigator.openNothing(getActivity());
                } else {
                    PageNavigator.openLogin(getActivity());
                }
                break;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so events stop reaching this fragment's views
        // after destruction.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
