/*
 * Measures the bytes under a directory tree, turns byte counts into B, KB, MB or GB text, and
 * warns when the data partition has less than 1 GiB free. computeSize zeroes a shared static
 * total, and the recursive walk then adds each file's length into it.
 */
package app.cache;

import android.os.Environment;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtils {

    public static long totalSize = 0;

    public static long lowMemoryThreshold = (1 << 30);

    public static long computeSize(File folder) {
        totalSize = 0;
        return accumulateSize(folder);
    }

    private static long accumulateSize(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                totalSize += files[i].length();
            } else {
                // The nested call's return value is ignored because it adds into the same static
                // total.
                accumulateSize(files[i]);
            }
        }

        return totalSize;
    }

    /**
     * @return 当内存低于1GB时返回true
     */
    public static boolean isLowMemory() {
        if (FileUtils
                .getFsAvailableSize(Environment
                        .getDataDirectory()
                        .getPath()) < lowMemoryThreshold) {
            ToastUtils.showShort("内存不足，请清除缓存。");
            return true;
        } else {
            return false;
        }
    }

    public static String formatSize(long fileSize) {
        String formattedSize;
        // Integer division picks the largest unit with a whole count. For example, 1,572,864 bytes
        // gives 1 at the MB step and formats as 1.5MB. The KB branch truncates, so 1,536 bytes
        // shows as 1KB.
        if (fileSize / (1 << 30) > 0) {
            formattedSize = (new DecimalFormat("#.##")).format(fileSize / 1024f / 1024f / 1024f) + "GB";
        } else if (fileSize / (1 << 20) > 0) {
            formattedSize = (new DecimalFormat("#.##")).format(fileSize / 1024f / 1024f) + "MB";
        } else if (fileSize / (1 << 10) > 0) {
            formattedSize = (fileSize / 1024) + "KB";
        } else {
            formattedSize = fileSize + "B";
        }
        return formattedSize;
    }

    public static String getFormattedSize(File folder) {
        return folder == null ? "0字节" : !folder.exists() ? "0字节" : formatSize(computeSize(folder));
    }
}
