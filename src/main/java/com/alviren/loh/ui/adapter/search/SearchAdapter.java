/*
 * Renders search rows that are either an advert or a game, chosen by advert type. Type 1 shows the
 * advert's own title, subtitle and image and hides the game-only views. Any other type looks up
 * the full GameInfo by game ID in HomePreInfoManager and fills in the name, remark, score, short
 * description, download state and icon. Clicks follow the same split: adverts open their URL and
 * games open their detail page. Game rows rely on that lookup at both bind and click time, so a
 * game missing from HomePreInfoManager shows no game data and does nothing when tapped.
 */
package com.alviren.loh.ui.adapter.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoader;
import app.store.HomePreInfoManager;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.SearchAdvertInfo;
import com.alviren.loh.ui.widget.stateview.CommonStateTextView;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

public class SearchAdapter extends QuickAdapter<SearchAdvertInfo> {

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_view_leadborad;
    }

    @Override
    public void convert(VH holder, SearchAdvertInfo advertInfo, int position) {

        //leaderboard_list_item
        ImageView gameIcon = (ImageView) holder.getView(R.id.lead_item_icon);
        TextView gameNumber = (TextView) holder.getView(R.id.lead_item_number);
        TextView gameName = (TextView) holder.getView(R.id.lead_item_game_name);
        TextView gameScoreText = (TextView) holder.getView(R.id.lead_item_score);
        TextView gameDescText = (TextView) holder.getView(R.id.lead_item_remark);
        TextView gameIntroduction = (TextView) holder.getView(R.id.lead_item_Introduction);
        CommonStateTextView downloadGame = (CommonStateTextView) holder.getView(R.id.tv_down_state);
        // The rank number is hidden on every row, adverts and games alike.
        gameNumber.setVisibility(View.GONE);

        // Holders are recycled between advert and game rows. This branch hides the download,
        // introduction and score views, so the game branch must make them visible again.
        if (advertInfo.getAdvertType() == 1) {
            downloadGame.setVisibility(View.GONE);
            gameIntroduction.setVisibility(View.GONE);
            gameScoreText.setVisibility(View.GONE);
            gameName.setText(advertInfo.getAdvertTitle());
            gameDescText.setText(advertInfo.getAdvertSubTitle());

            ImageLoader.loadUrlWithPlaceholder(
                    gameIcon,
                    gameIcon.getContext(),
                    com.alviren.yl.R.drawable.ic_common_pop_speed_default_img,
                    advertInfo.getAdvertImageUrl()
            );
        } else {
            GameInfo info = HomePreInfoManager.INSTANCE.getGameInfoWithGameID(advertInfo.getGameID());
            // The method returns before any text or visibility is set, so a recycled holder keeps
            // whatever its previous row showed.
            if (info == null)
                return;
            downloadGame.setVisibility(View.VISIBLE);
            gameIntroduction.setVisibility(View.VISIBLE);
            gameScoreText.setVisibility(View.VISIBLE);
            gameDescText.setText(info.Remark);
            gameScoreText.setText(String.valueOf(info.Score));
            gameName.setText(info.GameName);
            gameIntroduction.setText(info.ShortDescription);
            //设置下载状态
            downloadGame.setGameInfo(info);
            //加载图片
            ImageLoader.loadUrlWithPlaceholder(
                    gameIcon,
                    gameIcon.getContext(),
                    com.alviren.yl.R.drawable.ic_common_pop_speed_default_img,
                    info.GameIcon
            );
        }
    }

    @Override
    public void onItemClick(View view, int position, SearchAdvertInfo advertInfo) {
        // An advert with a null or empty URL does nothing. The jump type is narrowed to two
        // values: 1 passes 1, and any other value, for example 3, passes 0.
        if (advertInfo.getAdvertType() == 1) {
            if (!TextUtils.isEmpty(advertInfo.getAdvertUrl())) {
                PageNavigator.openTutorialUrl(
                        view.getContext(),
                        advertInfo.getAdvertUrl(),
                        advertInfo.getAdvertJumpType() == 1 ? 1 : 0,
                        advertInfo.getAdvertTitle());
            }
        } else {
            // The game is looked up again on click instead of being kept from convert. A null
            // result or an empty package name means nothing opens.
            GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoWithGameID(advertInfo.getGameID());
            if (gameInfo != null && !TextUtils.isEmpty(gameInfo.GamePackageName)) {
                PageNavigator.openGameDetail(view.getContext(), gameInfo.GamePackageName);
            }
        }
    }
}
