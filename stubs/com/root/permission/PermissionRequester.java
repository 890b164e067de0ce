// Stand-in for the com.root.permission library's PermissionRequester: asks for runtime permissions
// through a headless support fragment and answers through a PermissionCallback.
package com.root.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionRequester {

    private static final String TAG = "com.root.permission.PermissionRequester";

    private PermissionRequester() {
    }

    /**
     * Answers at once with onGranted when every permission is already held; otherwise asks the
     * user (the system dialog) and answers when the user has chosen.
     */
    public static void request(FragmentActivity activity, PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = missing.toArray(new String[0]);
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x52;

        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system without its request: nothing is waiting for an answer.
                finish();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            List<String> deniedForever = new ArrayList<>();
            for (int i = 0; i < perms.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                if (shouldShowRequestPermissionRationale(perms[i])) {
                    denied.add(perms[i]);
                } else {
                    deniedForever.add(perms[i]);
                }
            }
            PermissionCallback cb = callback;
            callback = null;
            finish();
            if (perms.length == 0) {
                // The request was cancelled (e.g. the dialog was closed): nothing was granted.
                cb.onDenied(permissions);
            } else if (denied.isEmpty() && deniedForever.isEmpty()) {
                cb.onGranted();
            } else if (!denied.isEmpty()) {
                denied.addAll(deniedForever);
                cb.onDenied(denied.toArray(new String[0]));
            } else {
                cb.onDeniedForever(deniedForever.toArray(new String[0]));
            }
        }

        private void finish() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
