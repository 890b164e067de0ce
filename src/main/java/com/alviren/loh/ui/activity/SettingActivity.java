/*
 * Settings screen. initView binds the views and routes all six clickable ones to a single onClick,
 * which dispatches by view id. initData reads cached version info. When that info is present, it
 * shows the version text and the new-version icon and enables the update dialog. When it is null,
 * it shows fixed text and hides the icon. Logout only acts for a logged-in user: it clears the
 * session, opens login and closes this screen.
 */
package com.alviren.loh.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.store.UserSession;
import app.core.data.store.VersionInfoManager;

import com.blankj.utilcode.util.ToastUtils;
import com.alviren.data.bean.VersionInfo;
import com.alviren.loh.dialog2.UpdateDialog;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null means there is no update info. Both initData and the update click check this.
     */
    private VersionInfo versionInfo;

    //返回按钮
    private ImageView backButton;
    //游戏管理
    private RelativeLayout appManagementLayout;
    //下载管理
    private RelativeLayout downloadManagementLayout;
    //退出登录
    private TextView logoutText;
    //检查更新
    private RelativeLayout upVersionLayout;
    //版本号
    private TextView versionText;
    //存在新版本
    private ImageView versionIcon;
    //疑难解答
    private RelativeLayout problemLayout;


    @Override
    protected void initView() {
        backButton = findViewById(R.id.lol_iv_back);
        appManagementLayout = findViewById(R.id.layout_app_management);
        downloadManagementLayout = findViewById(R.id.layout_download_management);
        logoutText = findViewById(R.id.login_out_set);
        upVersionLayout = findViewById(R.id.rl_upversion_set);
        versionText = findViewById(R.id.tv_version_set);
        versionIcon = findViewById(R.id.iv_version_set);
        problemLayout = findViewById(R.id.rl_problem_set);

        // Every clickable view shares this activity as its listener, so onClick must handle each
        // id.
        backButton.setOnClickListener(this);
        appManagementLayout.setOnClickListener(this);
        downloadManagementLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        upVersionLayout.setOnClickListener(this);
        problemLayout.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        versionInfo = VersionInfoManager.INSTANCE.getVersionInfo();
        if (versionInfo != null) {
            versionText.setText(versionInfo.Version);
            versionIcon.setVisibility(View.VISIBLE);
        } else {
            versionText.setText("v1.0.8.0 已是最新版本");
            versionIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_setting;
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == backButton.getId()) {
            finish();
        } else if (viewId == appManagementLayout.getId()) {
            // Game management and download management open the same page, differing only in the
            // int argument.
            PageNavigator.openAppManagement(this, 1);
        } else if (viewId == downloadManagementLayout.getId()) {
            PageNavigator.openAppManagement(this, 0);
        } else if (viewId == logoutText.getId()) {
            // When nobody is logged in, a toast is shown and the screen stays open.
            if (!UserSession.getInstance().isLoggedIn()) {
                ToastUtils.showShort("未登录");
                return;
            }
            // The session is cleared before login opens, and this screen then finishes so back
            // does not return to it.
            UserSession.getInstance().clearSession();
            PageNavigator.openLogin(this);
            finish();

        } else if (viewId == upVersionLayout.getId()) {
            // With no version info, tapping the update row does nothing.
            if (versionInfo != null) {
                UpdateDialog updateDialog = new UpdateDialog(v.getContext(), versionInfo);
                updateDialog.show();
            }
        } else if (viewId == problemLayout.getId()) {
            PageNavigator.openFaq(v.getContext());
        }
    }
}
