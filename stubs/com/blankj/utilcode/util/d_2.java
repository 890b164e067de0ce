// Stand-in for the utilcode library's AppUtils (shrunk name d_2): system install of an APK, launch of
// an installed app, is-installed check.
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

public final class d_2 {

    private d_2() {
    }

    /** installApp(String filePath) */
    public static void H(String filePath) {
        G(filePath == null ? null : new File(filePath));
    }

    /** installApp(File): hands the APK to the system installer */
    public static void G(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        Context context = AppContextHolder.INSTANCE.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(context, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** isAppInstalled(String packageName): installed on the device itself */
    public static boolean M(String packageName) {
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

    /** launchApp(String packageName): starts the app's launcher activity on the device */
    public static void R(String packageName) {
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
