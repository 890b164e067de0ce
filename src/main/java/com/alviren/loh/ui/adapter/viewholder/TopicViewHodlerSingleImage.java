/*
 * Binds a topic row made of one image and routes taps on it. The image loads from
 * newsInfo.ImageUrl, with a shared placeholder, and is stretched to fill the view. JumpType 5
 * opens the detail page of the game that HomePreInfoManager finds for GameID. Any other jump type
 * opens a news detail URL built from NewsID and passes the jump type through.
 */
package com.alviren.loh.ui.adapter.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.cache.ImageLoader;
import app.store.HomePreInfoManager;

import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.NewsInfo;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

public class TopicViewHodlerSingleImage extends RecyclerView.ViewHolder {

    private final ImageView imageView;

    public TopicViewHodlerSingleImage(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.item_topic_iv_alone);
    }

    public void bind(final NewsInfo newsInfo, int position) {
        ImageLoader.loadUrlWithPlaceholder(
                imageView,
                imageView.getContext(),
                com.alviren.yl.R.drawable.ic_common_pop_speed_default_img,
                newsInfo.ImageUrl
        );
        // FIT_XY stretches the image to the view's bounds, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the game is not found, or its package name is empty, the tap does nothing.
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
