/*
 * Base for login-flow screens. It sets up a non-fullscreen immersion status bar with dark icons
 * before the activity is created. It calls the subclass's initListeners once the views are built,
 * and on destroy it releases the ImmersionBar state and closes any loading dialog.
 */
package com.alviren.loh.ui.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alviren.loh.dialog.DialogManager;
import com.gyf.barlibrary.ImmersionBar;

public abstract class LoginBaseActivity extends BaseActivity {

    protected abstract void initListeners();

    @Override
    public void initBeforeCreate(@Nullable Bundle savedInstanceState) {
        super.initBeforeCreate(savedInstanceState);
        ImmersionBar.with(this)
                .fullScreen(false)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the views bound in initView already exist.
        initListeners();


    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // Dismissed here so a loading dialog started from this screen does not outlive it.
        DialogManager.INSTANCE.dismissLoading();

    }
}
