/*
 * Renders NewsInfo entries in three layouts chosen per item: a game list when NewsShowType is 2,
 * otherwise a single image when NewsType is 1, otherwise image with text. getItemViewType picks
 * the type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts
 * to that holder and calls its bind with the item and position.
 */
package com.alviren.loh.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alviren.data.bean.NewsInfo;
import com.alviren.loh.ui.adapter.viewholder.TopicViewHodlerGameList;
import com.alviren.loh.ui.adapter.viewholder.TopicViewHodlerSingleImage;
import com.alviren.loh.ui.adapter.viewholder.TopicViewhodlerGraphic;
import com.ixridex.hw.R;

import java.util.ArrayList;
import java.util.List;

public class HomeTopicAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so the count is 0 before setNewsList; a null list passed later is also counted
     * as empty.
     */
    private List<NewsInfo> newsList = new ArrayList<>();

    public void setNewsList(List<NewsInfo> newsList) {
        this.newsList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return newsList != null && newsList.size() != 0 ? newsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (newsList != null && newsList.size() > 0) {
            // NewsShowType is checked first, so an item with NewsShowType 2 and NewsType 1 still
            // gets the game list layout.
            if (newsList.get(position).NewsShowType == 2) {
                return TYPE_GAME_LIST;
            } else if (newsList.get(position).NewsType == 1) {
                return TYPE_SINGLE_IMAGE;
            } else {
                return TYPE_GRAPHIC;
            }
        } else {
            // This branch is reached only with a null or empty list, when there are no rows to lay
            // out.
            return TYPE_GAME_LIST;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NewsInfo data = newsList.get(position);
        // A null item leaves the holder showing its previous content.
        if (data == null) {
            return;
        }
        // The type is recomputed from the same item, so each cast matches the holder that
        // onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case TYPE_GAME_LIST:
                TopicViewHodlerGameList viewHodlerGameList = (TopicViewHodlerGameList) holder;
                viewHodlerGameList.bind(data, position);
                break;
            case TYPE_SINGLE_IMAGE:
                TopicViewHodlerSingleImage viewHodlerSingleImage = (TopicViewHodlerSingleImage) holder;
                viewHodlerSingleImage.bind(data, position);
                break;
            case TYPE_GRAPHIC:
                TopicViewhodlerGraphic viewhodlerGraphic = (TopicViewhodlerGraphic) holder;
                viewhodlerGraphic.bind(data, position);
                break;
        }
    }

    /**
     * These three values are the view types shared by getItemViewType, onCreateViewHolder and
     * onBindViewHolder, so they must stay distinct.
     */
    public static final int TYPE_GAME_LIST = 1;
    public static final int TYPE_SINGLE_IMAGE = 2;
    public static final int TYPE_GRAPHIC = 3;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {

            case TYPE_GAME_LIST:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_topic_game, parent, false);
                return new TopicViewHodlerGameList(view1);
            case TYPE_SINGLE_IMAGE:
                View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_topic_image, parent, false);
                return new TopicViewHodlerSingleImage(view2);
            case TYPE_GRAPHIC:
                View view3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_topic_image_text, parent, false);
                return new TopicViewhodlerGraphic(view3);
        }
        return null;
    }
}
