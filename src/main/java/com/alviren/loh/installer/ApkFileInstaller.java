/*
 * Wraps a DownBean whose APK is already on disk: install() does nothing and getApkPath returns
 * bean.installApkPath.
 */
package com.alviren.loh.installer;

import com.alviren.loh.download.DownBean;

public class ApkFileInstaller extends BaseInstaller {

    public ApkFileInstaller(DownBean downBean) {
        super("", null);
        bean = downBean;
    }

    @Override
    public void install() {
    }

    @Override
    public String getApkPath() {
        return bean.installApkPath;
    }
}
