package app.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File copies and writes used by the installers, the accelerator and the splash screen. Each
 * makes the target's directory first; failures are logged and reported as false.
 */
public class CacheUtils {
    private static final String TAG = "CacheUtils";

    /**
     * Copies the asset assetName to dir/fileName, replacing any file there.
     */
    public static boolean copyAssetFile(Context context, String assetName, String dir, String fileName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return writeStream(in, new File(dir, fileName));
        } catch (IOException e) {
            Log.e(TAG, "copyAssetFile " + assetName + ": " + e);
            return false;
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try (InputStream in = new FileInputStream(srcPath)) {
            return writeStream(in, new File(destPath));
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + srcPath + ": " + e);
            return false;
        }
    }

    /**
     * Writes content as UTF-8 to path, after what is there when append is true.
     */
    public static boolean put(String path, String content, boolean append) {
        File file = new File(path);
        makeParent(file);
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "put " + path + ": " + e);
            return false;
        }
    }

    private static boolean writeStream(InputStream in, File target) throws IOException {
        makeParent(target);
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    private static void makeParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
