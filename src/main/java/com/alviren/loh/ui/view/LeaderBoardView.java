/*
 * Shows a vertical leaderboard list for a given set of game ids. The constructor first builds the
 * RecyclerView and its adapters in initViews, then fills the list in loadGameInfo. That order
 * matters because loadGameInfo writes into boardAdapter, which only exists after initViews. Game
 * details come synchronously from HomePreInfoManager. LeadBoardAdapter is wrapped in a WrapAdapter
 * so that a FootView can follow the rows.
 */
package com.alviren.loh.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.store.HomePreInfoManager;

import com.alviren.data.bean.GameInfo;
import com.alviren.loh.ui.adapter.LeadBoardAdapter;
import com.alviren.loh.ui.adapter.WrapAdapter;
import com.alviren.loh.ui.widget.FootView;
import com.ixridex.hw.R;

import java.util.List;
import java.util.Objects;

public class LeaderBoardView extends LinearLayout {

    private final List<Long> gameIds;

    private LeadBoardAdapter boardAdapter;
    private WrapAdapter<LeadBoardAdapter> wrapAdapter;

    public LeaderBoardView(Context context, List<Long> gameIds) {
        super(context);
        this.gameIds = gameIds;

        initViews();

        loadGameInfo();

        setupListeners();
    }

    private void loadGameInfo() {
        // A null or empty id list skips the lookup entirely, so the adapter keeps whatever default
        // data it was built with.
        if (gameIds!=null && gameIds.size()>0){
            List<GameInfo> gameInfos =  HomePreInfoManager.INSTANCE.getGameInfoWithGameIDs(this.gameIds);
            // An empty lookup result also leaves the adapter untouched rather than setting an
            // empty list.
            if (gameInfos.size()>0){
                boardAdapter.setData(gameInfos);
            }
        }
    }

    private void setupListeners() {
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_leadboard_main, this, true);
        RecyclerView recyclerView = findViewById(R.id.vew_lead_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A zero change duration makes item updates redraw at once instead of animating.
        // requireNonNull throws if the RecyclerView has no item animator.
        Objects.requireNonNull(recyclerView.getItemAnimator()).setChangeDuration(0L);
        boardAdapter = new LeadBoardAdapter(2);
        // The footer is registered on the wrapper and not on boardAdapter, so it stays after the
        // data rows whatever data is set later.
        wrapAdapter = new WrapAdapter<>(boardAdapter);
        FootView footView = new FootView(getContext(), 1);
        wrapAdapter.addFooterView(footView);
        recyclerView.setAdapter(wrapAdapter);
    }
}
