/*
 * Launches a game installed in the VirtualCore virtual environment, optionally after bringing up a
 * VPN acceleration line through VpnManager. initData registers ylCallback and reads the package
 * name and optional AreaInfo from the intent, then asks GameDetailModel for the game's info. When
 * that info arrives, handleAreaInfo either starts the VPN (an area with isYl set and a nonzero
 * AreaId) or schedules an automatic launch two seconds later. The int field vpnState is shared by
 * the click handlers, the SDK callback, back handling and updateVpnButton, and moves through INIT,
 * CONNECTTING, CONNECT_SUCCESS, DISCONNECTTING and QUIT_ING. A connect reported by the SDK goes
 * through VPN consent in onActivityResult before VpnManager connects, and updateRunState switches
 * the page between its loading view and its running view.
 */
package com.alviren.loh.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.ImageLoader;
import app.data.remote.PositionReporter;
import app.store.HomePreInfoManager;
import base.ext.helper.intent.ExtensionIntentFactory;

import com.blankj.utilcode.util.ToastUtils;
import com.alviren.data.bean.AreaInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.dialog2.AdvertDialog;
import com.alviren.loh.home.VpnManager;
import com.alviren.loh.install.VirtualInstallUtil;
import com.alviren.loh.model.GameDetailModel;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.widget.ProgressTextView;
import com.alviren.loh.ui.widget.ToastTextView;
import com.alviren.loh.util.PageNavigator;
import com.alviren.yl.event.VpnStopEvent;
import com.ixridex.hw.R;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VPackageManager;
import com.lody.virtual.helper.compat.BuildCompat;
import com.lody.virtual.helper.compat.PermissionCompat;
import com.lody.virtual.helper.utils.VLog;
import com.lody.virtual.remote.InstalledAppInfo;
import com.lody.virtual.server.extension.VExtPackageAccessor;

/**
 * Page activity; initView must have bound every view field before initData's observers fire,
 * because those observers and the VPN callback write straight into these views.
 */
public class StartVAAppActivity extends BaseActivity {

    /**
     * Request code for the runtime request of the virtual app's dangerous permissions, kept apart
     * from codes 0 (VPN consent) and 1 (overlay settings) used with startActivityForResult.
     */
    private final static int REQUEST_PERMISSIONS = 0x3E3;
    private TextView tipsText;
    private GameInfo gameInfo;
    private TextView titleText;
    private TextView timeText;
    private TextView timeShortText;
    private ProgressTextView loadingProgress;
    private ImageView topicImage;
    private ImageView backImage;
    private ImageView loadingImage;
    private LinearLayout assistLayout;
    private LinearLayout speedLayout;
    private LinearLayout speedVpnLayout;
    private LinearLayout timeShortLayout;
    private LinearLayout noticeLayout;
    private TextView runButton;
    private TextView runTextView;
    private TextView noticeText;
    private ImageView assistImage;
    private ImageView speedImage;
    private ImageView speedVpnImage;
    private ImageView changeImage;
    private ImageView runBgImage;
    private String packageName;
    private GameDetailModel gameDetailModel;
    private AreaInfo areaInfo;
    private ObjectAnimator rotateAnimator;
    private ToastTextView tipsView;
    /**
     * Read by the delayed runnable in onVpnStopped: when true, a finished disconnect is followed
     * by a fresh consent request instead of resetting the button.
     */
    private boolean switchingLine = false;
    /**
     * Set at the start of each launchApp call and cleared when the virtual launch reports failure;
     * onResume uses it to relabel the run button once the user returns from the game.
     */
    private boolean launchPending = false;
    /**
     * Kept so onDestroy can cancel the two-second automatic launch; stays null until
     * handleAreaInfo schedules it.
     */
    private Runnable autoLaunchRunnable;

    public static void start(Context context, String packageName) {
        start(context, packageName, null);
    }

    /**
     * areaInfo may be null; the page then shows no run state and the run button only shows a
     * toast.
     */
    public static void start(Context context, String packageName, AreaInfo areaInfo) {
        Intent starter = new Intent(context, StartVAAppActivity.class);
        starter.putExtra("packageName", packageName);
        starter.putExtra("areaInfo", areaInfo);
        context.startActivity(starter);
    }

    @Override
    protected int initLayout() {
        return R.layout.lol_activity_start_vaapp;
    }

    @Override
    protected void initView() {
        titleText = findViewById(R.id.tv_game_item_start_title);
        timeText = findViewById(R.id.tv_game_item_start_time);
        topicImage = findViewById(R.id.iv_game_item_topic);
        backImage = findViewById(R.id.iv_game_detail_back);
        loadingImage = findViewById(R.id.iv_anim_loading);
        assistLayout = findViewById(R.id.ll_game_item_assist);
        speedLayout = findViewById(R.id.ll_game_item_speed);
        speedVpnLayout = findViewById(R.id.ll_game_item_speed_vpn);
        timeShortLayout = findViewById(R.id.ll_game_item_time_short);
        noticeLayout = findViewById(R.id.layout_game_item_notice);
        runButton = findViewById(R.id.tv_run);
        runTextView = findViewById(R.id.tv_game_item_run);
        noticeText = findViewById(R.id.tv_game_item_notice);
        timeShortText = findViewById(R.id.tv_game_item_time_short);
        loadingProgress = findViewById(R.id.tv_game_loading_num);
        runBgImage = findViewById(R.id.iv_game_item_run_bg);
        assistImage = findViewById(R.id.iv_game_item_assist);
        speedImage = findViewById(R.id.iv_game_item_speed);
        speedVpnImage = findViewById(R.id.iv_game_item_speed_vpn);
        changeImage = findViewById(R.id.iv_game_item_change);
        tipsView = findViewById(R.id.iv_game_item_tips);
        tipsText = findViewById(R.id.iv_game_item_tips_1);
        tipsText.setText("");
        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an area nothing can be started, so the user is sent back to pick one.
                if (areaInfo == null) {
                    ToastUtils.showLong("无法获取加速器信息，请重新选择");
                    return;
                }
                // For VPN areas only INIT and CONNECT_SUCCESS act: INIT with no running VPN moves
                // to CONNECTTING, shows the loading view and asks for consent, while
                // CONNECT_SUCCESS with a running VPN stops it. Any other pairing of vpnState and
                // isVpnRun does nothing.
                if (areaInfo.isYl) {
                    if (vpnState == VPN_STATE_INIT || vpnState == VPN_STATE_CONNECT_SUCCESS) {
                        if (!VpnManager.instance.isVpnRun()) {
                            if (vpnState == VPN_STATE_INIT) {
                                vpnState = VPN_STATE_CONNECTTING;
                                System.out.println("7 ylVpnState:" + vpnState);
                                updateRunState(false);

                                updateVpnButton();
                                requestVpnPermission();
                            }
                        } else {
                            if (vpnState == VPN_STATE_CONNECT_SUCCESS) {
                                stopVpn();
                            }
                        }
                    }

                } else {
                    // Non-VPN areas launch at once with the area's own package name.
                    launchApp(gameInfo, areaInfo.packageName);
                }
            }
        });
        runTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areaInfo.isYl) {
                    // Launching is allowed only for area id 0 or while the VPN runs; otherwise a
                    // page that believes it is connected asks for consent again, and the tap ends
                    // there.
                    if (!(areaInfo.AreaId == 0 || VpnManager.instance.isVpnRun())) {
                        if (vpnState == VPN_STATE_CONNECT_SUCCESS) {
                            requestVpnPermission();
                        }
                        return;
                    }

                    // The VPN branch launches the intent's package name, unlike the non-VPN
                    // branch, which uses areaInfo.packageName.
                    launchApp(gameInfo, packageName);

                } else {
                    launchApp(gameInfo, areaInfo.packageName);
                }
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        timeShortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameInfo != null) {
                    // With no URL the ad text is shown in a dialog; jump type 1 opens the URL in
                    // an in-app web page, and any other value hands it to an external browser.
                    if (TextUtils.isEmpty(gameInfo.TextAdvertUrl)) {
                        new AdvertDialog(StartVAAppActivity.this, gameInfo.TextAdvertContent).show();
                        return;
                    }
                    if (gameInfo.TextAdvertUrlJumpType == 1) {
                        PageNavigator.openInnerWeb(StartVAAppActivity.this, gameInfo.TextAdvertUrl, gameInfo.TextAdvertContent, 2);
                    } else {

                        PageNavigator.openExternalUrl(StartVAAppActivity.this, gameInfo.TextAdvertUrl);
                    }
                }
            }
        });
    }

    private int vpnState = VPN_STATE_INIT;

    /**
     * Button and flow states; QUIT_ING is set only when backing out of an idle VPN page, so the
     * later disconnect callback finishes the page instead of resetting it.
     */
    private final static int VPN_STATE_INIT = 0;
    private final static int VPN_STATE_CONNECTTING = 1;
    private final static int VPN_STATE_CONNECT_SUCCESS = 2;
    private final static int VPN_STATE_DISCONNECTTING = 3;
    private final static int VPN_STATE_QUIT_ING = 4;
    /**
     * Posted on runButton three seconds after the SDK reports a connect, and removed in onDestroy.
     * It expects rotateAnimator to exist from an earlier updateRunState(false), and it ends the
     * spinner and shows the running view.
     */
    private final Runnable vpnConnectedRunnable = new Runnable() {
        @Override
        public void run() {
            vpnState = VPN_STATE_CONNECT_SUCCESS;
            System.out.println("1 ylVpnState:" + vpnState);

            updateVpnButton();
            tipsView.showTips("游戏线路加速完成：" + areaInfo.AreaName);
            tipsText.setText("");

            rotateAnimator.cancel();
            updateRunState(true);

        }
    };

    @Override
    protected void initData() {
        // The callback is registered first so no SDK event sent after the VPN starts can be
        // missed.
        initYl();
        packageName = getIntent().getStringExtra("packageName");
        areaInfo = (AreaInfo) getIntent().getSerializableExtra("areaInfo");
        gameDetailModel = ViewModelProviders.of(this).get(GameDetailModel.class);
        // Runs on each non-null emission, so handleAreaInfo, and with it a VPN start or an auto
        // launch, runs again whenever the model publishes new info.
        gameDetailModel.getGameInfo().observe(this, new Observer<GameInfo>() {
            @Override
            public void onChanged(@Nullable GameInfo gameInfo) {
                if (gameInfo != null) {
                    StartVAAppActivity.this.gameInfo = gameInfo;
                    titleText.setText("正在启动-" + gameInfo.GameName);
                    ImageLoader.loadUrlWithListener(StartVAAppActivity.this, topicImage, gameInfo.GameIcon, com.alviren.yl.R.drawable.del_game_img);
                    // Acceleration and VPN status rows share one rule in updateStatusIcon.
                    updateStatusIcon(gameInfo.AcceleratorStatus, speedLayout, speedImage);
                    updateStatusIcon(gameInfo.VPNStatus, speedVpnLayout, speedVpnImage);
                    if (TextUtils.isEmpty(gameInfo.TextAdvertContent)) {
                        noticeLayout.setVisibility(View.GONE);
                    } else {
                        noticeLayout.setVisibility(View.VISIBLE);
                        noticeText.setVisibility(View.VISIBLE);
                        noticeText.setText(gameInfo.TextAdvertContent);
                        noticeText.setSelected(true);
                    }
                    handleAreaInfo();

                }
            }
        });
        gameDetailModel.getTimeText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                timeText.setText(s);

            }
        });
        // Loading starts only after both observers are attached, so the first values reach the
        // views.
        gameDetailModel.loadGameInfo(packageName);
    }


    /**
     * Status 1 hides the row, status 2 shows the success icon, and any other value, such as 0 or
     * 3, shows the closed icon.
     */
    private void updateStatusIcon(int status, LinearLayout linearLayout, ImageView speedImage) {
        if (status == 1) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            int drawableId;
            if (status == 2) {
                drawableId = com.alviren.yl.R.drawable.ic_game_success;
            } else {
                drawableId = com.alviren.yl.R.drawable.ic_game_close;
            }
            speedImage.setImageResource(drawableId);
        }
    }

    private boolean isYlArea = false;

    /**
     * 处理区域信息
     */
    private void handleAreaInfo() {
        if (areaInfo == null) {
            return;
        }
        // An area with id 0 is treated as having no VPN: the AreaInfo from the intent is changed
        // in place to launch the intent's package directly, so isYl=true with AreaId=0 ends in the
        // two-second auto launch.
        if (areaInfo.AreaId == 0 && areaInfo.isYl) {
            areaInfo.isYl = false;
            areaInfo.packageName = packageName;
        }
        if (areaInfo.isYl) {
            isYlArea = true;
            updateRunState(false);
            startVpn();
        } else {
            isYlArea = false;
            updateRunState(true);
            runButton.setVisibility(View.GONE);
            timeShortLayout.setVisibility(View.VISIBLE);
            // The delayed launch takes its GameInfo from HomePreInfoManager by package name rather
            // than from the gameInfo field, and onDestroy removes it if the page closes first.
            runButton.postDelayed(autoLaunchRunnable = new Runnable() {
                @Override
                public void run() {
                    launchApp(HomePreInfoManager.INSTANCE.getGameInfoForPackageName(packageName), areaInfo.packageName);
                }
            }, 2000);

        }
    }

    private void startVpn() {
        VLog.i("LBS_VPN", "isVpnRun:" + VpnManager.instance.isVpnRun());
        timeShortLayout.setVisibility(View.VISIBLE);
        vpnState = VPN_STATE_CONNECTTING;
        System.out.println("9 ylVpnState:" + vpnState);

        // If the VPN is not yet running, progress comes back through ylCallback after addListener
        // and startYl.
        updateVpnButton();
        // If the VPN is already running, no connect callback will come. The state jumps straight
        // to CONNECT_SUCCESS and the run state is shown at once; vpnConnectedRunnable is not run.
        if (!VpnManager.instance.isVpnRun()) {
            VpnManager.instance.addListener();
            VpnManager.instance.startYl(areaInfo);
        } else {
            vpnState = VPN_STATE_CONNECT_SUCCESS;
            System.out.println("10 ylVpnState:" + vpnState);
            updateVpnButton();
            updateRunState(true);
        }

    }

    @SuppressLint("WrongConstant")
    private void startRotateAnimation() {
        loadingImage.setVisibility(View.VISIBLE);
        // A single target value animates from the current rotation to 360 degrees; with linear
        // timing, 2000 ms and infinite repeat, the image turns once every two seconds until
        // cancelled.
        rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 360);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    /**
     * The null check matters on the non-VPN path, where handleAreaInfo calls updateRunState(true)
     * before any rotation was started.
     */
    private void stopRotateAnimation() {
        loadingImage.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * 停止vpn
     */
    private void stopVpn() {
        // The disconnect result later arrives as YLSDK_CODE_VPN_DISCONNECT in ylCallback, which
        // calls onVpnStopped, or closes the page if it is quitting.
        vpnState = VPN_STATE_DISCONNECTTING;
        System.out.println("6 ylVpnState:" + vpnState);
        updateVpnButton();
        runTextView.setVisibility(View.GONE);
        timeShortText.setVisibility(View.GONE);
        gameDetailModel.stopTimer();
        VpnManager.instance.stopVpnConnect(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once per successful launch: the label changes on the first resume after the game
        // was opened, then the flag is cleared.
        if (launchPending) {
            runButton.setText("停止加速");
            launchPending = false;
        }
    }

    /**
     * On Android M and later, an app running in the extension process that lacks the boot or
     * overlay permission gets a dialog instead of a launch. Missing dangerous permissions are
     * requested and the launch is skipped. Otherwise the app starts as user 0, and any Throwable,
     * including one from a null gameInfo, is printed and the launch abandoned.
     */
    private void launchApp(final GameInfo gameInfo, String packageName) {
        try {
            launchPending = true;
            // The check uses the game's own package name, but the launch below uses the
            // packageName argument.
            if (gameInfo.GamePackageName != null) {
                boolean permissionOk = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(packageName, 0);
                    if (installedAppInfo != null) {
                        ApplicationInfo applicationInfo = installedAppInfo.getApplicationInfo(0);
                        boolean runInExtProcess = VirtualCore.get().isRunInExtProcess(installedAppInfo.packageName);
                        // checkOverlayPermission returns true after showing a dialog;
                        // launchPending stays set on this early return.
                        if (runInExtProcess && checkOverlayPermission()) {
                            return;
                        }
                        if (PermissionCompat.isCheckPermissionRequired(applicationInfo)) {
                            String[] permissions = VPackageManager.get().getDangrousPermissions(installedAppInfo.packageName);
                            if (!PermissionCompat.checkPermissions(permissions, runInExtProcess)) {
                                requestPermissions(permissions, REQUEST_PERMISSIONS);
                                permissionOk = false;
                            }
                        }
                    }
                }
                if (permissionOk) {
                    boolean isRun = VirtualInstallUtil.launchVirtualApp(0, packageName);
                    VLog.d("launchApp", "isRun:" + isRun + "    userId:" + 0 + "    packageName:" + packageName);
                    if (isRun) {
                        // Reports the launch with position code 9 for this game and package.
                        PositionReporter.reportPosition(gameInfo.GameID, 9, packageName);
                    } else {
                        launchPending = false;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private final VpnManager.YlSdkCallback ylCallback = new VpnManager.YlSdkCallback() {
        @Override
        public void onStep(int step) {
            // The two preparation steps only change the tip text, with one or two trailing dots.
            if (step == VpnManager.YLSDK_READY_GET_IP_ROUTE) {
                tipsText.setText("准备进入加速通道.");
            } else if (step == VpnManager.YLSDK_READY_GET_SOCKET_PORT) {
                tipsText.setText("准备进入加速通道..");
            }


        }

        @Override
        public void call(int code) {
            VLog.i("LBS_VPN", "ylCallback->code:" + code);
            // Login success restarts startYl, port success asks for VPN consent, connect schedules
            // the success runnable after 3000 ms, disconnect resets or closes the page, and
            // destroy closes it. YLSDK_CODE_REQUST_IP_SUCCESS has its own empty branch so it does
            // not fall into the error branch, where any other code resets the state to INIT and
            // shows the code.
            if (code == VpnManager.YLSDK_CODE_LOGIN_SUCCESS) {
                VpnManager.instance.startYl(areaInfo);
            } else if (code == VpnManager.YLSDK_CODE_PORT_SUCCESS) {
                requestVpnPermission();
            } else if (code == VpnManager.YLSDK_CODE_REQUST_IP_SUCCESS) {
            } else if (code == VpnManager.YLSDK_CODE_VPN_CONNECT) {
                Log.d("LBS_VPN", "ylCallback - YLSDK_CODE_VPN_CONNECT");
                runButton.postDelayed(vpnConnectedRunnable, 3000);
            } else if (code == VpnManager.YLSDK_CODE_VPN_DISCONNECT) {
                Log.d("LBS_VPN", "ylCallback - YLSDK_CODE_VPN_DISCONNECT");
                if (vpnState != VPN_STATE_QUIT_ING) {
                    onVpnStopped();
                } else {
                    finish();
                }

            } else if (code == VpnManager.YLSDK_CODE_VPN_DESTORY) {
                finish();
            } else {
                vpnState = VPN_STATE_INIT;
                System.out.println("4 ylVpnState:" + vpnState);

                showError(code);
            }
        }
    };


    /**
     * Runs the view updates through runOnUiThread so they happen on the main thread whatever
     * thread delivered the code; the caller has already set vpnState to INIT, so the button shows
     * its start label.
     */
    private void showError(final int code) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ToastUtils.showShort("异常失败，请重新点击按钮=" + code);
                runTextView.setVisibility(View.GONE);
                timeShortText.setVisibility(View.GONE);
                gameDetailModel.stopTimer();
                loadingProgress.stopLoading();
                updateVpnButton();
            }
        });

    }

    private void initYl() {
        VpnManager.instance.initYl();
        VpnManager.instance.setYlSDKCallback(ylCallback);
    }


    /**
     * 切换线路
     */
    private void switchLine() {
        tipsView.showTips("正在切换线路..");
        switchingLine = true;
        if (vpnState == VPN_STATE_CONNECT_SUCCESS) {
            //断网
            stopVpn();
        } else {
            //连网
            updateRunState(false);
            startVpn();
        }
    }

    /**
     * VpnService.prepare returns null when consent was already given; onActivityResult is then
     * called directly with RESULT_OK so both cases share the connect path.
     */
    private void requestVpnPermission() {
        vpnState = VPN_STATE_CONNECTTING;
        System.out.println("8 ylVpnState:" + vpnState);

        Intent intent = VpnService.prepare(StartVAAppActivity.this);
        if (intent != null) {
            startActivityForResult(intent, 0);
        } else {
            onActivityResult(0, RESULT_OK, null);
        }
    }

    /**
     * Request code 0 is the VPN consent answer, and a non-OK answer closes the page. Other results
     * (the overlay settings screen) are left alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0) {
            return;
        }
        if (resultCode == RESULT_OK) {
            VpnManager.instance.startVpnConnect(this);
        } else {
            ToastUtils.showLong("授权失败");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // For VPN areas: idle (INIT) logs out and waits for the SDK callback to finish the page;
        // connected stops the VPN and leaves at once; connecting blocks leaving; DISCONNECTTING
        // and QUIT_ING fall through to the normal back action.
        if (areaInfo != null && areaInfo.isYl) {
            if (vpnState == VPN_STATE_INIT) {
                vpnState = VPN_STATE_QUIT_ING;
                System.out.println("5 ylVpnState:" + vpnState);
                ToastUtils.showShort("退出页面中...");
                VpnManager.instance.loginout(this);
                return;
            } else if (vpnState == VPN_STATE_CONNECT_SUCCESS) {
                stopVpn();
            } else if (vpnState == VPN_STATE_CONNECTTING) {
                ToastUtils.showShort("正在加速请稍等!");
                return;
            }
        }
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Pending connect UI and the pending automatic launch are dropped before the VPN manager
        // is torn down.
        super.onDestroy();
        runButton.removeCallbacks(vpnConnectedRunnable);
        runButton.removeCallbacks(autoLaunchRunnable);
        VpnManager.instance.destory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionCompat.isRequestGranted(grantResults)) {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "请给予权限，再次尝试", Toast.LENGTH_SHORT).show());
        } else {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * The true branch dereferences areaInfo and gameInfo, so both must be set, while the false
     * branch tolerates a null gameInfo. The latency badge is green under 55 ms, orange from 55 to
     * 149 ms and red from 150 ms, so a delay of 80 shows orange with the text for 80 ms.
     */
    private void updateRunState(boolean show) {
        if (show) {
            gameDetailModel.startTimer();
            loadingProgress.stopLoading();


            runTextView.setVisibility(View.VISIBLE);
            runBgImage.setVisibility(View.VISIBLE);
            // VPN areas leave the button label to updateVpnButton; only non-VPN areas get the
            // stop-running label and red background here.
            if (!areaInfo.isYl) {
                runButton.setText("停止运行");
                runButton.setBackgroundResource(com.alviren.yl.R.drawable.bg_radius_opacity_red_26);
            }

            titleText.setText("正在加速-" + gameInfo.GameName);
            stopRotateAnimation();
            timeShortText.setVisibility(View.VISIBLE);
            Log.d("LBS_VPN", "isIconRunReady 开始获取延迟");
            int delay = VpnManager.instance.getYuelunCurrentDelay();
            Log.d("LBS_VPN", "isIconRunReady 获取延迟结束：" + delay);

            if (delay < 55) {
                timeShortText.setBackgroundResource(com.alviren.yl.R.drawable.bg_game_list_node_time_green);
            } else if (delay < 150) {
                timeShortText.setBackgroundResource(com.alviren.yl.R.drawable.bg_game_list_node_time_orange);
            } else {
                timeShortText.setBackgroundResource(com.alviren.yl.R.drawable.bg_game_list_node_time_red);
            }
            timeShortText.setText("延迟" + delay + "ms");
        } else {
            gameDetailModel.stopTimer();
            loadingProgress.startLoading();

            runTextView.setVisibility(View.GONE);
            if (gameInfo != null) {
                titleText.setText(gameInfo.GameName);
            }
            timeShortText.setVisibility(View.GONE);
            startRotateAnimation();
        }
    }

    /**
     * QUIT_ING matches no branch, so the button keeps whatever it showed before.
     */
    private void updateVpnButton() {
        if (vpnState == VPN_STATE_INIT) {
            runButton.setBackgroundResource(com.alviren.yl.R.drawable.bg_radius_opacity_blue_26);
            runButton.setText("开始运行");
        } else if (vpnState == VPN_STATE_CONNECTTING) {
            runButton.setBackgroundResource(com.alviren.yl.R.drawable.bg_radius_opacity_blue_26);
            runButton.setText("正在运行中...");
        } else if (vpnState == VPN_STATE_CONNECT_SUCCESS) {
            runButton.setBackgroundResource(com.alviren.yl.R.drawable.bg_radius_opacity_red_26);
            runButton.setText("停止加速");
        } else if (vpnState == VPN_STATE_DISCONNECTTING) {
            runButton.setBackgroundResource(com.alviren.yl.R.drawable.bg_radius_opacity_red_26);
            runButton.setText("停止加速中...");
        }
    }


    /**
     * Posts VpnStopEvent, resets the state to INIT and marks the VPN as stopped right away. The
     * button redraw, or the reconnect when a line switch is pending, waits 3000 ms, so the button
     * keeps its stopping label until then.
     */
    private void onVpnStopped() {

        org.greenrobot.eventbus.EventBus.getDefault().post(new VpnStopEvent());
        vpnState = VPN_STATE_INIT;
        System.out.println("2 ylVpnState:" + vpnState);

        VpnManager.instance.setVpnRun(false);
        System.out.println("ylVpnStopSuccess");

        runButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (switchingLine) {
                    switchingLine = false;
                    vpnState = VPN_STATE_CONNECTTING;
                    System.out.println("3 ylVpnState:" + vpnState);
                    updateRunState(false);

                    requestVpnPermission();
                } else {
                    updateVpnButton();
                }
            }
        }, 3000);
    }


    /**
     * Returns true only when a blocking dialog was shown: with the extension package installed, a
     * missing boot permission shows the extension dialog, and on Android Q and later a missing
     * overlay grant shows the overlay dialog. In every other case it returns false.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkOverlayPermission() {
        if (VirtualCore.get().isExtPackageInstalled()) {
            if (!VExtPackageAccessor.hasExtPackageBootPermission()) {
                showExtensionPermissionDialog();
                return true;
            }

            if (BuildCompat.isQ() && !Settings.canDrawOverlays(StartVAAppActivity.this)) {
                showOverlayPermissionDialog();
                return true;
            }
        }
        return false;
    }


    /**
     * Not cancelable; its only button opens the system overlay settings for this app, and the game
     * launch is not resumed afterwards on its own.
     */
    public void showOverlayPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Notice")
                .setMessage("You must to grant overlay permission to allowed launch activity background.")
                .setCancelable(false)
                .setNegativeButton("GO", (dialog, which) -> {
                    // The settings result returns through onActivityResult with request code 1,
                    // which is not the VPN consent answer.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1);
                })
                .show();
    }

    public void showExtensionPermissionDialog() {
        // The factory result is checked for null, in which case the button only dismisses the
        // dialog; a failure to start the intent is printed.
        final Intent intent = ExtensionIntentFactory.create(StartVAAppActivity.this);
        new AlertDialog.Builder(this)
                .setTitle("Notice")
                .setMessage("You must to grant permission to allowed launch Extension Package.")
                .setCancelable(false)
                .setNegativeButton("GO", (dialog, which) -> {
                    if (intent != null) {
                        try {
                            startActivity(intent);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }
}
