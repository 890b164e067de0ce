/*
 * Builds the home page header: tutorials, a VPN region switch, a news section under a loading
 * placeholder, a startup grid, and a panel that swaps four randomly advancing bars for a banner
 * once they finish. The constructor inflates the layout, restores saved state, then wires the
 * region click. While the SharedPreferences flag lol_home_google is 0, each attach starts a
 * main-looper Handler loop that advances the bars once a second. When all four are done,
 * setGoogleState(1) saves the flag, shows the complete panel and fills the banner, so later
 * instances skip the loop. Detaching cancels pending ticks.
 */
package com.alviren.loh.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.store.HomePreInfoManager;
import app.store.VpnSettings;

import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GuideTheTutorial;
import com.alviren.data.bean.HomePageSlideInfo;
import com.alviren.data.bean.NewsInfo;
import com.alviren.data.reponse.HomePreInfo;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.load.helper.callback.LoadCallback;
import com.alviren.loh.ui.adapter.HomeNvAdapter;
import com.alviren.loh.ui.load.core.LoadSir;
import com.alviren.loh.ui.load.core.LoadService;
import com.alviren.loh.ui.load.view.LoadingLayout;
import com.ixridex.hw.R;
import com.lody.virtual.helper.utils.VLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class HomeHeaderView extends LinearLayout implements LoadCallback.OnReloadListener {

    private HomeStartupView mStartView;
    private HomeTopicView mBottomView;

    private LinearLayout llGoogleComplete;

    private LinearLayout llGoogleRun;

    private RecyclerView mNavigation;
    private LinearLayout llallpager;
    private HomeNvAdapter homeNvAdapter;

    private IndexHeaderBannerLayout layoutIndexBanner;
    private ImageView iv1, iv2, iv3, iv4;

    private ProgressBar pb1, pb2, pb3, pb4;

    private LinearLayout llAll;
    private LoadService loadService;

    private TextView tvVpnSwitch;

    /**
     * Image and bar of each step still in progress. setProgress drops a pair once its bar reaches
     * 100, so the list empties as count rises to 4.
     */
    private final List<Pair<ImageView, ProgressBar>> pbs = new ArrayList<>();

    public HomeHeaderView(Context context) {
        this(context, null);
    }

    public HomeHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView must run first, because initData and initListener use the views and adapter it
        // assigns. myHandler and count are already set here, since field initializers run before
        // the constructor body.
        initView();

        initData();
        initListener();
    }

    private void initData() {
        // Flag 1 means the progress run finished in an earlier session, so the complete panel and
        // banner show at once.
        if (SPUtils.getInstance().getInt("lol_home_google", 0) == 1) {
            setGoogleState(1);
            myHandler.removeCallbacksAndMessages(1);
        }

        HomePreInfo homePreInfo = HomePreInfoManager.INSTANCE.getHomePreInfo();
        if (homePreInfo != null) {
            List<GuideTheTutorial> tutorials = homePreInfo.GuideTheTutorialList;
            if (tutorials != null && tutorials.size() > 0) {
                homeNvAdapter.setTutorials(tutorials);
                llallpager.setVisibility(View.VISIBLE);
            }
        }

    }


    private void initListener() {
        tvVpnSwitch.setOnClickListener(v -> {
            // On a region pick, the dialog closes, the region id is stored as the VPN choice and
            // its name replaces the label.
            DialogManager.INSTANCE.showVpnSelectionAllDialog(getContext(), areaInfo -> {
                DialogManager.INSTANCE.dismissVpnSelectionAllDialog();
                VpnSettings.INSTANCE.setSelectVpn(areaInfo.AreaId);
                tvVpnSwitch.setText(areaInfo.AreaName);
            });
        });
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lol_view_home_header_layout, this, true);

        llAll = findViewById(R.id.main_view_all);

        llGoogleComplete = findViewById(R.id.lol_ll_google_complete);
        llGoogleRun = findViewById(R.id.lol_ll_google_run);

        layoutIndexBanner = findViewById(R.id.layout_index_banner);

        llallpager = findViewById(R.id.ll_home_all_pager);

        mBottomView = findViewById(R.id.main_botttom_view);

        mNavigation = findViewById(R.id.lol_main_dh_ry);

        mStartView = findViewById(R.id.main_start_view);

        tvVpnSwitch = findViewById(R.id.tv_switch_vpn);

        tvVpnSwitch.setText(VpnSettings.INSTANCE.getSelectVpnText());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        homeNvAdapter = new HomeNvAdapter(getContext());
        mNavigation.setLayoutManager(manager);
        mNavigation.setAdapter(homeNvAdapter);

        iv1 = findViewById(R.id.lol_iv_1);
        iv2 = findViewById(R.id.lol_iv_2);
        iv3 = findViewById(R.id.lol_iv_3);
        iv4 = findViewById(R.id.lol_iv_4);

        pb1 = findViewById(R.id.lol_pb_1);
        pb2 = findViewById(R.id.lol_pb_2);
        pb3 = findViewById(R.id.lol_pb_3);
        pb4 = findViewById(R.id.lol_pb_4);

        // The area under llAll shows the loading callback until setBottomData calls showSuccess.
        loadService = LoadSir.getInstance().register(llAll, this::onReload);
        loadService.showCallback(LoadingLayout.class);


        // Pair order ties each icon to its bar. setProgress relies on this to mark the right step
        // done.
        pbs.add(new Pair<>(iv1, pb1));
        pbs.add(new Pair<>(iv2, pb2));
        pbs.add(new Pair<>(iv3, pb3));
        pbs.add(new Pair<>(iv4, pb4));
    }


    private void setGoogleState(int state) {
        // Any state other than 1 shows the running panel and leaves the flag and banner untouched.
        if (state == 1) {
            SPUtils.getInstance().put("lol_home_google", 1);
            llGoogleRun.setVisibility(View.GONE);
            llGoogleComplete.setVisibility(View.VISIBLE);

            List<HomePageSlideInfo> slideInfoList = HomePreInfoManager.INSTANCE.getHomePageSlideList();

            // The banner is filled only when slide data is cached. Otherwise it keeps the
            // visibility the layout gave it.
            if (slideInfoList != null) {
                layoutIndexBanner.setDatas(slideInfoList);
                layoutIndexBanner.setVisibility(VISIBLE);
            }


        } else {
            llGoogleRun.setVisibility(View.VISIBLE);
            llGoogleComplete.setVisibility(View.GONE);
        }
    }

    /**
     * Number of bars that reached 100. The handler ends the loop at 4, one for each pair in pbs.
     */
    private int count = 0;

    private void setProgress() {
        Iterator<Pair<ImageView, ProgressBar>> iterator = pbs.iterator();

        while (iterator.hasNext()) {
            Pair<ImageView, ProgressBar> pair = iterator.next();
            Random random = new Random();
            // Each tick adds 0 to 4 to every unfinished bar. A bar starting at 0 needs at least 25
            // ticks, and about 50 on average.
            int step = random.nextInt(5);

            int progress = pair.second.getProgress() + step;

            // Overshoot is clamped: at 97, a step of 4 gives 101, which is stored as 100. The pair
            // is then removed through the iterator so the loop can continue.
            if (progress >= 100) {
                pair.first.setImageResource(com.alviren.yl.R.drawable.ic_index_list_right);
                progress = 100;
                count += 1;
                iterator.remove();
            }

            pair.second.setProgress(progress);

        }
    }

    /**
     * Main-looper handler that drives the ticks. Each what==1 message runs one setProgress and
     * schedules the next a second later.
     */
    private final Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                VLog.i("LBS_PREGRESS", "handleMessage = " + count);
                // When the last bar finishes, one more tick passes before this branch sees count 4
                // and switches to the complete state.
                if (count < 4) {
                    VLog.i("LBS_PREGRESS", "handleMessage");
                    setProgress();
                    myHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    setGoogleState(1);
                    // Clears every pending message so no tick follows the switch.
                    myHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    };


    /**
     * @param gameVisible 游戏是否可见
     */
    public void setGameVisible(int gameVisible) {
    }

    /**
     * Runs the first tick at once. Later ticks chain themselves from handleMessage.
     */
    public void startProgress() {
        myHandler.sendEmptyMessage(1);
    }

    /**
     * 底部区域数据
     */
    public void setBottomData(List<NewsInfo> data) {
        // The news section gets the data, then the loading placeholder gives way to the content,
        // even when the list is empty and the section hides itself.
        mBottomView.setData(data);
        loadService.showSuccess();
    }

    public void removeDate(AppInfo appInfo) {
    }


    @Override
    public void onReload(View v) {

    }

    @Override
    protected void onAttachedToWindow() {
        VLog.i("LBS_PREGRESS", "onAttachedToWindow");
        super.onAttachedToWindow();
        // Only an unfinished run restarts. The bars keep their values and count across a detach,
        // so the loop resumes where it stopped.
        if (SPUtils.getInstance().getInt("lol_home_google", 0) == 0) {
            startProgress();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        VLog.i("LBS_PREGRESS", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Stops the chain so no tick runs against a detached view. The next attach restarts it.
        myHandler.removeCallbacksAndMessages(null);
    }

    public void upStartViewData() {
        mStartView.refreshData();
    }
}
