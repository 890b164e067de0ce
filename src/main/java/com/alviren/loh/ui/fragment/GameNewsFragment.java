/*
 * Shows a game-news page made of a banner header, a horizontal navigation strip and a vertical
 * news list, all filled from one GameNewsInfo LiveData. initData calls loadNews, which observes
 * the model and starts a single load. Each emission feeds the banner. The navigation and news
 * adapters are created on their first non-null list and are handed the new list on later
 * emissions.
 */
package com.alviren.loh.ui.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alviren.data.bean.NewsInfo;
import com.alviren.data.bean.NewsNavInfo;
import com.alviren.data.reponse.GameNewsInfo;
import com.alviren.loh.ui.activity.model.GameNewsModel;
import com.alviren.loh.ui.adapter.NewsAdapter;
import com.alviren.loh.ui.adapter.NewsNavAdapter;
import com.alviren.loh.ui.fragment.base.BaseFragment;
import com.alviren.loh.ui.view.IndexHeaderBannerLayout;
import com.ixridex.hw.R;

import java.util.List;

public class GameNewsFragment extends BaseFragment {
    private IndexHeaderBannerLayout headerBanner;
    private RecyclerView navList;
    private RecyclerView newsList;

    private GameNewsModel newsModel;

    private NewsAdapter newsAdapter;
    private NewsNavAdapter navAdapter;

    private void loadNews() {
        // ViewModelProviders returns the model scoped to this fragment, so a repeated call reuses
        // the same instance.
        newsModel = ViewModelProviders.of(this).get(GameNewsModel.class);
        newsModel.getNewsLiveData()
                .observe(this, new Observer<GameNewsInfo>() {
                    @Override
                    public void onChanged(@Nullable GameNewsInfo gameNewsInfo) {
                        // A null emission is skipped entirely and leaves every view unchanged.
                        if (gameNewsInfo == null) {
                            return;
                        }
                        // The banner always receives the slide list. Navigation and news are
                        // updated only when their lists are non-null, so a null list keeps the
                        // previous content.
                        headerBanner.setDatas(gameNewsInfo.getNewsPageSlideList());
                        if (gameNewsInfo.NewsNavigationBarList != null) {
                            setupNav(gameNewsInfo.NewsNavigationBarList);
                        }
                        if (gameNewsInfo.NewsList != null) {
                            setupNews(gameNewsInfo.NewsList);
                        }
                    }
                });
        newsModel.loadGameNews();
    }

    public static GameNewsFragment newInstance() {
        GameNewsFragment fragment = new GameNewsFragment();
        // An empty bundle is still set, so getArguments returns a bundle rather than null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupNav(List<NewsNavInfo> navInfos) {
        if (navAdapter == null) {
            navAdapter = new NewsNavAdapter(getContext(), navInfos);
            // The navigation strip scrolls horizontally and is not reversed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            navList.setAdapter(navAdapter);
            navList.setLayoutManager(layoutManager);
        } else {
            // Later updates go through setNavList and keep the existing layout manager.
            navAdapter.setNavList(navInfos);
        }
    }

    private void setupNews(List<NewsInfo> newsInfos) {
        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(getContext(), newsInfos);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            newsList.setAdapter(newsAdapter);
            newsList.setLayoutManager(layoutManager);
        } else {
            // Later news updates go through setNewsList and keep the existing layout manager.
            newsAdapter.setNewsList(newsInfos);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lol_fragment_game_news_layout;
    }

    @Override
    protected void initData() {
        super.initData();

        // loadNews writes to headerBanner, navList and newsList, so it depends on the views that
        // initView looks up.
        loadNews();
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        headerBanner = v.findViewById(R.id.fw_index_hader_banner);
        navList = v.findViewById(R.id.recycler_classify);
        newsList = v.findViewById(R.id.recycler_news);
    }
}
