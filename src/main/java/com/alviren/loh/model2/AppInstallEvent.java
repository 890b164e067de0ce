package com.alviren.loh.model2;

/**
 * Posted by AppInstallReceiver when a package is added to (installed) or removed from the phone;
 * both fields can change after construction.
 */
public class AppInstallEvent {
    private boolean installed;
    private String packageName;

    public AppInstallEvent(boolean installed, String packageName) {
        this.installed = installed;
        this.packageName = packageName;
    }


    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
