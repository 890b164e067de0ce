/*
 * Lays out news navigation entries as cells one fifth of the screen width (less 20dp) wide, each
 * with an icon and a title. Tapping a cell opens the entry's URL through
 * PageNavigator.openTutorialUrl with the entry's jump type and title. setNavList replaces the list
 * and redraws every cell.
 */
package com.alviren.loh.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.alviren.data.bean.NewsNavInfo;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

import java.util.ArrayList;
import java.util.List;

public class NewsNavAdapter extends RecyclerView.Adapter<NewsNavAdapter.NavViewHolder> {
    private final Context context;
    private List<NewsNavInfo> navList = new ArrayList<>();
    /**
     * Five cells fill the screen width less 20dp: at 1080 px and 3x density (20dp = 60 px), (1080
     * - 60) / 5 = 204 px.
     */
    private final int itemWidth;

    public NewsNavAdapter(Context context, List<NewsNavInfo> list) {
        this.context = context;
        this.navList = list;
        itemWidth = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(20.0F)) / 5;
    }
    @Override
    public void onBindViewHolder(NavViewHolder navViewHolder, int position) {
        final NewsNavInfo navInfo = navList.get(position);


        // Width and full parent height are forced on every bind, overriding the item layout. The
        // cast holds only while layout_root is the item's top view.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) navViewHolder.root.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        navViewHolder.root.setLayoutParams(layoutParams);
        // A null entry still gets its size but gets no image, title or new click listener.
        if (navInfo != null) {
            ImageLoader.loadUrl(navViewHolder.icon, context, navInfo.NewsNavigationBarIconUrl);
            navViewHolder.title.setText(navInfo.NewsNavigationBarTitle);
            // The listener is set on the root layout and refers to this bind's entry, so a reused
            // holder opens the entry now shown.
            navViewHolder.root.setOnClickListener(new  View.OnClickListener() {
                public final void onClick(View v) {
                    PageNavigator.openTutorialUrl(context,navInfo.NewsNavigationBarUrl,navInfo.NewsNavigationBarJumpType,
                            navInfo.NewsNavigationBarTitle);
                }
            }
            );
        }
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new NavViewHolder(LayoutInflater.from(context).inflate(R.layout.item_news_nav, viewGroup, false),itemWidth);
    }

    public void setNavList(List<NewsNavInfo> newsList) {
        // The list is replaced by reference and every cell is redrawn; a null list makes
        // getItemCount throw.
        this.navList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return navList.size();
    }

    /**
     * Looks up the root layout, icon and title once per inflated cell so that binds do not search
     * the view tree again.
     */
    class NavViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public ImageView icon;
        public TextView title;

        public NavViewHolder(View itemView,int width) {
            super(itemView);
            root=itemView.findViewById(R.id.layout_root);
            icon = itemView.findViewById(R.id.iv_news_nav_icon);
            title = itemView.findViewById(R.id.tv_news_nav_text);
        }
    }

}
