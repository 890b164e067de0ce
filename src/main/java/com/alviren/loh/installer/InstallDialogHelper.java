/*
 * Installs a file chosen by its suffix: a path ending in ".apk" goes to the system installer
 * through AppUtils, and anything else opens InstallerXDialogFragment. On MIUI devices, as reported
 * by RomUtils, the dialog opens only after the user confirms a warning about turning off MIUI
 * optimisation. isApkFile and isZipFile test the suffix after the last dot.
 */
package com.alviren.loh.installer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.aefyr.sai.dialogs.InstallerXDialogFragment;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.RomUtils;

public class InstallDialogHelper {

    public static void installApk(Context context, String filePath) {
        System.out.println("filePath:" + filePath);
        // Paths ending in .apk go to AppUtils.installApp. Anything else opens the installer dialog, shown only
        // after the MIUI warning when RomUtils.isXiaomi() is true.
        if (isApkFile(filePath)) {
            AppUtils.installApp(filePath);
        } else if (RomUtils.isXiaomi()) {
            // The warning has only a positive button; dismissing it any other way opens no
            // installer.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("警告")
                    .setMessage("MIUI系统需要关闭MIUI优化才能正常安装，否则无法安装成功,请在开发者选项中关闭MIUI优化（我的设备->全部参数->MIUI版本点击5次进入开发者模式）")
                    .setPositiveButton("已关闭,继续安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showInstallerDialog(context, filePath);
                        }
                    });
            // 创建并显示对话框
            builder.show();
        } else {
            showInstallerDialog(context, filePath);
        }
    }

    /**
     * The test is case-sensitive and looks only at the text after the last '.': "a/b.apk" passes,
     * "a/b.APK" and "a/b.xapk" fail. A path "apk" with no dot also passes, because split returns
     * the whole string.
     */
    private static boolean isApkFile(String filePath) {
        String[] parts = filePath.split("\\.");
        if (parts.length > 0) {
            String suffix = parts[parts.length - 1];
            if ("apk".equals(suffix)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The same suffix rule as isApkFile, matching exactly "zip": "x.zip" passes and "x.ZIP" fails.
     */
    private static boolean isZipFile(String filePath) {
        String[] parts = filePath.split("\\.");
        if (parts.length > 0) {
            String suffix = parts[parts.length - 1];
            if ("zip".equals(suffix)) {
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * The dialog needs a FragmentActivity's support FragmentManager; with any other Context the
     * call does nothing. The fragment is added under the tag "installerx_dialog".
     */
    public static void showInstallerDialog(Context context, String filePath) {
        if (context instanceof FragmentActivity) {
            InstallerXDialogFragment dialogFragment = InstallerXDialogFragment.newInstance(filePath);
            dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "installerx_dialog");
        }
    }
}
