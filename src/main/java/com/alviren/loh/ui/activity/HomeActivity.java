/*
 * Hosts the main tabbed screen. The tab set is built from the bottom-navigation entries in
 * HomePreInfoManager, and each entry is mapped by type to a fragment that a pager adapter serves.
 * Tab taps and pager changes are kept in step with each other. When the activity is recreated from
 * saved state, a flag written in onSaveInstanceState makes initBeforeCreate reload the session and
 * request home data again. The tabs are then rebuilt once that data arrives, and a loading layout
 * covers the screen until then. EventBus subscriptions react to account, VPN and VIP events, and a
 * package-change receiver lives from initView until onDestroy.
 */
package com.alviren.loh.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.PathConfig;
import app.store.HomePreInfoManager;
import app.store.UserSession;

import com.aefyr.sai.dialogs.InstallerXDialogFragment;
import com.blankj.utilcode.util.ToastUtils;
import com.alviren.data.bean.BottomNavInfo;
import com.alviren.data.reponse.HomePreInfo;
import com.alviren.loh.dialog2.SplashRouter;
import com.alviren.loh.dialog2.TipRouter;
import com.alviren.loh.dialog2.VipTimeoutDialog;
import com.alviren.loh.load.helper.callback.LoadCallback;
import com.alviren.loh.model2.EmptyMarker;
import com.alviren.loh.model2.CountEvent;
import com.alviren.loh.model2.FlagEvent;
import com.alviren.loh.model2.VipExpiredMarker;
import com.alviren.loh.installer.InstallDialogHelper;
import com.alviren.loh.receiver.AppInstallReceiver;
import com.alviren.loh.home.VpnManager;
import com.alviren.loh.interval.UserIntervalManager;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.activity.model.SplashModel;
import com.alviren.loh.ui.fragment.HomeFragment;
import com.alviren.loh.ui.fragment.LeaderboardFragment;
import com.alviren.loh.ui.fragment.MyVipFragment;
import com.alviren.loh.ui.load.core.LoadService;
import com.alviren.loh.ui.load.core.LoadSir;
import com.alviren.loh.ui.load.view.LoadingLayout;
import com.alviren.loh.ui.widget.CustomViewPager;
import com.alviren.loh.ui.widget.TabImageView;
import com.alviren.yl.event.VpnStopEvent;
import com.gyf.barlibrary.ImmersionBar;
import com.ixridex.hw.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    /**
     * Shared by setupTabs and the pager adapter. Fragments are appended in the same loop that adds
     * tabs, so fragment i always belongs to tab i.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Zero means no back press has been recorded yet.
     */
    private long lastBackPressTime = 0;
    private static final long BACK_EXIT_INTERVAL = 3000;

    /**
     * Set in initBeforeCreate and read in initView to choose between the loading layout and
     * showing content at once.
     */
    private boolean hasSavedState = false;
    private LoadService loadService;


    /**
     * Holds the pager index of the last type-2 tab added, and stays 0 when no such entry was ever
     * seen.
     */
    private int homeTabIndex = 0;


    /**
     * Type 3 maps to the VIP page, type 2 to the home page, and every other value to the
     * leaderboard. For types [2, 1, 3] the pages become Home, Leaderboard, VIP, with homeTabIndex
     * set to 0.
     */
    private void addFragmentForType(int type) {
        if (type == 3) {
            fragments.add(MyVipFragment.newInstance());
        } else if (type == 2) {
            homeTabIndex = fragments.size();
            fragments.add(HomeFragment.newInstance());
        } else {
            fragments.add(LeaderboardFragment.newInstance());
        }
    }

    /**
     * The first press, or any press more than 3000 ms after the last recorded one, stamps the time
     * and shows a toast. A press within the window ends the app. For example, presses at 10000 and
     * 12500 ms differ by 2500, which ends the app, while 10000 and 13500 differ by 3500, which
     * toasts again. A gap of exactly 3000 also ends the app.
     */
    private void handleBackPress() {
        long now = System.currentTimeMillis();
        if (lastBackPressTime == 0 || now - lastBackPressTime > BACK_EXIT_INTERVAL) {
            lastBackPressTime = now;
            ToastUtils.showShort("再按一次退出应用！");
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Clears both lists first, so a second call rebuilds the tabs from scratch instead of
     * appending to them. Each entry yields exactly one custom tab view and one fragment, in list
     * order.
     */
    private void setupTabs(List<BottomNavInfo> bottomNavs) {
        fragments.clear();
        this.tabLayout.removeAllTabs();
        for (BottomNavInfo bottomNavInfo : bottomNavs) {
            TabLayout.Tab tab = this.tabLayout.newTab();
            View view = View.inflate(this, R.layout.layout_tab_custom, null);
            TextView title = view.findViewById(R.id.tv_tab);
            title.setText(bottomNavInfo.getBottomsNavigationBarTitle());
            tab.setCustomView(view);

            TabImageView imageButton = view.findViewById(R.id.iv_tab);
            imageButton.setBottomNavInfo(bottomNavInfo);
            addFragmentForType(bottomNavInfo.getBottomsNavigationBarType());
            this.tabLayout.addTab(tab);
        }
    }

    // App安装广播接收器
    AppInstallReceiver installReceiver;

    /**
     * The "package" data scheme is required because these broadcasts carry package: URIs; without
     * it the filter would match none of them.
     */
    private void registerInstallReceiver() {
        installReceiver = new AppInstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The null check and reset make repeat calls harmless.
     */
    private void unregisterInstallReceiver() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountEvent(EmptyMarker event) {
        SplashRouter.show(this);
    }


    @Override
    public void initBeforeCreate(Bundle savedInstanceState) {
        super.initBeforeCreate(savedInstanceState);
        // The bundle is non-null only when the activity is being recreated, and the flag inside it
        // comes from onSaveInstanceState.
        if (savedInstanceState != null) {
            hasSavedState = savedInstanceState.getBoolean("SaveInstanceState");
            if (hasSavedState) {
                UserSession.getInstance().loadFromStorage();
                final SplashModel model = ViewModelProviders.of(this).get(SplashModel.class);
                // When the refreshed home data arrives, the tabs are rebuilt and the loading
                // layout is dismissed. Exceptions from initData are caught, so showSuccess still
                // runs. This relies on initView having created loadService before the data
                // arrives.
                model.getHomeInfoLiveData(this).observe(this, new Observer<HomePreInfo>() {
                    @Override
                    public void onChanged(@Nullable HomePreInfo homePreInfo) {
                        try {
                            initData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadService.showSuccess();
                    }
                });
                model.requestHomePreInfo();
            }
        }
    }

    /**
     * Updated by the adapter's setPrimaryItem and read back through getCurrentFragment.
     */
    private Fragment currentFragment;

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * 当activity被系统回收再回来,在这里重置viewpager 防止fragment错乱
         */
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Before every page is built, the base adapter's private fragment cache and
            // saved-state lists are emptied through reflection. Because of this,
            // super.instantiateItem always creates the page from getItem, that is from the current
            // fragments list, instead of reusing cached fragments or restored state. If a field
            // cannot be found or read, the error is printed and the base behaviour runs unchanged.
            try {
                Field mFragmentList = getClass().getSuperclass().getDeclaredField("mFragments");
                mFragmentList.setAccessible(true);
                ArrayList<Fragment> mFragments = (ArrayList<Fragment>) mFragmentList.get(this);
                mFragments.clear();

                mFragmentList = getClass().getSuperclass().getDeclaredField("mSavedState");
                mFragmentList.setAccessible(true);
                ArrayList<Fragment.SavedState> mSaveStates = (ArrayList<Fragment.SavedState>) mFragmentList.get(this);
                mSaveStates.clear();

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return super.instantiateItem(container, position);

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the page the pager treats as primary before passing the call on to the
            // base adapter.
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }


    @Override
    protected void initData() {

        viewPager.removeAllViews();
        List<BottomNavInfo> bottomNavs = HomePreInfoManager.INSTANCE.getBottomNavs();
        setupTabs(bottomNavs);
        // A new adapter is created on each run, so it reads the freshly rebuilt fragments list.
        TabPagerAdapter tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);

        // Pager swipes update the tab here. Tab taps move the pager through the listener below.
        // Earlier runs' listeners are dropped first, so a rerun on the restore path adds no second set.
        viewPager.clearOnPageChangeListeners();
        tabLayout.clearOnTabSelectedListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    viewPager.setCurrentItem(tab.getPosition());
                    // Posts a CountEvent with 1 only when the adapter's recorded current fragment
                    // is the home page. Any exception here is printed and swallowed.
                    if (tabAdapter.getCurrentFragment() instanceof HomeFragment) {
                        EventBus.getDefault().post(new CountEvent(1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Opens on the home tab, or on index 0 if there is none.
        viewPager.setCurrentItem(homeTabIndex);
    }

    @Override
    protected int initLayout() {
        return R.layout.lol_activity_home_layout;
    }

    @Override
    protected void initView() {
        // EventBus throws when an already-registered subscriber registers again, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadService = LoadSir.getInstance().register(this, new LoadCallback.OnReloadListener() {
            @Override
            public void onReload(View v) {
            }
        });
        // After a restore the loading layout stays up until the home-data observer calls
        // showSuccess.
        if (hasSavedState) {
            loadService.showCallback(LoadingLayout.class);
        } else {
            loadService.showSuccess();
        }
        registerInstallReceiver();
        ImmersionBar.with(this).statusBarColor(com.alviren.yl.R.color.white).statusBarDarkFont(true).init();
        tabLayout = findViewById(R.id.lol_home_table_layout);
        viewPager = findViewById(R.id.lol_home_pager_layout);
        viewPager.setScanScroll(false);
        // Pages within four positions of the current one are kept alive instead of being
        // destroyed.
        viewPager.setOffscreenPageLimit(4);
        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 启动安装
                String apkPath = Environment.getExternalStorageDirectory().getPath()
                        + File.separatorChar + "apktest" + File.separatorChar + "garena.xapk";
                InstallerXDialogFragment.newInstance(new File(apkPath).getAbsolutePath())
                        .show(getSupportFragmentManager(), "installerx_dialog");
            }
        });
        findViewById(R.id.test2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(PathConfig.GAME_DIR + "9f1bed74bff6048faa0034aceb37a5ee.zip");
                InstallDialogHelper.installApk(HomeActivity.this, file.getAbsolutePath());
            }
        });
    }

    /**
     * Only an enabled flag acts. It starts the interval manager at the session's heartbeat
     * interval and shows a tip for VIP users with fewer than 4 days left. For example, 3 days
     * shows the tip and 4 days does not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStatusEvent(FlagEvent event) {
        if (event.isEnabled()) {
            UserIntervalManager.INSTANCE.init();
            UserIntervalManager.INSTANCE.start(UserSession.getInstance().getHeartBeatInterval());
            if (UserSession.getInstance().isVip() && UserSession.getInstance().getVipRemainingDays() < 4) {
                TipRouter.show(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloginEvent(VipExpiredMarker event) {
        VipTimeoutDialog.show(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStop(VpnStopEvent event) {
        VpnManager.instance.setVpnRun(false);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Undoes what initView and onVpnStatusEvent set up: the splash router, the package receiver,
     * the interval manager and the EventBus registration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SplashRouter.dismiss();
        unregisterInstallReceiver();
        UserIntervalManager.INSTANCE.destory();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This flag is what initBeforeCreate reads back to detect a recreated activity.
        outState.putBoolean("SaveInstanceState", true);
    }

}
