package com.alviren.loh.vacore.models;

import android.net.Uri;

import java.io.File;

/**
 * What the virtual space needs to install an app: an app on the phone is cloned by its package
 * ("package:" uri), an APK file by its path ("file" uri).
 */
public class AppInfoLite {
    public String packageName;
    public String path;
    public CharSequence label;
    public boolean fromPhone;
    public int targetSdkVersion;
    public String[] requestedPermissions;

    public AppInfoLite(AppItem item) {
        this.packageName = item.packageName;
        // AppItem.versionName carries the APK's path
        this.path = item.versionName;
        this.label = item.label;
        this.fromPhone = item.isSystemApp;
        this.targetSdkVersion = item.flags;
        this.requestedPermissions = item.permissions;
    }

    public Uri getUri() {
        if (fromPhone) {
            return Uri.parse("package:" + packageName);
        }
        // the fragment names the package, for an archive the virtual space cannot read itself
        return Uri.fromFile(new File(path)).buildUpon().fragment(packageName).build();
    }
}
