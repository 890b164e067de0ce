/*
 * Turns a downloaded archive into an installer. createInstaller unzips it into a sibling directory
 * through UnzipUtils and forwards the unzip events to FileDownListenerDispatcher when a DownBean
 * is given. The per-file callback collects the .apk and .obb entry names; the .obb files are then
 * copied beside bean.obbPath. The installer type comes from counting the top-level .apk files in
 * the output directory: MultiApkXapkInstaller or SingleApkXapkInstaller. Separately, getObbDir
 * builds and creates an Android/obb directory path, and unzipObb unpacks only the Android/obb
 * entries of a zip with ZipUtil.
 */
package com.alviren.loh.installer;

import android.os.Environment;
import android.text.TextUtils;

import app.cache.CacheUtils;
import com.blankj.utilcode.util.FileUtils;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.FileDownListenerDispatcher;
import com.alviren.loh.unzip.UnzipListener;
import com.alviren.loh.unzip.UnzipUtils;
import com.lody.virtual.helper.utils.VLog;

import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkInstallerFactory {
    private static final String TAG = "ApkInstallerFactory";

    /**
     * 创建解压目录，并返回解压目录路径
     */
    private static String unzipApk(File downloadFile) {
        // The output dir sits next to the download, named from FileUtils.getFileNameNoExtension(downloadFile) plus "-temp".
        String parent = downloadFile.getParent();
        String unzipOutputDirPath = parent + File.separator + FileUtils.getFileNameNoExtension(downloadFile) + "-temp";
        VLog.i(TAG, "unzipOutputDir:" + unzipOutputDirPath);
        // FileUtils.createOrExistsDir is true both when the directory already exists and when it
        // is created now, so an older output dir with the same name is reused rather than
        // replaced.
        boolean created = FileUtils.createOrExistsDir(unzipOutputDirPath);
        VLog.i(TAG, "result:" + created);
        // Returns null whenever FileUtils.createOrExistsDir reports false; createInstaller treats that as failure.
        if (created) {
            return unzipOutputDirPath;
        }
        return null;

    }

    /**
     * Unzips next to the download, copies .obb entries beside bean.obbPath, then picks an
     * installer by the count of top-level .apk files. Returns null on an empty path, a dir failure
     * or a failed unzip.
     */
    public static BaseInstaller createInstaller(String filePath, DownBean bean) {
        VLog.i(TAG, "xapkFilePath:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File downFile = new File(filePath);
        String unzipOutputDirPath = unzipApk(downFile);
        VLog.i(TAG, "unzipOutputDirPath:" + unzipOutputDirPath);
        if (TextUtils.isEmpty(unzipOutputDirPath)) {
            VLog.i(TAG, "unzipOutputDirPath:" + unzipOutputDirPath);
            return null;
        }
        File unzipOutputDir = new File(unzipOutputDirPath);
        // The single-element arrays and the list let the anonymous listener hand results back,
        // because it can only capture effectively final locals. They are read once unzip returns.
        String[] baseApkName = new String[1];
        boolean[] unzipFailed = new boolean[1];
        List<String> obbName = new ArrayList<>();
        try {
            UnzipUtils.unzip(downFile.getAbsolutePath(), unzipOutputDir.getAbsolutePath(), new UnzipListener() {
                @Override
                public void onFailure() {
                    // Failure, start and success send the codes -2, -1 and 101 through
                    // dispatchState, while onProgress forwards cur unchanged. Without a bean,
                    // nothing is dispatched.
                    unzipFailed[0] = true;
                    if (bean != null)
                        FileDownListenerDispatcher.dispatchState(bean, -2);
                }

                @Override
                public void onSuccess() {
                    if (bean != null)
                        FileDownListenerDispatcher.dispatchState(bean, 101);
                }

                @Override
                public void onStart() {
                    if (bean != null)
                        FileDownListenerDispatcher.dispatchState(bean, -1);
                }

                @Override
                public void onFileDone(String fileName) {
                    VLog.i(TAG, "name:" + fileName);
                    // Each .apk entry overwrites the slot, so the last reported one wins: entries
                    // a.apk then b.apk leave b.apk as the name passed to SingleApkXapkInstaller.
                    if (fileName.endsWith(".apk")) {
                        baseApkName[0] = fileName;
                    }
                    // .obb names are kept in callback order and may include a directory part,
                    // which is resolved against the output dir when copying.
                    if (fileName.endsWith(".obb"))
                        obbName.add(fileName);
                }

                @Override
                public void onProgress(int cur) {
                    if (bean != null) {
                        FileDownListenerDispatcher.dispatchState(bean, cur);
                    }

                }
            });
        } catch (Exception e) {
            // Any exception thrown by the unzip call yields null, the same as a reported failure.
            e.printStackTrace();
            return null;
        }
        if (unzipFailed[0]) {
            return null;
        }

        // Only plain files directly in the output dir are counted. An .apk nested in a
        // subdirectory still sets baseApkName but does not add to the count.
        File[] fs = unzipOutputDir.listFiles();
        int apkFileCount = 0;
        for (File f : fs) {
            if (f.isFile() && f.getName().endsWith(".apk"))
                apkFileCount++;
        }
        //根据解压后的结果，拷贝obb到指定路径
        int size = obbName.size();
        if (bean != null)
            VLog.i(TAG, "，bean.obbPath：" + bean.obbPath);
        // .obb copying needs both collected names and a bean; bean.obbPath is dereferenced here,
        // so it must be non-null when .obb entries exist.
        if (size > 0 && bean != null) {
            String obbPath = bean.obbPath;
            // The target keeps everything up to and including the last '/':
            // "/s/Android/obb/pkg/main.obb" gives "/s/Android/obb/pkg/". With no '/', lastIndexOf
            // is -1, so the result is the empty string.
            String obbTargetDir = obbPath.substring(0, obbPath.lastIndexOf('/') + 1);
            File obbDir = new File(obbTargetDir);
            if (!obbDir.exists()) {
                // File.mkdir creates only the last path level, so the parent of the target must
                // already exist for the directory to appear.
                obbDir.mkdir();
            }
            for (int i = 0; i < size; i++) {
                String obb = obbName.get(i);
                String obbFilePath = unzipOutputDirPath + File.separator + obb;

                VLog.i(TAG, i + "=obbPath:" + obbFilePath + "，bean.obbPath：" + bean.obbPath);

                // The copy keeps only the file name, so an entry "sub/main.obb" lands as
                // "main.obb" directly in the target directory.
                CacheUtils.copyFile(obbFilePath, obbTargetDir + new File(obbFilePath).getName());
            }
        }
        VLog.i(TAG, "apkSize:" + apkFileCount);
        // Two or more top-level .apk files, for example base.apk plus config.arm64_v8a.apk, select
        // the split installer. One or zero go to the single installer, which then falls back to
        // scanning the dir if baseApkName is still null.
        if (apkFileCount > 1) {
            //多个apk
            return new MultiApkXapkInstaller(filePath, unzipOutputDir);
        } else {
            return new SingleApkXapkInstaller(filePath, unzipOutputDir, baseApkName[0]);
        }
    }

    /**
     * Root is the external storage directory when mounted, otherwise the parent of the data
     * directory; "Android/obb" is appended, e.g. "/storage/emulated/0/Android/obb", and the dir is
     * created if absent.
     */
    private static String getObbDir() {
        String obbDirs;
        if (ApkInstallerFactory.isExternalStorageMounted()) {
            obbDirs = Environment.getExternalStorageDirectory().getPath();
        } else {
            obbDirs = Environment.getDataDirectory().getParentFile().toString();
        }
        obbDirs = obbDirs + File.separator + "Android" + File.separator + "obb";
        FileUtils.createOrExistsDir(obbDirs);
        return obbDirs;
    }

    private static boolean isExternalStorageMounted() {
        // 读取内置SD卡是否存在
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 将Zip内的Android/obb目录递归解压到指定文件夹，不包含Android/obb
     */
    private static boolean unzipObb(File zip, File unzipOutputDir) {
        VLog.i(TAG, "unzipObbToAndroidObbDir -> unzipOutputDir.path:" + unzipOutputDir.getAbsolutePath());
        VLog.i(TAG, "unzipObbToAndroidObbDir -> unzipOutputDir.exists:" + unzipOutputDir.exists());
        // The mapper strips the "Android/obb" prefix, so "Android/obb/pkg/main.obb" is written as
        // "/pkg/main.obb" under unzipOutputDir. Returning null makes ZipUtil skip every other
        // entry. The method returns true whatever was unpacked.
        ZipUtil.unpack(zip, unzipOutputDir, name -> {
            VLog.i(TAG, "unzipObbToAndroidObbDir -> name:" + name);
            if (name.startsWith("Android/obb")) {
                return name.substring("Android/obb".length());
            }
            return null;
        });
        VLog.i(TAG, "unzipObbToAndroidObbDir");
        return true;
    }

}
