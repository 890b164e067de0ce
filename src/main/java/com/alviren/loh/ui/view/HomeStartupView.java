/*
 * Shows a four-column grid of recommended apps, followed by a trailing tile that opens the app
 * import page. The constructor builds the grid, then requests the list from HomePreInfoManager. On
 * failure the reply shows the no-data panel; on success it fills LaunchbarAdapter and refreshes
 * the WrapAdapter that the RecyclerView actually holds. recommendList mirrors the adapter's data,
 * so a long press can map a position to its GameInfo and open a popup whose start action begins
 * that item's download. refreshData repeats the request.
 */
package com.alviren.loh.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.data.remote.callback.ResultCallback;
import app.store.HomePreInfoManager;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.GameInfo;
import com.alviren.data.bean.RecommendAppInfo;
import com.alviren.loh.dialog2.AppManagerPopup;
import com.alviren.loh.ui.adapter.LaunchbarAdapter;
import com.alviren.loh.ui.adapter.WrapAdapter;
import com.alviren.loh.ui.widget.listener.StateListener;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;
import com.lody.virtual.helper.utils.VLog;

import java.util.ArrayList;
import java.util.List;

public class HomeStartupView extends LinearLayout {

    private RecyclerView recyclerView;

    private WrapAdapter<LaunchbarAdapter> wrapAdapter;
    private LaunchbarAdapter launchbarAdapter;

    private LinearLayout noDataView;
    private TextView noDataText;
    private LinearLayout loadDataView;

    private List<RecommendAppInfo> recommendList;


    public HomeStartupView(Context context) {
        this(context, null);
    }

    public HomeStartupView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeStartupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must exist before loadRecommendList, because onSuccess compares the reply with it.
        recommendList = new ArrayList<>();
        initView();

        loadRecommendList();

        setListeners();

    }

    private View createFooterView() {
        View footView = LayoutInflater.from(getContext()).inflate(R.layout.item_news_nav_footer, null);
        RelativeLayout rlRoot= footView.findViewById(R.id.layout_root);

        RelativeLayout.LayoutParams rllp= (RelativeLayout.LayoutParams) rlRoot.getLayoutParams();
        // A square tile a quarter of the screen width minus 14dp wide. On a 1080 px screen at
        // density 3, this is (1080 - 42) / 4 = 259 px after integer division.
        rllp.width=rllp.height=(ScreenUtils.getScreenWidth()- SizeUtils.dp2px(2*7))/4;

        rlRoot.setLayoutParams(rllp);

        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openAppImport(getContext());
            }
        });

        return footView;
    }

    private void loadRecommendList() {

        // The callbacks use views and adapters that initView assigns, so initView must run before
        // this.
        HomePreInfoManager.INSTANCE.getRecomendList(new ResultCallback<List<RecommendAppInfo>>() {
            @Override
            public void onFailure(int code, String msg) {
                // Failure shows the no-data panel and hides the grid, but leaves recommendList and
                // the adapter as they were.
                noDataView.setVisibility(View.VISIBLE);
                loadDataView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<RecommendAppInfo> recommendAppInfos) {
                // A reply with the same items as the current list keeps it. An empty first reply
                // returns here too.
                if (recommendList.equals(recommendAppInfos)) {
                    VLog.d("HomeStartupView", "no ——Change");
                    return;
                }
                // Stored before the adapter update, so long-press positions match the list now
                // shown.
                recommendList = recommendAppInfos;
                noDataView.setVisibility(View.GONE);
                launchbarAdapter.setData(recommendAppInfos);
                loadDataView.setVisibility(View.VISIBLE);
                // The RecyclerView holds the wrapper, not launchbarAdapter, so the change is
                // announced on the wrapper.
                wrapAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setListeners() {
        noDataText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        launchbarAdapter.setOnItemLongClickListener(new QuickAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                VLog.d("itempos", "" + position);
                // Positions index recommendList. An item without game info opens no popup.
                GameInfo info = recommendList.get(position).getmGameInfo();
                if(info==null){
                    return;
                }
                // Starting from the popup asks the adapter to download the pressed item, and stop
                // does nothing. The popup is anchored on the pressed view, offset by 15 and -50.
                new AppManagerPopup(getContext(), info, new StateListener() {
                    @Override
                    public void onStart() {
                        launchbarAdapter.startDownload(position);
                    }

                    @Override
                    public void onStop() {

                    }
                }).showAsDropDown(v,15,-50);

            }
        });
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.lol_home_startup_view_bottom, this, true);

        recyclerView = findViewById(R.id.rc_view_home);

        noDataView = findViewById(R.id.view_bottom_nodata);
        noDataText = findViewById(R.id.tv_bottom_nodata);
        loadDataView = findViewById(R.id.view_bottom_loaddata);

        // Four columns, to match the quarter-width footer tile.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getContext(),4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        launchbarAdapter = new LaunchbarAdapter(4);
        wrapAdapter = new WrapAdapter<>(launchbarAdapter);

        launchbarAdapter.setWrapAdapter(wrapAdapter);
        recyclerView.setAdapter(wrapAdapter);

        View footerView = createFooterView();
        wrapAdapter.addFooterView(footerView);
    }

    public void refreshData() {
        // Requests the list again. If the reply has not changed, the equality check in onSuccess
        // drops it.
        loadRecommendList();
    }
}
