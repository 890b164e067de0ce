/*
 * Runtime permission helpers built around one request code, 2000. requestPermissions requests only
 * the permissions not yet granted. It reports GRANTED at once when none are missing; otherwise it
 * reports WAIT. handleResult takes the arguments of onRequestPermissionsResult and turns them into
 * GRANTED or DENIED. A denial counts only for the permissions passed as targets.
 */
package com.alviren.loh.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

public class PermissionUtil {
    public static final int REQUEST_CODE = 2000;

    public static PermissionResult requestPermissions(Activity activity, String... permission) {
        int length = permission.length;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // Example: with CAMERA granted and STORAGE not, only STORAGE is added, requested
            // below, and the method returns WAIT.
            if (ContextCompat.checkSelfPermission(activity, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission[i]);
            }
        }
        if (!list.isEmpty()) {
            String[] array = list.toArray(new String[list.size()]);
            requestFromActivity(activity, array);
        }
        // Nothing missing means no system dialog is shown and the caller can proceed at once.
        if (list.size() <= 0) {
            return PermissionResult.GRANTED;
        }
        return PermissionResult.WAIT;
    }

    /**
     * 结果处理
     */
    public static PermissionResult handleResult(int requestCode, String[] permission, int[] grantResults, String... targets) {
        // Results for other request codes return WAIT, so callers can pass every callback through
        // here.
        if (requestCode == REQUEST_CODE) {
            boolean result = true;
            int length = permission.length;
            for (int i = 0; i < length; i++) {
                // Indexes grantResults with permission's positions, relying on the platform giving
                // both arrays the same length; if both are empty, the loop does not run and the
                // result is GRANTED.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 只有目标权限被拒绝才算拒绝
                    for (String s : targets) {
                        if (TextUtils.equals(s, permission[i])) {
                            result = false;
                        }
                    }
                }
            }
            if (result) {
                return PermissionResult.GRANTED;
            }
            if (!result) {
                return PermissionResult.DENIED;
            }
        }
        return PermissionResult.WAIT;
    }

    /**
     * 请求
     */
    public static void requestFromFragment(Fragment fragment, String[] permission) {
        // A fragment request delivers its result to the fragment's own onRequestPermissionsResult,
        // with the same REQUEST_CODE.
        fragment.requestPermissions(permission, REQUEST_CODE);
    }

    /**
     * 请求
     */
    public static void requestFromActivity(@NonNull Activity activity, @NonNull String[] permission) {
        ActivityCompat.requestPermissions(activity, permission, REQUEST_CODE);
    }

    public enum PermissionResult {
        /**
         * 授予
         */
        GRANTED("已授权"),
        /**
         * 拒绝
         */
        DENIED("未授权"),
        /**
         * WAIT covers both a request still pending and a result for a foreign request code.
         */
        WAIT("等待授权");
        String stringValue;

        PermissionResult(String stringValue) {
            this.stringValue = stringValue;
        }

        public String stringValue() {
            return stringValue;
        }
    }
}
