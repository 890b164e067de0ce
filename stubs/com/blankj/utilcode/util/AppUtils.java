// Stand-in for the utilcode library's AppUtils: system install of an APK, launch of an installed app,
// is-installed check.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

import app.core.AppContextHolder;

public final class AppUtils {

    private AppUtils() {
    }

    public static void installApp(String filePath) {
        installApp(filePath == null ? null : new File(filePath));
    }

    /** Hands the APK to the system installer. */
    public static void installApp(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        Context context = AppContextHolder.INSTANCE.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(context, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Installed on the device itself. */
    public static boolean isAppInstalled(String packageName) {
        if (packageName == null || packageName.trim().length() == 0) {
            return false;
        }
        try {
            return AppContextHolder.INSTANCE.getContext().getPackageManager()
                    .getApplicationInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app's launcher activity on the device. */
    public static void launchApp(String packageName) {
        if (packageName == null || packageName.trim().length() == 0) {
            return;
        }
        Context context = AppContextHolder.INSTANCE.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Log.e("AppUtils", "Didn't exist launcher activity of " + packageName);
            return;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A content URI from the FileProvider declared with authority "<package>.fileprovider" on
     * Android 7 and later; a file URI where none is declared or before Android 7.
     */
    static Uri fileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (RuntimeException noProvider) {
                Log.w("AppUtils", "no FileProvider for " + file, noProvider);
            }
        }
        return Uri.fromFile(file);
    }
}
