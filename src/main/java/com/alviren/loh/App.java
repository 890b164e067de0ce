package com.alviren.loh;

import android.app.Application;

import app.core.AppContextHolder;

import com.liulishuo.filedownloader.FileDownloader;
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
        // downloads (b.m.a.v): FileDownloader's service runs in this process (assets/filedownloader.properties)
        FileDownloader.setupOnApplicationOnCreate(this);
        // The loading, error and empty layouts every LoadSir screen switches between.
        LoadSirUtil.initDefaultCallbacks();
    }
}
