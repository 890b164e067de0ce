/*
 * Shows apps with updates available and lets the user update them all. initView registers for
 * EventBus events and wires the buttons; initData creates the AppUdapteModel once, observes its
 * app list to toggle the empty layout and feed the adapter, and loads it. Download progress events
 * update single rows, holder events reload the whole list, and the subscription ends in onDestroy.
 */
package com.alviren.loh.ui.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alviren.data.bean.AppInfo;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.model.AppUdapteModel;
import com.alviren.loh.model2.DownWorkEvent;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.adapter.DownAppUpdateAdapter;
import com.ixridex.hw.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownAppUpdateActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView updateAllButton;
    private LinearLayout noDataLayout;

    private DownAppUpdateAdapter adapter;

    private AppUdapteModel model;

    @Override
    protected void initData() {
        // The null check keeps the observer from being added twice if initData runs again.
        if (model == null) {
            model = ViewModelProviders.of(this).get(AppUdapteModel.class);
            model.getAppList().observe(this, list -> {
                // A null list counts as empty: the no-data layout shows and the update-all button
                // hides.
                if ((list == null ? 0 : list.size()) == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    updateAllButton.setVisibility(View.GONE);
                } else {
                    updateAllButton.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                }
                // The first emission builds the adapter and attaches it; later ones replace the
                // data and redraw all rows.
                if (adapter == null) {
                    adapter = new DownAppUpdateAdapter();
                    adapter.setData(list);
                    recyclerView.setLayoutManager(new LinearLayoutManager(DownAppUpdateActivity.this));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                }

            });
            model.loadAppList();
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_app_update;
    }

    @Override
    protected void initView() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        recyclerView = findViewById(R.id.recycler_app_update);
        updateAllButton = findViewById(R.id.tv_app_update_all);
        noDataLayout = findViewById(R.id.layout_update_no_data);
        findViewById(R.id.lol_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        updateAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first list arrives there is no adapter, so a tap does nothing.
                if (adapter == null) {
                    return;
                }
                // Each listed app is converted to a GameInfo and queued for download; per-item
                // progress then arrives through onUpdateEvent.
                for (AppInfo app : adapter.getData()) {
                    DownloadManager.INSTANCE.startDownload(app.transformGameInfo());

                }
            }
        });


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(DownWorkEvent event) {
        if (adapter != null) {
            adapter.updateAppItem(event.getDownBean());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(DownWorkEvent.DownBeanHolder event) {
        model.loadAppList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded register in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
