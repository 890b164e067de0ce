// Stand-in for the com.root.permission library's PermissionCallback: the answer to one request.
package com.root.permission;

import android.support.annotation.NonNull;

public interface PermissionCallback {
    /** Every requested permission is granted. */
    void onGranted();

    /** Some were refused, and may be asked again. */
    void onDenied(@NonNull String[] deniedPermissions);

    /** All refused ones were refused with "don't ask again"; only the settings screen can grant them. */
    void onDeniedForever(@NonNull String[] deniedPermissions);
}
