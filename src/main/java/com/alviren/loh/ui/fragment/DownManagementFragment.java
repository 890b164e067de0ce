/*
 * Shows the download queue with an edit mode for bulk deletion, a count and up to three icons of
 * apps that have updates, and a hot-game recommendation list. loadData creates three ViewModels
 * once each and observes their LiveData. Every later refresh is just a load call whose result
 * arrives through those observers. EventBus events from the download side trigger reloads and
 * per-item updates between registration in initData and unregistration in onDestroy. The edit,
 * cancel, select-all and delete controls drive edit mode, and the delete label count is refreshed
 * after cancel and select-all.
 */
package com.alviren.loh.ui.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ImageLoader;

import com.alviren.data.bean.AppInfo;
import com.alviren.loh.dialog2.ConfirmDialog;
import com.alviren.loh.download.DownloadManager;
import com.alviren.loh.download.DownloadStore;
import com.alviren.loh.model.AppUdapteModel;
import com.alviren.loh.model.DownManagementModel;
import com.alviren.loh.model.HotGameModel;
import com.alviren.loh.model2.DownWorkEvent;
import com.alviren.loh.ui.adapter.DownManagementAdapter;
import com.alviren.loh.ui.adapter.HotRecommendAdapter;
import com.alviren.loh.ui.fragment.base.BaseFragment;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class DownManagementFragment extends BaseFragment implements View.OnClickListener {
    private TextView updateCountText;
    private TextView downCountText;
    private LinearLayout updateLayout;
    private RecyclerView hotList;
    private RecyclerView downloadList;
    private TextView cancelText;
    private TextView deleteText;
    private TextView editText;
    private LinearLayout operationLayout;
    private CheckBox editCheckBox;
    private LinearLayout noDataLayout;
    private LinearLayout hotTitleLayout;

    private DownManagementModel downModel;
    private AppUdapteModel updateModel;
    private HotGameModel hotGameModel;

    private LinearLayoutManager layoutManager;

    /**
     * Holds three icon slots that the update-list observer fills. Index 0 to 2 matches iv_app_1 to
     * iv_app_3.
     */
    private final List<ImageView> appIcons = new ArrayList<>();

    private DownManagementAdapter downAdapter;
    private HotRecommendAdapter hotAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_down_management;
    }

    @Override
    protected void initData() {
        super.initData();

        // The guard keeps registration to a single time, because EventBus throws if the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The observers created here write to views that initView looks up.
        loadData();
    }

    @Override
    protected void initView(View v) {
        super.initView(v);

        hotList = v.findViewById(R.id.recyclerView_hot);
        downloadList = v.findViewById(R.id.recyclerView_download);
        updateLayout = v.findViewById(R.id.layout_update_app);
        updateCountText = v.findViewById(R.id.tv_update_num);
        downCountText = v.findViewById(R.id.tv_down_num);
        cancelText = v.findViewById(R.id.tv_down_cancel);
        deleteText = v.findViewById(R.id.tv_down_del);
        editCheckBox = v.findViewById(R.id.box_down_edit);
        editText = v.findViewById(R.id.tv_down_edit);
        operationLayout = v.findViewById(R.id.layout_down_operation);
        noDataLayout = v.findViewById(R.id.layout_down_no_data);
        hotTitleLayout = v.findViewById(R.id.layout_hot_title);

        // The list is cleared before adding, so a rerun of initView with a new view still holds
        // exactly three entries, all from the current layout.
        appIcons.clear();
        appIcons.add(v.findViewById(R.id.iv_app_1));
        appIcons.add(v.findViewById(R.id.iv_app_2));
        appIcons.add(v.findViewById(R.id.iv_app_3));

        updateLayout.setOnClickListener(this);
        editText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        editCheckBox.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    private void loadData() {
        // Each of the three models is created and observed only once per fragment instance.
        if (downModel == null) {
            downModel = ViewModelProviders.of(this).get(DownManagementModel.class);
            downModel.getDownloadingList()
                    .observe(this, list -> {
                        // A null list counts as zero and shows the empty-state layout.
                        int size = list != null ? list.size() : 0;
                        if (size == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        downCountText.setText("下载中（" + size + "）");
                        if (downAdapter == null) {
                            downAdapter = new DownManagementAdapter();
                            downAdapter.setData(list);
                            downloadList.setLayoutManager(new LinearLayoutManager(getContext()));
                            downloadList.setAdapter(downAdapter);
                            // Selection changes in the adapter are reported to a
                            // DownManagementListener built on this fragment.
                            downAdapter.setSelectionListener(new DownManagementListener(this));
                        } else {
                            downAdapter.setData(list);
                            downAdapter.notifyDataSetChanged();
                        }
                    });

            downModel.loadDownloads();
        }

        if (hotGameModel == null) {
            hotGameModel = ViewModelProviders.of(this).get(HotGameModel.class);
            hotGameModel.getHotGames()
                    .observe(this, list -> {
                        // The title and the list are hidden together when the list is null or
                        // empty.
                        hotTitleLayout.setVisibility(list != null && list.size() != 0 ? View.VISIBLE : View.GONE);
                        hotList.setVisibility(list != null && list.size() != 0 ? View.VISIBLE : View.GONE);

                        if (hotAdapter == null) {
                            hotAdapter = new HotRecommendAdapter();
                            hotAdapter.setData(list);
                            layoutManager = new LinearLayoutManager(getContext());
                            hotList.setLayoutManager(layoutManager);
                            hotList.setAdapter(hotAdapter);
                        } else {
                            hotAdapter.setData(list);
                            hotAdapter.notifyDataSetChanged();
                        }
                    });
        }

        // Unlike the other two models, hot games are reloaded on every loadData call, outside the
        // null check.
        hotGameModel.loadHotGames();

        if (updateModel == null) {
            updateModel = ViewModelProviders.of(this).get(AppUdapteModel.class);
            updateModel.getAppList()
                    .observe(this, list -> {
                        int size = list != null ? list.size() : 0;
                        updateCountText.setText("" + size);
                        // A count of zero hides the badge instead of showing 0.
                        if (size == 0) {
                            updateCountText.setVisibility(View.GONE);
                        } else {
                            updateCountText.setVisibility(View.VISIBLE);
                        }

                        // Slots past the end of the list are hidden, so a list of two shows slots
                        // 0 and 1 and hides slot 2. A null list leaves the icons as they were.
                        if (list != null) {
                            for (int i = 0; i < 3; i++) {
                                AppInfo info;
                                if (list.size() > i) {
                                    info = list.get(i);
                                } else {
                                    info = null;
                                }
                                ImageView iv = appIcons.get(i);
                                if (info != null) {
                                    // The placeholder drawable stays in place until iconUrl loads.
                                    ImageLoader.loadUrlWithPlaceholder(iv, getContext(), com.alviren.yl.R.drawable.ic_common_pop_speed_default_img, info.iconUrl);
                                    iv.setVisibility(View.VISIBLE);
                                } else {
                                    iv.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

            updateModel.loadAppList();
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that return skip refreshDeleteText. Cancel and select-all break out of the switch
        // so that the delete label is recounted.
        switch (v.getId()) {
            case R.id.layout_update_app:
                PageNavigator.openDownAppUpdate(getContext());
                return;
            case R.id.tv_down_edit:
                // Edit does nothing until the first downloading-list emission has created the
                // adapter.
                if (downAdapter == null) {
                    return;
                }
                operationLayout.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);

                downAdapter.setEditMode(true);

                return;
            case R.id.tv_down_cancel:
                editText.setVisibility(View.VISIBLE);
                operationLayout.setVisibility(View.GONE);

                // Leaving edit mode also clears the selection, so earlier picks do not carry over
                // into the next edit.
                downAdapter.setEditMode(false);

                downAdapter.clearSelection();
                break;
            case R.id.box_down_edit:

                // The checkbox has already toggled when onClick runs, so a checked box means
                // select all.
                if (editCheckBox.isChecked()) {
                    downAdapter.selectAll();
                } else {
                    downAdapter.clearSelection();
                }

                break;
            case R.id.tv_down_del:
                // Deletion waits for confirmation. The dialog passes the clicked view id as which,
                // so tv_sure deletes and tv_cancel only dismisses.
                new ConfirmDialog(getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_sure:
                                dialog.dismiss();
                                deleteSelected();
                                break;
                        }
                    }
                }).show();
                return;
            default:
                return;
        }

        refreshDeleteText();
    }

    /**
     * Shows the selected count in parentheses, or the plain label when nothing is selected. It is
     * not private, so other code in this package can call it.
     */
    final void refreshDeleteText() {
        final int count = downAdapter.getSelectedApps().size();
        if (count > 0) {
            deleteText.setText("删除选中(" + count + ")");
        } else {
            deleteText.setText("删除选中");
        }
    }

    private void deleteSelected() {
        List<AppInfo> infoList = downAdapter.getSelectedApps();
        // An empty or null selection returns before anything touches DownloadManager.
        if (infoList == null || infoList.size() == 0) {
            return;
        }

        // Selected items leave the download queue first. Those whose ConfigType is not 3 also have
        // their download deleted by url.
        DownloadManager.INSTANCE.deleteDownQueue(infoList);
        for (AppInfo info : infoList) {
            if (info.ConfigType != 3) {
                DownloadManager.INSTANCE.deleteDownload(info.url);
            }
        }

        // Stored records are removed last. The callback reloads the list and runs the cancel
        // handler to leave edit mode, clear the selection and reset the label.
        DownloadStore.deleteAppInfos(infoList, result -> {
            downModel.loadDownloads();
            cancelText.callOnClick();
        });
    }

    @Override
    public void onDestroy() {
        if (downAdapter != null && downAdapter.isEditMode()) {
            DownloadManager.INSTANCE.startAll();
        }

        // Matches the registration in initData so the bus stops delivering to a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * MAIN thread mode lets every handler here touch views directly. Queue changes refresh all
     * three lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueChanged(DownWorkEvent.DownBeanHolder event) {
        downModel.loadDownloads();
        hotGameModel.loadHotGames();
        updateModel.loadAppList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgress(DownWorkEvent.QueuedDownBean event) {
        downModel.loadDownloads();
        hotGameModel.loadHotGames();

        // WifiReceiver posts a QueuedDownBean without a bean (Wi-Fi back): nothing to update then
        if (downAdapter != null && event.getBean() != null) {
            downAdapter.updateAppItem(event.getBean());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStateChanged(DownWorkEvent event) {
        // Types 0, 2 and 6 reload downloads and hot games, and types 5 and 7 reload only
        // downloads. Any other type reloads nothing, yet the item update below still runs for
        // every type.
        if (event.getType() == 0 || event.getType() == 2 || event.getType() == 6) {
            downModel.loadDownloads();
            hotGameModel.loadHotGames();
        } else if (event.getType() == 5 || event.getType() == 7) {
            downModel.loadDownloads();
        }
        // The adapter is null until the first downloading-list emission.
        if (downAdapter != null) {
            downAdapter.updateAppItem(event.getDownBean());
        }
    }
}
