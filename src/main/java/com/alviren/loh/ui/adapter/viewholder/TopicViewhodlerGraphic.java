/*
 * Binds a topic row with an image, a title and a short description. Taps are taken by the
 * surrounding container, not by the image alone. JumpType 5 opens the detail page of the game that
 * HomePreInfoManager finds for GameID. Any other jump type opens a news detail URL built from
 * NewsID with the same jump type and a fixed page title.
 */
package com.alviren.loh.ui.adapter.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ImageLoader;
import app.store.HomePreInfoManager;

import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.NewsInfo;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

public class TopicViewhodlerGraphic extends RecyclerView.ViewHolder {

    private final ImageView imageView;

    private final TextView titleView;

    private final TextView introView;

    /**
     * This layout is the click target for the whole row, so taps on the title or description route
     * the same way as taps on the image.
     */
    private final LinearLayout container;

    public TopicViewhodlerGraphic(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.item_topic_iv_image);
        titleView = itemView.findViewById(R.id.item_topic_tv_title);
        introView = itemView.findViewById(R.id.item_topic_tv_Introduction);
        container = itemView.findViewById(R.id.item_topic_ll);
    }

    public void bind(final NewsInfo newsInfo, int position) {
        ImageLoader.loadUrlWithPlaceholder(
                imageView,
                imageView.getContext(),
                com.alviren.yl.R.drawable.ic_common_pop_speed_default_img,
                newsInfo.ImageUrl
        );
        titleView.setText(newsInfo.NewsTitle);
        introView.setText(newsInfo.NewsShortDescription);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A game that is not found, or one with an empty package name, makes the tap do
                // nothing.
                if (newsInfo.JumpType == 5) {
                    GameInfo gameInfo = HomePreInfoManager.INSTANCE.getGameInfoWithGameID(newsInfo.GameID);
                    if (gameInfo != null && !gameInfo.GamePackageName.isEmpty())
                        PageNavigator.openGameDetail(v.getContext(), gameInfo.GamePackageName);
                } else
                    PageNavigator.openTutorialUrl(imageView.getContext(), "http://news.example/News/NewsDetail/index?newsID=" + newsInfo.NewsID, newsInfo.JumpType, "资讯详情");
            }
        });
    }

}
