/*
 * Shows a horizontal grid of tutorial entries, each with a title and an icon. A tap sends
 * logged-out users to login; for logged-in users it reports a position record and then routes by
 * GuideTheTutorialJumpType. setTutorials must be called before the list is laid out, because
 * getItemCount reads the list directly.
 */
package com.alviren.loh.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ImageLoader;
import app.data.remote.PositionReporter;
import app.store.UserSession;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.alviren.data.bean.GuideTheTutorial;
import com.alviren.loh.dialog2.RiotAccountDialog;
import com.alviren.loh.util.PageNavigator;
import com.alviren.yl.R;
import com.root.permission.util.DensityUtil;

import java.util.List;

public class HomeNvAdapter extends RecyclerView.Adapter<HomeNvAdapter.GridViewHolder> {
    private List<GuideTheTutorial> tutorials;
    private final Context context;

    public HomeNvAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(context).inflate(com.ixridex.hw.R.layout.lol_item_home_grid_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        GuideTheTutorial t = tutorials.get(position);
        // A null entry returns early, so the row keeps whatever text, icon and listener it had
        // from an earlier bind.
        if (t == null) {
            return;
        }
        // With five entries or fewer, each item gets an equal share of ScreenUtils.getScreenWidth() minus 50dp. If
        // ScreenUtils.getScreenWidth() is 1080 and 50dp is 150 px, four entries get 232 px each. Longer lists keep the
        // layout's width.
        if (tutorials.size() <= 5) {
            ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
            params.width = (ScreenUtils.getScreenWidth() - DensityUtil.dp2px(context, 50.0F)) / tutorials.size();
            holder.itemLayout.setLayoutParams(params);
        }
        holder.titleView.setText(t.GuideTheTutorialTitle);
        ImageLoader.loadUrlWithPlaceholder(holder.iconView, context, R.drawable.ic_common_pop_speed_default_img, t.GuideTheTutorialIconUrl);
        // Jump type 1 opens an in-app web page with mode 2, type 2 opens the URL externally, type
        // 3 shows the account dialog or a limit toast, and any other value opens phone search.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    PageNavigator.openLogin(context);
                } else {
                    // The record is sent with the fixed code 10 and the title, before routing, for
                    // every jump type.
                    PositionReporter.reportPositionRecord(10, "", t.GuideTheTutorialTitle);
                    if (t.GuideTheTutorialJumpType == 1) {
                        PageNavigator.openInnerWeb(context, t.GuideTheTutorialUrl, t.GuideTheTutorialTitle, 2);

                    } else if (t.GuideTheTutorialJumpType == 2) {
                        PageNavigator.openExternalUrl(context, t.GuideTheTutorialUrl);

                    } else if (t.GuideTheTutorialJumpType == 3) {
                        // When the first free account has already been received, a toast reports
                        // that the claim limit is reached and no dialog opens.
                        if (UserSession.getInstance().isFirstAccountReceived()) {
                            ToastUtils.showShort("您已达到免费账号领取上限~");

                        } else {
                            RiotAccountDialog.show(context);
                        }
                    } else {
                        PageNavigator.openPhoneSearch(context);
                    }
                }

            }
        });
    }

    /**
     * Replaces the list reference and refreshes everything; item widths are recomputed on rebind,
     * since they depend on the list size.
     */
    public void setTutorials(List<GuideTheTutorial> tutorials) {
        this.tutorials = tutorials;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tutorials.size();
    }

    /**
     * Holds the title, the outer layout whose width the bind adjusts, and the icon.
     */
    static class GridViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public LinearLayout itemLayout;
        public ImageView iconView;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.ixridex.hw.R.id.lol_tv_name);
            itemLayout = itemView.findViewById(com.ixridex.hw.R.id.ll_item_all_guide);
            iconView = itemView.findViewById(com.ixridex.hw.R.id.lol_iv_icon);
        }
    }
}
