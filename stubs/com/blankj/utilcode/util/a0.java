// Stand-in for the utilcode library's FileUtils (shrunk name a0): delete, create folders, file name,
// and the total/free size of a file system.
package com.blankj.utilcode.util;

import android.os.StatFs;

import java.io.File;

public final class a0 {

    private a0() {
    }

    /** delete(File): a file, or a folder with everything in it; true when nothing is left */
    public static boolean o(File file) {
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
                    if (!o(child)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /** delete(String path) */
    public static boolean p(String filePath) {
        return o(filePath == null || filePath.trim().length() == 0 ? null : new File(filePath));
    }

    /** delete(File) */
    public static boolean q(File file) {
        return o(file);
    }

    /** createOrExistsDir(String): true when the folder exists afterwards */
    public static boolean l(String dirPath) {
        if (dirPath == null || dirPath.trim().length() == 0) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /** getFileNameNoExtension(File) */
    public static String T(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    /** getFsTotalSize(String anyPathInFs), in bytes */
    public static long X(String anyPathInFs) {
        if (anyPathInFs == null || anyPathInFs.trim().length() == 0) {
            return 0;
        }
        StatFs statFs = new StatFs(anyPathInFs);
        return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
    }

    /** getFsAvailableSize(String anyPathInFs), in bytes */
    public static long W(String anyPathInFs) {
        if (anyPathInFs == null || anyPathInFs.trim().length() == 0) {
            return 0;
        }
        StatFs statFs = new StatFs(anyPathInFs);
        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }
}
