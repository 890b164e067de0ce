/*
 * Handles an archive that unpacked to several APKs. The constructor scans the unzip directory
 * once: the file ending in base.apk becomes the path returned by getApkPath, and every other
 * top-level file is treated as a split. install() runs after the virtual install. It unpacks the
 * lib entries of each split into a sibling directory and copies the arm64-v8a .so files into the
 * package's virtual lib/arm64 directory, then deletes the whole unzip directory. It needs
 * bean.packageName, so the bean must be set before install().
 */
package com.alviren.loh.installer;

import android.text.TextUtils;

import app.cache.CacheUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.lody.virtual.helper.utils.VLog;

import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiApkXapkInstaller extends BaseInstaller {

    private static final String TAG = "MultiApkXapkInstaller";
    //所有的apk安装路径
    private final List<String> apkPaths;
    /**
     * Stays "" when no file ends in base.apk; if several do, the last one in listing order wins.
     */
    private String baseApkPath;

    public MultiApkXapkInstaller(String xapkPath, File unzipDir) {
        super(xapkPath, unzipDir);
        apkPaths = new ArrayList<>();
        baseApkPath = "";
        VLog.i(TAG, "xapkPath:" + xapkPath);
        VLog.i(TAG, "xapkUnzipOutputDir:" + unzipDir);
        if (bean != null)
            bean.needsRetry = true;
        // The scan happens only here, so files added to unzipDir afterwards are ignored.
        scanApkFiles();
    }

    //创建解压目录
    private static String unzipToDir(File downloadFile) {
        String parent = downloadFile.getParent();
        // The sibling directory drops only the last extension: "/d/out-temp/config.arm64_v8a.apk"
        // gives "/d/out-temp/config.arm64_v8a", inside the unzip dir that logUnzipDir later
        // deletes.
        String unzipOutputDirPath = parent + File.separator + FileUtils.getFileNameNoExtension(downloadFile);
        boolean l = FileUtils.createOrExistsDir(unzipOutputDirPath);
        if (l) {
            return unzipOutputDirPath;
        }
        return null;
    }

    /**
     * Despite logging, this deletes the whole unzip directory, including the base APK that
     * getApkPath points to, so it must run only after that APK has been installed.
     */
    private void logUnzipDir() {
        VLog.i(TAG, "xapkUnzipOutputDir:" + unzipDir);
        VLog.i(TAG, "isdel:" + FileUtils.delete(unzipDir));
    }

    //扫描解压出来的APK文件
    private void scanApkFiles() {
        File[] files = unzipDir.listFiles();
        apkPaths.clear();
        for (File file : files) {
            if (file.isFile()) {
                if (file.getName().endsWith("base.apk")) {
                    VLog.i(TAG, "single apk xapk installer,openDownloadApk");
                    baseApkPath = file.getAbsolutePath();
                } else {
                    apkPaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    // 解压出来的 apk lib 提取到虚拟目录中
    private void unzipLib(String libApk) {
        VLog.i(TAG, "unZipLib libApk:" + libApk);
        File libApkFile = new File(libApk);
        String libUnzipOutputDir = unzipToDir(libApkFile);
        VLog.i(TAG, "unZipLib unzipOutputDirPath:" + libUnzipOutputDir);
        if (TextUtils.isEmpty(libUnzipOutputDir)) {
            return;
        }
        // 解压到指定目录
        File libOutputDir = new File(libUnzipOutputDir);
        //解压lib到cache之后，拷贝到指定的va目录
        ZipUtil.unpack(libApkFile, libOutputDir, new NameMapper() {
            @Override
            public String map(String name) {
                VLog.i(TAG, "unZipLib unpack  name:" + name);
                // Only entries whose names start with "lib" are written, keeping their relative
                // path such as "lib/arm64-v8a/libx.so"; returning null skips the rest.
                if (name.startsWith("lib")) {
                    return name;
                }
                return null;
            }
        });
        File[] libdirs = libOutputDir.listFiles();
        // The target is the arm64 lib dir of the package under
        // PathUtils.getInternalAppDataPath()/virtual/data/app. Nothing is copied unless that dir
        // already exists.
        File filePath = new File(PathUtils.getInternalAppDataPath() + "/virtual/data/app/" + bean.packageName + "/lib/arm64");
        if (filePath.exists()) {
            VLog.i(TAG, "unZipLib filePath:" + filePath.getAbsolutePath());
            for (File file : libdirs) {
                VLog.i(TAG, "unZipLib file:" + file.getAbsolutePath());
                // Only the extracted "lib" directory is walked, and inside it only the arm64-v8a
                // ABI; other ABI folders are left unused. Each .so is copied flat by its file
                // name, e.g. ".../lib/arm64-v8a/libx.so" becomes "<app dir>/lib/arm64/libx.so".
                if (file.getAbsolutePath().endsWith("lib")) {
                    File[] files = file.listFiles();
                    //遍历lib 目录 看是否存在arm64-v8a 目录
                    for (File lib : files) {
                        VLog.i(TAG, "unZipLib lib:" + lib.getAbsolutePath());
                        if (lib.getAbsolutePath().endsWith("arm64-v8a")) {
                            File[] sos = lib.listFiles();
                            //遍历arm64-v8a 目录，拷贝so 到虚拟目录下
                            for (File so : sos) {
                                VLog.i(TAG, "unZipLib so:" + so.getAbsolutePath());
                                CacheUtils.copyFile(so.getAbsolutePath(),
                                        filePath.getAbsolutePath() + File.separator + so.getName());
                                VLog.i(TAG, "unZipLib so:文件拷贝完成");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void install() {
        // Splits are processed in scan order, and the directory is removed only after all copies
        // have finished.
        for (String str : apkPaths) {
            VLog.i(TAG, "apkname:" + xapkPath);
            unzipLib(str);
        }
        // 清理解压目录
        logUnzipDir();
    }

    @Override
    public String getApkPath() {
        return baseApkPath;
    }
}
