/*
 * Shows news items in two row layouts chosen by each item's NewsType: type 1 is an image only, and
 * type 2 adds a title and short description. onCreateViewHolder inflates the holder for the type,
 * and onBindViewHolder loads the image stretched with FIT_XY and fills any text. Each bound row
 * gets a click listener that opens a news detail page built from the item's NewsID, passing its
 * JumpType. setNewsList swaps in a new list and redraws every row.
 */
package com.alviren.loh.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.alviren.data.bean.NewsInfo;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter {

    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_SHUFFLING = 2;
    private final Context context;
    /**
     * Replaced by the constructor and by setNewsList, never copied; a null list makes getItemCount
     * throw.
     */
    private List<NewsInfo> newsList = new ArrayList<>();

    public NewsAdapter(Context context, List<NewsInfo> list) {
        this.context = context;
        // The caller's list object is kept, so later changes to it show once a notify call runs.
        newsList = list;
    }

    public void setNewsList(List<NewsInfo> news) {
        this.newsList = news;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is NewsType taken from the data. It must be 1 or 2 for onCreateViewHolder
        // to inflate a row; a null entry gets an image row, which onBindViewHolder leaves unbound.
        return newsList.get(position) == null ? TYPE_IMAGE : newsList.get(position).NewsType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NewsInfo news = newsList.get(position);
        if (news == null) return;
        // Reads the same type that chose the holder in onCreateViewHolder, so the casts below
        // match the inflated layout.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_IMAGE:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                if (imageViewHolder != null) {
                    imageViewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.loadUrl(imageViewHolder.image, context, news.ImageUrl);
                }
                break;
            case TYPE_SHUFFLING:
                ShufflingViewHolder shufflingViewHolder = (ShufflingViewHolder) holder;
                if (shufflingViewHolder != null) {
                    shufflingViewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.loadUrl(shufflingViewHolder.image, context, news.ImageUrl);
                    shufflingViewHolder.title.setText(news.NewsTitle);
                    shufflingViewHolder.description.setText(news.NewsShortDescription);
                }
                break;
        }

        // A new listener is set on each bind so that it refers to the news item now at this
        // position. It uses the adapter's context rather than the view's.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail address is a fixed page with the NewsID appended as a query value;
                // JumpType is passed through for PageNavigator to decide how to open it.
                PageNavigator.openTutorialUrl(context, "http://news.example/News/NewsDetail/index?newsID=" + news.NewsID, news.JumpType,
                        "资讯详情");
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemViewType) {
        RecyclerView.ViewHolder holder = null;
        switch (itemViewType) {
            case TYPE_IMAGE:
                View viewOne = LayoutInflater.from(context).inflate(R.layout.item_news_image, viewGroup, false);
                holder = new ImageViewHolder(viewOne);
                break;
            case TYPE_SHUFFLING:
                View viewTwo = LayoutInflater.from(context).inflate(R.layout.item_news_shuffling, viewGroup, false);
                holder = new ShufflingViewHolder(viewTwo);
                break;
        }
        return holder;
    }


    /**
     * Holder for type 1 rows; it looks up the same image id as the type 2 holder.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {


        private final ImageView image;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_news_img);
        }
    }

    /**
     * Holder for type 2 rows: the image plus the title and description text views, each looked up
     * once when the row is inflated.
     */
    public class ShufflingViewHolder extends RecyclerView.ViewHolder {


        private final ImageView image;
        private final TextView title;
        private final TextView description;

        public ShufflingViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_news_img);
            description = itemView.findViewById(R.id.tv_news_text);
            title = itemView.findViewById(R.id.tv_news_title);
        }
    }
}
