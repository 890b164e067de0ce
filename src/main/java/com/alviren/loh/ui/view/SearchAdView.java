/*
 * Builds a search panel with two parts: a list of search adverts from HomePreInfoManager, and a
 * grid of past searches. The history is stored in SPUtils under "hot_search_histroy" as a JSON
 * array of strings. The constructor wires the views, loads adverts and then history, and finally
 * attaches the delete listener. refreshHistory decides visibility, and it is public so callers can
 * re-read history after changing it elsewhere. Other public methods let the host attach a scroll
 * listener to the advert list, a click listener to history items, and hide the hot game label.
 */
package com.alviren.loh.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.store.HomePreInfoManager;

import com.blankj.utilcode.util.SPUtils;
import com.alviren.data.bean.SearchAdvertInfo;
import com.alviren.loh.ui.adapter.search.SearchAdapter;
import com.alviren.loh.ui.adapter.search.SearchHistoryAdapter;
import com.alviren.loh.ui.widget.FwGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixridex.hw.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdView extends LinearLayout {

    private ImageView deleteButton;
    private RelativeLayout historyLayout;
    private TextView hotGameText;
    private FwGridView historyGrid;
    private RecyclerView adList;
    private List<SearchAdvertInfo> searchAds;
    private SearchAdapter adAdapter;
    private SearchHistoryAdapter historyAdapter;

    public SearchAdView(Context context) {
        this(context, null);
    }

    public SearchAdView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();

        loadAds();

        setupListeners();
    }

    private void loadAds() {
        // The result is kept in searchAds even when it is empty, because refreshHistory tests it
        // for null. A non-null empty list therefore still keeps the panel visible.
        searchAds =  HomePreInfoManager.INSTANCE.getSearchAd();
        if (searchAds!=null && searchAds.size()>0){
            adAdapter.setData(searchAds);
        }
        // History is refreshed only after searchAds is assigned, since the visibility decision
        // depends on it.
        refreshHistory();
    }

    private void setupListeners() {
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deletion writes an empty value with a synchronous commit, then re-reads the
                // key so the grid and layout reflect it at once.
                SPUtils.getInstance().put("hot_search_histroy", "", true);
                refreshHistory();
            }
        });
    }
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_game, this, true);
        deleteButton=findViewById(R.id.lol_search_del);
        historyLayout=findViewById(R.id.lol_his);
        hotGameText=findViewById(R.id.lol_hot_game);
        adList = findViewById(R.id.lol_search_ad);
        adList.setLayoutManager(new LinearLayoutManager(getContext()));
        adAdapter=new SearchAdapter();
        adList.setAdapter(adAdapter);
        historyGrid=findViewById(R.id.lol_search_history);
        // The history adapter starts with an empty list, and refreshHistory later swaps its
        // contents through replaceHistory.
        historyAdapter = new SearchHistoryAdapter(getContext(), new ArrayList<>());
        historyGrid.setAdapter(historyAdapter);
    }

    public void addAdScrollListener(RecyclerView.OnScrollListener recyclerViewListener) {
        if (adList!=null){
            adList.addOnScrollListener(recyclerViewListener);
        }
    }

    public void refreshHistory() {
        Gson gson = new Gson();
        List<String> historyList;
        // The stored JSON, for example ["a","b"], is parsed into a two-entry list. A value that
        // parses to nothing yields null here.
        historyList = gson.fromJson(SPUtils.getInstance().getString("hot_search_histroy"),
                new TypeToken<List<String>>(){}.getType());
        // The whole panel hides only when both history and adverts are null. If either exists, the
        // panel stays visible and only the history section toggles.
        if (historyList==null&&searchAds==null){
            setVisibility(GONE);
        }else{
            if (historyList != null){
                historyAdapter.replaceHistory(historyList);
                historyLayout.setVisibility(VISIBLE);
            }else{
                historyLayout.setVisibility(GONE);
                // Clearing the adapter as well as hiding the layout stops stale entries from
                // reappearing when history is next shown.
                historyAdapter.replaceHistory(new ArrayList<>());
            }
            setVisibility(VISIBLE);
        }
    }

    public void setHistoryListener(SearchHistoryAdapter.HistoryClickListener historyListener) {
        // historyAdapter is created in initViews, so this can be called at any time after
        // construction.
        historyAdapter.setHistoryClickListener(historyListener);
    }

    public void setHotGameHidden(boolean hidden) {
        hotGameText.setVisibility(hidden?GONE:VISIBLE);
    }
}
