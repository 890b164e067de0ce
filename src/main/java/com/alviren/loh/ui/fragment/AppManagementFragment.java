/*
 * Shows a storage usage bar and a list of app entries, and opens a management dialog for a tapped
 * entry. initView asks CacheSizeManager for cache sizes and, in its callback, splits the data
 * partition into three weighted bar segments and prints used over total. It then binds
 * AppManagementModel's app-list LiveData to the RecyclerView. The list is reloaded when the page
 * becomes visible and after the dialog reports success, and each reload comes back through that
 * same observer.
 */
package com.alviren.loh.ui.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.cache.CacheSizeManager;
import app.cache.FileSizeUtils;
import app.core.data.remote.callback.ResultCallback;

import com.blankj.utilcode.util.FileUtils;
import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.AppInfo;
import com.alviren.loh.App;
import com.alviren.loh.dialog2.AppManageDialog;
import com.alviren.loh.model.AppManagementModel;
import com.alviren.loh.ui.adapter.AppManagementAdapter;
import com.alviren.loh.ui.fragment.base.BaseFragment;
import com.alviren.loh.ui.widget.MultistageProgress;
import com.ixridex.hw.R;

/**
 * Implements the adapter's item click interface so that taps on rows reach onItemClick.
 */
public class AppManagementFragment extends BaseFragment implements QuickAdapter.ItemClickListener {

    private MultistageProgress progress;
    private TextView usedSizeText;
    private AppManagementModel appModel;
    private RecyclerView appList;
    private AppManagementAdapter appAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_management;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(View v) {
        super.initView(v);

        progress = v.findViewById(R.id.view_progress);
        usedSizeText = v.findViewById(R.id.tv_has_used_size);
        appList = v.findViewById(R.id.recycler_app);

        // The listener is attached before calculateCacheSize starts, so the callback is already in
        // place when sizes are reported.
        CacheSizeManager.getInstance()
                .setListener(new CacheSizeManager.CacheSizeCallback() {
                    @Override
                    public void onSizeComputed(long cacheSize, final long glideCache, final long webPCache) {
                        String dataPath = Environment.getDataDirectory().getPath();
                        long totalSize = FileUtils.getFsTotalSize(dataPath);
                        long freeSize = FileUtils.getFsAvailableSize(dataPath);

                        // The Glide and WebP caches together form the first segment, as a percent
                        // of the partition total. For example, 2 GB of cache on a 64 GB partition
                        // gives 3.125. The cacheSize argument does not feed into the weights.
                        float otherPercent = (float) (glideCache + webPCache) / totalSize * 100;
                        float freePercent = (float) freeSize / totalSize * 100;

                        // The middle segment takes the remainder. With 3.125 for cache and 25 free
                        // it gets 71.875, so the three weights add up to 100.
                        progress.setDefWeights(new float[]{otherPercent, 100 - freePercent - otherPercent, freePercent});
                        // Used space is total minus available, and both are formatted, giving for
                        // example 48 GB out of 64 GB.
                        usedSizeText.setText("已使用" + FileSizeUtils.formatSize(totalSize - freeSize) + "/" + FileSizeUtils.formatSize(totalSize));
                    }
                })
                .calculateCacheSize(App.getInstance());

        // The model and its observer are created only once, so a repeated initView adds neither a
        // second observer nor a second initial load.
        if (appModel == null) {
            appModel = ViewModelProviders.of(this).get(AppManagementModel.class);
            appModel.getAppList()
                    .observe(this, list -> {
                        // The first emission creates the adapter and attaches the layout manager
                        // and click listener. Later emissions replace the data and redraw the
                        // whole list.
                        if (appAdapter == null) {
                            appAdapter = new AppManagementAdapter(getContext());
                            appList.setAdapter(appAdapter);
                            appList.setLayoutManager(new LinearLayoutManager(getContext()));
                            appAdapter.setData(list);

                            appAdapter.setOnItemClickListener(this);
                        } else {
                            appAdapter.setData(list);
                            appAdapter.notifyDataSetChanged();
                        }
                    });

            appModel.loadAppList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // appModel stays null until initView has run, so a visibility change that arrives earlier
        // triggers no load.
        if (isVisibleToUser && appModel != null) {
            appModel.loadAppList();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        AppInfo info = appAdapter.getItem(position);
        // Entries whose ConfigType is 3 ignore taps and open no dialog.
        if (info.ConfigType == 3) {
            return;
        }
        new AppManageDialog(getContext(), info, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onSuccess(Boolean result) {
                // Only a true result reloads the list. Errors and a false result leave it
                // unchanged.
                if (result) {
                    appModel.loadAppList();
                }
            }
        }).show();
    }
}
