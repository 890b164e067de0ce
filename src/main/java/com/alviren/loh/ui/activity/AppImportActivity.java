/*
 * Lists installed apps grouped into sections and lets the user import them. initView shows a
 * loading layout and wires retry to reload; initData gets the AppImportModel, observes the
 * sectioned app list to build or refresh the adapter, observes install progress to show a loading
 * dialog or a result snackbar, and starts the first load. Tapping an app asks the model to install
 * it.
 */
package com.alviren.loh.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alviren.loh.dialog2.LoadingDialog;
import com.alviren.loh.load.helper.callback.LoadCallback;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.activity.model.AppImportModel;
import com.alviren.loh.ui.adapter.AppImportAdapter;
import com.alviren.loh.ui.load.core.LoadService;
import com.alviren.loh.ui.load.core.LoadSir;
import com.alviren.loh.ui.load.view.LoadingLayout;
import com.alviren.loh.ui.view.azlist.AZItem;
import com.alviren.loh.vacore.models.AppItem;
import com.ixridex.hw.R;

import java.util.List;

public class AppImportActivity extends BaseActivity {

    AppImportModel model;
    RecyclerView recyclerView;

    /**
     * Created on first showDialog and reused afterwards.
     */
    private LoadingDialog loadingDialog;
    private AppImportAdapter adapter;
    private LoadService loadService;
    /**
     * Holds the last success snackbar; any touch on the screen dismisses it.
     */
    private Snackbar snackbar;

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void installSelected() {
        model.installSelected();
    }

    private void showDialog() {
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        // The isShowing check keeps repeated progress values of 0 from showing the dialog twice.
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The snackbar is indefinite, so this touch hook is what closes it; the event still goes
        // on to normal dispatch.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void initData() {
        model = ViewModelProviders.of(this).get(AppImportModel.class);
        model.getSectionedAppsLiveData().observe(this, new Observer<List<AZItem<AppItem>>>() {
            @Override
            public void onChanged(@Nullable List<AZItem<AppItem>> azItems) {
                // Any data arrival replaces the loading layout with the content.
                loadService.showSuccess();
                // The first list creates the adapter, its click handler and the layout manager;
                // later lists only swap the items.
                if (adapter == null) {
                    adapter = new AppImportAdapter(azItems);
                    adapter.setClickListener(new AppImportAdapter.OnAppClickListener() {
                        @Override
                        public void onAppClick(AppItem item) {
                            model.installApp(item);
                        }
                    });
                    recyclerView.setLayoutManager(new LinearLayoutManager(AppImportActivity.this));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(azItems);
                }
            }
        });
        model.getInstallProgressLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer progress) {
                // A value of 0 means an install is under way and shows the dialog; any other value
                // is taken as finished, closing the dialog and showing the success snackbar.
                if (progress == 0) {
                    showDialog();
                } else {
                    dismissDialog();
                    // The snackbar's action finishes this screen.
                    snackbar = Snackbar.make(recyclerView, "导入成功，请返回启动页查看", Snackbar.LENGTH_INDEFINITE)
                            .setAction("查看", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                    if (!snackbar.isShown()) {
                        snackbar.show();
                    }
                }
            }
        });
        model.loadInstalledApps();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_app_import;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.lol_all_improt_list);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Retry from the load-failure state reruns the same load as initData.
        loadService = LoadSir.getInstance().register(this, new LoadCallback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                model.loadInstalledApps();
            }
        });
        loadService.showCallback(LoadingLayout.class);
    }


}
