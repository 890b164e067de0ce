/*
 * Startup gate that leads to the home screen. onCreate finishes at once if the launch intent
 * carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, and otherwise starts the privacy check. The privacy
 * dialog is shown while the "is_frist_policy" preference is true, which is its default. Agreeing
 * stores false and re-runs the check, which then moves on to the permission request. Granting
 * permissions leads to loadHomeData, which prepares directories and the session, observes the
 * model's home info and requests it. The first value delivered opens the home screen and finishes
 * the splash.
 */
package com.alviren.loh.ui.activity;

import android.Manifest;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import app.cache.FileSizeUtils;
import app.config.PathConfig;
import app.store.UserSession;

import app.privacy.dialog.PrivacyDialog;
import app.privacy.dialog.PrivacyDialogListener;

import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.reponse.HomePreInfo;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.activity.model.SplashModel;
import com.alviren.loh.util.PageNavigator;
import com.alviren.yl.R;
import com.gyf.barlibrary.ImmersionBar;
import com.root.permission.PermissionCallback;
import com.root.permission.PermissionRequester;

public class SplashActivity extends BaseActivity {

    private SplashModel splashModel;

    //首页数据bean
    private MutableLiveData<HomePreInfo> homePreInfoLiveData;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This returns before the privacy check, so nothing else runs when an existing task is
        // merely brought forward.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            exitApp();
            return;
        }
        checkPrivacyPolicy();
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).fullScreen(false).statusBarDarkFont(true).init();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int initLayout() {
        return com.ixridex.hw.R.layout.lol_activity_splash_layout;
    }



    /**
     * The value is not inspected, so any emission, including null, moves on to the home screen.
     */
    private Observer<HomePreInfo> homeInfoObserver = new Observer<HomePreInfo>() {
        @Override
        public void onChanged(@Nullable HomePreInfo homePreInfo) {
            Log.i("LBS_UYSDF", "onChanged");
            HomeActivity.start(SplashActivity.this);
            SplashActivity.this.finish();
        }
    };


    private void exitApp() {
        this.finish();
    }


    private void startLoading(){
        loadHomeData();
    }

    /**
     *  隐私协议检测，未同意时弹出隐私协议弹窗，同意后进入权限检查
     */
    private void checkPrivacyPolicy() {
        // The default of true makes a fresh install show the dialog.
        if (SPUtils.getInstance().getBoolean("is_frist_policy", true)) {
            PrivacyDialog.show(this, "星河乐园", new PrivacyDialogListener() {
                @Override
                public void onPrivacyPolicyClick() {

                    // The policy links open in-app web pages and leave the dialog showing.
                    PageNavigator.openInnerWeb(SplashActivity.this, "http://app.example/app/AgreeMent/PrivacyAgreement" , "隐私条款", 2);
                }

                @Override
                public void onDisagree() {
                    // Disagreeing dismisses the dialog, finishes this screen and ends the process.
                    PrivacyDialog.dismiss();
                    exitApp();
                    System.exit(0);
                }

                @Override
                public void onAgree() {
                    PrivacyDialog.dismiss();
                    // Storing false before the recursive call makes the second call take the else
                    // branch, so the dialog is not shown again.
                    SPUtils.getInstance().put("is_frist_policy", false);
                    checkPrivacyPolicy();
                }

                @Override
                public void onUserAgreementClick() {
                    PageNavigator.openInnerWeb(SplashActivity.this, "http://app.example/App/AppDisclaimer?tdsourcetag", "用户协议", 2);
                }
            }).getWindow().setBackgroundDrawableResource(R.color.white);
        } else {
            checkPermissions();
        }
    }


    public void loadHomeData() {
        FileSizeUtils.isLowMemory();
        PathConfig.createAppDirectories();
        UserSession.getInstance().loadFromStorage();
        // The model is fetched here rather than in initData, because it is needed only after
        // permissions are granted.
        splashModel = ViewModelProviders.of(this).get(SplashModel.class);
        homePreInfoLiveData = splashModel.getHomeInfoLiveData(SplashActivity.this);
        // The observer is attached before the request, so it is in place when the result arrives.
        homePreInfoLiveData.observe(this, homeInfoObserver);
        splashModel.requestHomePreInfo();

    }


    public void checkPermissions() {
        // Three permissions are requested together. Granting leads to loading home data, and a
        // denial closes the screen.
        PermissionRequester.request(this, new PermissionCallback() {
            //具备读写权限，立刻加载首页数据
            @Override
            public void onGranted() {
                loadHomeData();
            }

            @Override
            public void onDenied(@NonNull String[] deniedPermissions) {
                exitApp();
            }

            @Override
            public void onDeniedForever(@NonNull String[] deniedPermissions) {

            }

        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }
}
