/*
 * Binds hot-game rows from GameInfo: an icon with a placeholder, the name, the description and a
 * button label. A tap opens the game's download URL either in an in-app web page or in an outside
 * handler, depending on GameDownloadUrlJumpType.
 */
package com.alviren.loh.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

public class HotGameAdapter extends QuickAdapter<GameInfo> {
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.lol_item_home_hot_game_layout;
    }

    /**
     * A null or empty GameDownloadBtnText is replaced by a fixed label, so the button never shows
     * blank text.
     */
    @Override
    public void convert(VH vh, final GameInfo info, int position) {
        ImageView imageView = (ImageView) vh.getView(R.id.lol_iv_icon);
        ImageLoader.loadUrlWithPlaceholder(imageView, imageView.getContext(), com.alviren.yl.R.drawable.ic_common_pop_speed_default_img, info.GameIcon);
        ((TextView) vh.getView(R.id.lol_tv_title)).setText(info.GameName);
        ((TextView) vh.getView(R.id.lol_tv_des)).setText(info.GameDescription);
        ((TextView) vh.getView(R.id.lol_tv_opera1)).setText(TextUtils.isEmpty(info.GameDownloadBtnText) ? "敬请期待" : info.GameDownloadBtnText);
    }

    @Override
    public void onItemClick(View view, int position, GameInfo info) {
        int jumpType = info.GameDownloadUrlJumpType;
        String url = info.GameDownloadUrl;
        // With a null or empty download URL the tap does nothing.
        if (!TextUtils.isEmpty(url)) {
            Context context = view.getContext();
            // Only jump type 1 opens inside the app. Any other value, including 0 or an unset
            // field, goes to openExternalUrl.
            if (jumpType == 1) {
                PageNavigator.openInnerWeb(context, url, info.GameName, 2);
            } else {
                PageNavigator.openExternalUrl(context, url);
            }
        }
    }
}
