/*
 * Shows at most five games of a topic as icon-and-name cells, and a tap opens the game's detail
 * page by package name. The list given to setData is kept in games as well as passed to the base
 * adapter, and getItemCount reads that copy.
 */
package com.alviren.loh.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

import java.util.List;

public class ItemTopicGameAdapter extends QuickAdapter<GameInfo> {

    private final String topic;
    /**
     * Set only by setData, which must run before the RecyclerView asks for the item count.
     */
    private List<GameInfo> games;

    public ItemTopicGameAdapter(String topic) {
        this.topic = topic;
    }

    @Override
    public int getItemCount() {
        // Caps the visible cells at five: 8 games show 5 cells, while 3 games show 3.
        return Math.min(this.games.size(), 5);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_launchbar_view;
    }

    @Override
    public void setData(List<GameInfo> li) {
        this.games = li;
        super.setData(li);
    }

    @Override
    public void convert(VH vh, GameInfo info, int position) {
        ImageView imageView = (ImageView) vh.getView(R.id.lb_item_image);
        TextView textView = (TextView) vh.getView(R.id.lb_item_tv);
        textView.setText(info.GameName);
        ImageLoader.loadUrlWithPlaceholder(imageView, imageView.getContext(), com.alviren.yl.R.drawable.ic_common_pop_speed_default_img, info.GameIcon);

    }

    @Override
    public void onItemClick(View view, int position, GameInfo info) {
        // GamePackageName must be non-null here; an empty name makes the tap do nothing.
        if (!info.GamePackageName.isEmpty()) {
            PageNavigator.openGameDetail(view.getContext(), info.GamePackageName);
        }
    }
}
