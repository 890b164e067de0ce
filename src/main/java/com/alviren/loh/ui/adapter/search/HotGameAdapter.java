/*
 * Shows a ranked list of hot games, capped at eight rows, with each row's rank number, name and
 * icon. The top three ranks get their own color and all later ranks share one. setData keeps its
 * own reference to the list so that getItemCount can apply the cap, then hands the same list to
 * the base adapter, which calls convert for each shown position. Tapping a row opens that game's
 * detail page by package name.
 */
package com.alviren.loh.ui.adapter.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

import java.util.List;

public class HotGameAdapter extends QuickAdapter<GameInfo> {

    /**
     * Only getItemCount reads this field. The base adapter keeps its own copy of the data, so
     * setData must update both.
     */
    private List<GameInfo> gameInfos;

    @Override
    public int getItemCount() {
        // For example, 12 games give 8 rows, 3 games give 3 rows, and a null list gives 0.
        return gameInfos == null ? 0 : Math.min(gameInfos.size(), 8);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_search_hot;
    }

    @Override
    public void setData(List<GameInfo> data) {
        gameInfos = data;
        super.setData(data);
    }

    @Override
    public void convert(VH holder, GameInfo info, int position) {
        final ImageView iconImage = (ImageView) holder.getView(R.id.item_search_icon);
        TextView rankLabel = (TextView) holder.getView(R.id.item_search_posting);
        TextView gameName = (TextView) holder.getView(R.id.item_search_gamenaem);

        // Ranks start at one, so position 0 shows "1".
        rankLabel.setText((position + 1) + "");
        gameName.setText(info.GameName);
        int res = 0;
        // Positions 0, 1 and 2 each pick a different color resource; position 3 and later all use
        // the same one.
        if (position == 0) {
            res = com.alviren.yl.R.color.red_ff2121;
        } else if (position == 1) {
            res = com.alviren.yl.R.color.orange_ff8721;
        } else if (position == 2) {
            res = com.alviren.yl.R.color.yellow_ffcc21;
        } else {
            res = com.alviren.yl.R.color.grey_5f5f5f;
        }
        gameName.setTextColor(gameName.getContext().getResources().getColor(res));
        // The rank label always uses the same color as the name.
        rankLabel.setTextColor(gameName.getContext().getResources().getColor(res));
        ImageLoader.loadUrlWithPlaceholder(
                iconImage,
                iconImage.getContext(),
                com.alviren.yl.R.drawable.ic_common_pop_speed_default_img,
                info.GameIcon
        );
    }

    @Override
    public void onItemClick(View view, int position, GameInfo info) {
        // Rows with a null or empty package name do nothing when tapped.
        if (!TextUtils.isEmpty(info.GamePackageName))
            PageNavigator.openGameDetail(view.getContext(), info.GamePackageName);
    }
}
