package com.alviren.loh;

import android.app.Application;

import app.core.AppContextHolder;
import com.alviren.loh.load.helper.LoadSirUtil;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.INSTANCE.setApplicationContext(this);
        // The loading, error and empty layouts every LoadSir screen switches between.
        LoadSirUtil.initDefaultCallbacks();
    }
}
