/*
 * Runs the home screen: a hot-game RecyclerView wrapped with a header view, a person header
 * showing download entries, and an update dialog when version info arrives. initData creates
 * HomeModel, wires four LiveData observers and a HotGameModel, and starts the first loads. It also
 * starts a handler loop that asks the model once per second whether the game is downloaded, until
 * the visibility data reports 1. onCreate registers the fragment on EventBus and registers a Wi-Fi
 * receiver, and onDestroy undoes both and clears pending handler messages. EventBus events and
 * onResume reload the app list, refresh the header or rerun auto login.
 */
package com.alviren.loh.ui.fragment;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.NewsInfo;
import com.alviren.data.bean.VersionInfo;
import com.alviren.loh.dialog2.UpdateDialog;
import com.alviren.loh.model2.CountEvent;
import com.alviren.loh.model2.DownWorkEvent;
import com.alviren.loh.receiver.WifiReceiver;
import com.alviren.loh.ui.activity.model.HomeModel;
import com.alviren.loh.model.HotGameModel;
import com.alviren.loh.ui.adapter.HotGameAdapter;
import com.alviren.loh.ui.adapter.WrapAdapter;
import com.alviren.loh.ui.fragment.base.BaseFragment;
import com.alviren.loh.ui.view.HomeHeaderView;
import com.alviren.loh.ui.view.PersonHeadView;
import com.alviren.loh.ui.view.pay.PayEvent;
import com.ixridex.hw.R;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private HomeModel homeModel;

    private RecyclerView listView;
    private HomeHeaderView headerView;
    private PersonHeadView headView;

    private WrapAdapter wrapAdapter;
    private HotGameAdapter gameAdapter;

    /**
     * Kept in a field so that the same instance that was registered is the one unregistered.
     */
    private final WifiReceiver wifiReceiver = new WifiReceiver();
    private final FragmentHandler handler = new FragmentHandler(this);

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for Wi-Fi network state, Wi-Fi on/off and connectivity broadcasts. It is
        // registered on the activity, so it must be unregistered through the same activity.
        getActivity().registerReceiver(wifiReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        getActivity().unregisterReceiver(wifiReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lol_fragment_home_layout;
    }

    @Override
    protected void initData() {
        // initData depends on listView and headerView, both of which are set in initView.
        homeModel = ViewModelProviders.of(this).get(HomeModel.class);

        gameAdapter = new HotGameAdapter();
        wrapAdapter = new WrapAdapter(gameAdapter);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(wrapAdapter);
        // The header becomes the first row of the wrapped list, ahead of the hot games.
        wrapAdapter.addHeaderView(headerView);

        this.gameVisibleData = homeModel.getGameDownloadedLiveData(getContext());

        gameVisibleData.observe(this, gameVisibleObserver);
        homeModel.getVersionInfoLiveData()
                .observe(this, versionObserver);
        homeModel.getAppListLiveData()
                .observe(this, downloadObserver);
        homeModel.getNewsListLiveData()
                .observe(this, newsObserver);

        HotGameModel hotGameModel = ViewModelProviders.of(this).get(HotGameModel.class);
        // The method reference hands every emitted hot-game list straight to the adapter.
        hotGameModel.getHotGames().observe(this, gameAdapter::setData);
        hotGameModel.loadHotGames();

        homeModel.checkUpdateVersion();
        homeModel.loadAppList();
        homeModel.autoLogin();
        homeModel.loadNews();

        //启动轮询检测游戏是否已下载
        handler.sendEmptyMessage(1);
    }

    private static class FragmentHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while messages are still queued.
         * handleMessage then returns without doing anything.
         */
        WeakReference<HomeFragment> fragmentRef;

        public FragmentHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            // Message 1 polls checkGameDownloaded and reposts itself 1000 ms later. The loop ends
            // when homeModel is null, when the fragment is gone, or when gameVisibleObserver or
            // onDestroy removes the message.
            if (msg.what == 1) {
                HomeModel homeModel = fragment.getHomeModel();
                if (homeModel != null) {
                    homeModel.checkGameDownloaded();
                    sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }

    public HomeModel getHomeModel() {
        return homeModel;
    }

    private final Observer<VersionInfo> versionObserver = new Observer<VersionInfo>() {
        @Override
        public void onChanged(@Nullable VersionInfo versionInfo) {
            // Null version info shows no dialog.
            if (versionInfo != null) {
                new UpdateDialog(HomeFragment.this.getActivity(), versionInfo).show();
            }
        }
    };

    private final Observer<List<AppInfo>> downloadObserver = new Observer<List<AppInfo>>() {
        @Override
        public void onChanged(@Nullable List<AppInfo> appInfoList) {
            headView.setDownLoad(appInfoList);
        }
    };

    private final Observer<Integer> gameVisibleObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer visible) {
            // Values 0 and 1 are passed to the header. A value of 1 also cancels the pending poll
            // message, which ends the loop. Other values are ignored.
            if (visible.intValue() == 0) {
                if (headerView != null) {
                    headerView.setGameVisible(0);
                }
            } else if (visible.intValue() == 1) {
                if (headerView != null) {
                    headerView.setGameVisible(1);
                    handler.removeMessages(1);
                }
            }
        }
    };

    private final Observer<List<NewsInfo>> newsObserver = new Observer<List<NewsInfo>>() {
        @Override
        public void onChanged(@Nullable List<NewsInfo> newsInfos) {
            headerView.setBottomData(newsInfos);
        }
    };

    @Override
    protected void initView(View v) {
        ImmersionBar.with(this)
                .statusBarColor(com.alviren.yl.R.color.white)
                .statusBarDarkFont(true).init();

        // The header is built in code rather than from the layout, and initData adds it to
        // wrapAdapter.
        headerView = new HomeHeaderView(getContext());

        listView = v.findViewById(R.id.lol_rl_list);

        headView = v.findViewById(R.id.main_head_view);

        View test = v.findViewById(R.id.test);

        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private MutableLiveData<Integer> gameVisibleData;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(DownWorkEvent.DownBeanHolder downBean) {
        // Both download events only reload the app list shown in the person header.
        homeModel.loadAppList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadQueued(DownWorkEvent.QueuedDownBean queuedDownBean) {
        homeModel.loadAppList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens in onCreate. The guard avoids EventBus's exception when the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        registerWifiReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        unregisterWifiReceiver();

        // A null token removes every pending message and callback, which ends the polling loop.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // homeModel is still null if onResume runs before initData.
        if (homeModel != null) {
            homeModel.loadAppList();
        }

        headerView.upStartViewData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeadUpdateEvent(CountEvent countEvent) {
        // Only a count of 1 refreshes the header.
        if (countEvent.getCount() == 1) {
            headerView.upStartViewData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent payEvent) {
        // A pay event reruns autoLogin.
        homeModel.autoLogin();
    }
}
