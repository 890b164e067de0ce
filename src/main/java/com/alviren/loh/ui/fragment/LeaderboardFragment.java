/*
 * Shows a tabbed leaderboard: rank groups loaded through LeaderboardModle become tab titles and
 * pager pages, while the HomeModel app list feeds the head view. onCreateView wraps the inflated
 * layout in a LoadSir load service, initView shows its loading state, and initData attaches both
 * LiveData observers and starts both loads. When rank data arrives, leadObserver fills two
 * parallel lists and setView builds the tabs and pages, then switches to the success state. A null
 * result shows the error layout instead, and its retry path re-runs initData after a short delay.
 */
package com.alviren.loh.ui.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.RankInfo;
import com.alviren.loh.load.helper.callback.LoadCallback;
import com.alviren.loh.model.LeaderboardModle;
import com.alviren.loh.model2.FlagEvent;
import com.alviren.loh.ui.activity.model.HomeModel;
import com.alviren.loh.ui.fragment.base.BaseFragment;
import com.alviren.loh.ui.load.core.LoadService;
import com.alviren.loh.ui.load.core.LoadSir;
import com.alviren.loh.ui.load.view.ErrorLayout;
import com.alviren.loh.ui.load.view.LoadingLayout;
import com.alviren.loh.ui.view.LeaderBoardView;
import com.alviren.loh.ui.view.PersonHeadView;
import com.alviren.loh.ui.widget.ViewPagerAdapter;
import com.ixridex.hw.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFragment extends BaseFragment implements LoadCallback.OnReloadListener{

	private TabLayout mTablayout;
	private ViewPager mViewpager;
	private HomeModel mHomeModel;
	private PersonHeadView mHeadPersonVoew; // 头部下载信息
	private LinearLayout mAddview;

	private List<String> tabName; // 标题
	/**
	 * Parallel to tabName: entry i holds the game ids of the rank group whose title is tabName
	 * entry i, and leadObserver fills both lists together.
	 */
	private List<List<Long>> gameId; // 每张表数据

	LeaderboardModle leaderboardModle;
	private  LoadService loadService;
	/**
	 * Runs the delayed reload from onReload; onDestroy drops its pending callbacks so initData
	 * cannot run after the fragment is destroyed.
	 */
	private final Handler reloadHandler = new Handler();

	public static LeaderboardFragment newInstance() {
		LeaderboardFragment fragment = new LeaderboardFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_leaderboard_home;
	}

	@Override
	protected void initData() {
		super.initData();
		tabName = new ArrayList<>();
		gameId = new ArrayList<>();


		// When a reload calls initData again, the existing LeaderboardModle reference is kept
		// instead of being looked up again.
		if (this.leaderboardModle == null) {
			this.leaderboardModle = ViewModelProviders.of(this).get(LeaderboardModle.class);
		}

		this.mHomeModel = ViewModelProviders.of(this).get(HomeModel.class);
		this.mHomeModel.getAppListLiveData().observe(this, this.appinfoObserver);
		this.mHomeModel.loadAppList();

		this.leaderboardModle.getRankList().observe(this,leadObserver);
		this.leaderboardModle.loadRankList();




	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		loadService.showCallback(LoadingLayout.class);

		mTablayout = view.findViewById(R.id.lol_lbfm_layout);
		mViewpager = view.findViewById(R.id.lol_fragment_pager_layout);
		mHeadPersonVoew = view.findViewById(R.id.main_head_view);
		mAddview = view.findViewById(R.id.lol_lbfm_tab);
		mViewpager.setOffscreenPageLimit(1);
		// The page listener moves the tab indicator when the user swipes, and the tab listener
		// below moves the pager when a tab is tapped, which keeps the two in step.
		mViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTablayout));

		mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mViewpager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The isRegistered guard avoids a second registration, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void setListener() {
		super.setListener();

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates the layout here and hands it to LoadSir, which wraps it in a container that can
		// swap between loading, error and content views; retries from those views call onReload.
		loadService = LoadSir.getInstance().register(View.inflate(getActivity(), R.layout.fragment_leaderboard_home, null),this::onReload);
		return loadService.getLoadLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		reloadHandler.removeCallbacksAndMessages(null);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FlagEvent event) {

	}

	private final Observer<List<RankInfo>> leadObserver = new Observer<List<RankInfo>>() {
		@Override
		public void onChanged(@Nullable List<RankInfo> rankInfos) {
			// Both lists are cleared first, so each delivery rebuilds them from scratch instead of
			// appending to earlier results.
			tabName.clear();
			gameId.clear();
			if (rankInfos != null) {
				for (RankInfo item : rankInfos) {
					tabName.add(item.getRankGroupName());
					gameId.add(item.getGameIds());
				}
				setView();
			}else{

				loadService.showCallback(ErrorLayout.class);

			}

		}
	};

	private final Observer<List<AppInfo>> appinfoObserver = new Observer<List<AppInfo>>() {
		@Override
		public void onChanged(@Nullable List<AppInfo> appInfos) {
			mHeadPersonVoew.setDownLoad(appInfos);
		}
	};

	@Override
	public void onReload(View v) {
		loadService.showCallback(LoadingLayout.class);
		//重新加载... 的反馈效果
		//重新加载数据
		reloadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		},500);
	}

	/**
	 * 添加
	 */
	private void setView() {
		if (tabName != null&& tabName.size()>0) {
			// More than four groups switch to scrollable tabs: five titles scroll, while three
			// share the width in fixed mode.
			mTablayout.setTabMode(tabName.size()>4? TabLayout.MODE_SCROLLABLE: TabLayout.MODE_FIXED);
			// With a single group, no tab is added and the tab area is hidden, but its page is
			// still built below.
			if (tabName.size()< 2) {
				mAddview.setVisibility(View.GONE);
			} else {
				for (String item : tabName) {
					mTablayout.addTab(mTablayout.newTab().setText(item));
				}
			}
		}

		if (gameId != null&& gameId.size()>0) {
			List<View> listview = new ArrayList<>();
			// Each game-id list becomes one LeaderBoardView page, so page order matches tab order.
			for (List<Long> item : gameId) {
				LeaderBoardView leaderBoardView = new LeaderBoardView(getContext(),item);
				listview.add(leaderBoardView);
			}
			mViewpager.setAdapter(new ViewPagerAdapter(listview));
		}
		// Success is shown even when both lists are empty.
		loadService.showSuccess();

	}
	@Override
	public void onResume() {
		super.onResume();
		// mHomeModel is assigned only in initData, so the null check covers a resume before that
		// assignment; otherwise the app list is reloaded on every resume.
		if (this.mHomeModel != null) {
			this.mHomeModel.loadAppList();
		}
	}
}
