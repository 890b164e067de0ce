// Stand-in for the utilcode library's FileUtils: delete, create folders, file name, and the total/free
// size of a file system.
package com.blankj.utilcode.util;

import android.os.StatFs;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** A file, or a folder with everything in it; true when nothing is left. */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!delete(child)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    public static boolean delete(String filePath) {
        return delete(filePath == null || filePath.trim().length() == 0 ? null : new File(filePath));
    }

    /** True when the folder exists afterwards. */
    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null || dirPath.trim().length() == 0) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static String getFileNameNoExtension(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    /** In bytes. */
    public static long getFsTotalSize(String anyPathInFs) {
        if (anyPathInFs == null || anyPathInFs.trim().length() == 0) {
            return 0;
        }
        StatFs statFs = new StatFs(anyPathInFs);
        return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
    }

    /** In bytes. */
    public static long getFsAvailableSize(String anyPathInFs) {
        if (anyPathInFs == null || anyPathInFs.trim().length() == 0) {
            return 0;
        }
        StatFs statFs = new StatFs(anyPathInFs);
        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }
}
