package com.alviren.loh;

import android.app.Application;

import app.core.AppContextHolder;

import com.liulishuo.filedownloader.FileDownloader;
import com.alviren.loh.download.DownloadFileStream;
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
        // downloads: FileDownloader's service runs in this process (assets/filedownloader.properties);
        // it writes the files unbuffered, so a quick resume after a pause leaves no hole (DownloadFileStream)
        FileDownloader.setupOnApplicationOnCreate(this).outputStreamCreator(new DownloadFileStream.Creator()).commit();
        // The loading, error and empty layouts every LoadSir screen switches between.
        LoadSirUtil.initDefaultCallbacks();
    }
}
