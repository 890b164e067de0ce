/*
 * Binds one topic section: a title, a "load more" area and a nested five-column grid of the
 * topic's games. The grid's games come from HomePreInfoManager, which resolves the topic's game ID
 * list. Each bind builds a new ItemTopicGameAdapter tagged with the topic name and sets it on the
 * nested RecyclerView. Tapping "load more" first reports a position record, then opens the
 * all-games page with the topic's image URL and game ID list.
 */
package com.alviren.loh.ui.adapter.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.remote.PositionReporter;
import app.store.HomePreInfoManager;

import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.NewsInfo;
import com.alviren.loh.ui.adapter.ItemTopicGameAdapter;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

import java.util.List;

/**
 * 专题类型
 */
public class TopicViewHodlerGameList extends RecyclerView.ViewHolder {
    private final TextView title;
    private final RelativeLayout loadMoreView;
    private final RecyclerView recyclerView;
    /**
     * The manager is created once per holder and reused on every bind, so the grid keeps five
     * columns across recycling.
     */
    private GridLayoutManager layoutManager;

    public TopicViewHodlerGameList(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.item_topic_gamenaem_view);
        loadMoreView = itemView.findViewById(R.id.item_topic_loadmore_view);
        recyclerView = itemView.findViewById(R.id.item_topic_rly_view);
        layoutManager = new GridLayoutManager(itemView.getContext(), 5);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
    }

    //绑定数据
    public void bind(final NewsInfo newsInfo, int position) {
        title.setText(newsInfo.SpecialRecommendName);
        // The click handler captures this bind's newsInfo, so rebinding replaces it with the
        // current topic.
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PositionReporter.reportPositionRecord(11, "", "专题名称：" + newsInfo.SpecialRecommendName);
                PageNavigator.openAllGame(
                        loadMoreView.getContext(),
                        2,
                        newsInfo.SpecialRecommendImageUrl,
                        newsInfo.GameRecommendList);
            }
        });
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(itemView.getContext(), 5);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        // If the ID list is null or the lookup returns null, no new adapter is set, and the nested
        // grid keeps the adapter from the topic this holder showed before.
        if (newsInfo.GameRecommendList != null) {
            List<GameInfo> tempGameInfos = HomePreInfoManager.INSTANCE.getGameInfoWithGameIDs(newsInfo.GameRecommendList);
            if (tempGameInfos != null) {
                ItemTopicGameAdapter adapter = new ItemTopicGameAdapter(newsInfo.SpecialRecommendName);
                // The adapter is attached to the RecyclerView before its data is filled in.
                recyclerView.setAdapter(adapter);
                adapter.setData(tempGameInfos);
            }
        }
    }
}
