/*
 * Shows a row of clickable game menu titles that share the screen width evenly. setMenuItems
 * stores the list and rebinds every row. onBindViewHolder then sizes each item from the current
 * list size, sets its title and attaches a click handler. The handler opens the item's link in an
 * in-app web page or an external one, depending on JumpType.
 */
package com.alviren.loh.ui.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.alviren.data.bean.MenuInfo;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;
import com.root.permission.util.DisplayUtil;

import java.util.List;

public class GameInfoViewAdapter extends RecyclerView.Adapter<GameInfoViewAdapter.GameItemHolder> {
    private final Context context;
    private List<MenuInfo> menuItems;

    public GameInfoViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull GameItemHolder holder, int position) {
        // Width is recomputed on every bind, because it depends on the list size. Example: a
        // 1080px screen where 70dp is 210px, with 4 items, gives (1080 - 210) / 4 = 217px each,
        // using integer division. RecyclerView binds only positions below getItemCount, so the
        // list is non-null and non-empty here and the division never sees zero.
        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        // Spread the items evenly over the screen width minus a 70dp margin
        layoutParams.width = (ScreenUtils.getScreenWidth() - DisplayUtil.dp2px(context, 70.0F)) / menuItems.size();
        holder.container.setLayoutParams(layoutParams);
        MenuInfo menuInfo = menuItems.get(position);
        holder.titleView.setText(menuInfo.GameMenuName);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // JumpType 1 opens the link inside the app, titled with the menu name; every other
                // value hands the URL to an external opener.
                if (menuInfo.JumpType == 1) {
                    PageNavigator.openInnerWeb(context, menuInfo.LinkUrl, menuInfo.GameMenuName, 2);
                } else {
                    PageNavigator.openExternalUrl(context, menuInfo.LinkUrl);
                }
            }
        });
    }

    @NonNull
    @Override
    public GameItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GameItemHolder(LayoutInflater.from(context).inflate(
                R.layout.widget_item_gameinfoview, parent, false));
    }

    /**
     * Keeps the caller's list reference rather than a copy; notifyDataSetChanged rebinds all rows
     * so widths follow the new size.
     */
    public void setMenuItems(List<MenuInfo> items) {
        this.menuItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setMenuItems is called.
        return menuItems == null ? 0 : menuItems.size();
    }

    static class GameItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public LinearLayout container;

        public GameItemHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_gameinfoview_item);
            container = itemView.findViewById(R.id.ll_item_all);
        }
    }
}
