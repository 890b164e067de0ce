/*
 * Binds leaderboard rows: icon, remark, score, name, short description, and a download-state view
 * fed the whole GameInfo. A rank number is derived from the row position. Mode 1 hides the rank
 * number and every other mode shows it. Tapping a row opens the game's detail page.
 */
package com.alviren.loh.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.ui.widget.stateview.CommonStateTextView;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

import java.util.List;

public class LeadBoardAdapter extends QuickAdapter<GameInfo> {

    /**
     * Fixed at construction; only the value 1 changes the display, by hiding the rank number.
     */
    private final int mode;

    public LeadBoardAdapter(int type) {
        mode = type;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_view_leadborad;
    }

    @Override
    public void setData(List<GameInfo> li) {
        super.setData(li);
    }

    @Override
    public void convert(VH vh, GameInfo gameInfo, int position) {
        ImageView ivIcon = (ImageView) vh.getView(R.id.lead_item_icon);
        TextView tvNumber = (TextView) vh.getView(R.id.lead_item_number);
        TextView tvGameName = (TextView) vh.getView(R.id.lead_item_game_name);
        TextView tvGameScore = (TextView) vh.getView(R.id.lead_item_score);
        TextView tvGameRemark = (TextView) vh.getView(R.id.lead_item_remark);
        TextView tvGameInfo = (TextView) vh.getView(R.id.lead_item_Introduction);
        CommonStateTextView stateTextView = (CommonStateTextView) vh.getView(R.id.tv_down_state);

        tvGameRemark.setText(gameInfo.Remark);
        tvGameScore.setText(String.valueOf(gameInfo.Score));
        ImageLoader.loadUrlWithPlaceholder(ivIcon, ivIcon.getContext(), com.alviren.yl.R.drawable.ic_common_pop_speed_default_img, gameInfo.GameIcon);
        // Rank is position + 1, so the first row shows 1 and position 5 shows 6.
        tvNumber.setText(String.valueOf(position + 1));

        // Positions 0, 1 and 2 each get their own colour, and every later position shares
        // number_4. The colour is set on every bind, so a recycled holder never keeps the colour
        // of a top-three rank.
        if (position == 0) {
            tvNumber.setTextColor(tvNumber.getContext().getResources().getColor(R.color.number_1));
        } else if (position == 1) {
            tvNumber.setTextColor(tvNumber.getContext().getResources().getColor(R.color.number_2));
        } else if (position == 2) {
            tvNumber.setTextColor(tvNumber.getContext().getResources().getColor(R.color.number_3));
        } else {
            tvNumber.setTextColor(tvNumber.getContext().getResources().getColor(R.color.number_4));
        }

        tvGameName.setText(gameInfo.GameName);
        tvGameInfo.setText(gameInfo.ShortDescription);
        stateTextView.setGameInfo(gameInfo);
        // Visibility is applied on every bind because holders are reused across rows.
        tvNumber.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position, GameInfo gameInfo) {
        PageNavigator.openGameDetail(view.getContext(), gameInfo.GamePackageName);
    }

    public void updateAppInfo(AppInfo appInfo) {
    }
}
