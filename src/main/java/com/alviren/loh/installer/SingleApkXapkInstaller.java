/*
 * Handles an archive that unpacked to at most one top-level APK. It performs no work of its own in
 * install(). getApkPath joins the unzip directory with the entry name found by
 * ApkInstallerFactory, or, without a name, returns the first file whose name ends in "apk".
 */
package com.alviren.loh.installer;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.lody.virtual.helper.utils.VLog;

import java.io.File;

/**
 * 单apk文件的xapk压缩安装文件
 * 不负责解压这个功能，假设容器内都存在缓存。
 */
public class SingleApkXapkInstaller extends BaseInstaller {

    private static final String TAG = "SingleApkXapkInstaller";
    private String baseApkName;//解压的apk文件名

    public SingleApkXapkInstaller(String xapkPath, File unzipDir,String baseApkName) {
        super(xapkPath, unzipDir);
        this.baseApkName = baseApkName;
        if (bean != null) {
            bean.needsRetry = true;
        }
    }

    private void logUnzipDir() {
        VLog.i(TAG, "xapkUnzipOutputDir:" + unzipDir);
        VLog.i(TAG, "isdel:" + FileUtils.delete(unzipDir));
    }

    @Override
    public void install() {
    }

    @Override
    public String getApkPath() {
        // A known name is joined without checking that the file exists, e.g. unzipDir "/d/x-temp"
        // and "game.apk" give "/d/x-temp/game.apk".
        if (!TextUtils.isEmpty(baseApkName)){
            return unzipDir.getAbsolutePath() + File.separator + baseApkName;
        }
        // The fallback takes the first match in listFiles order and returns "" when no file ends
        // in "apk".
        File[] files = unzipDir.listFiles();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith("apk") && !TextUtils.isEmpty(file.getAbsolutePath())) {
                Log.d(TAG, "single apk xapk installer,openDownloadApk");
                return file.getAbsolutePath();
            }
        }
        return "";
    }
}
