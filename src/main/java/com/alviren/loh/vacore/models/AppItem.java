package com.alviren.loh.vacore.models;

import android.graphics.drawable.Drawable;

/**
 * An app offered for the virtual space. As VirtualInstallUtil fills it, versionName holds the
 * APK's path and flags its targetSdkVersion; for a phone app path holds the version name and size
 * the version code. isSystemApp marks an app already on the phone (cloned by package name).
 */
public class AppItem {
    public String packageName;
    public boolean isSystemApp;
    public String versionName;
    public Drawable icon;
    public CharSequence label;
    public int flags;
    public String[] permissions;
    public String path;
    public long size;
    public int versionCode;
}
