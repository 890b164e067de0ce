/*
 * Holds one newer app version from the version check reply, read through public fields or plain
 * getters that add nothing to them.
 */
package com.alviren.data.bean;

/**
 * A newer app version. UpdateType 1 is a forced update.
 */
public class VersionInfo {
    public String Version;
    public String VersionNum;
    public int VersionCode;
    public String UpdateContent;
    public long FileSize;
    public int UpdateType;
    public String InstallUrl;

    public String getVersion() {
        return Version;
    }

    public String getVersionNum() {
        return VersionNum;
    }

    public int getVersionCode() {
        return VersionCode;
    }

    public String getUpdateContent() {
        return UpdateContent;
    }

    public long getFileSize() {
        return FileSize;
    }

    public int getUpdateType() {
        return UpdateType;
    }

    public String getInstallUrl() {
        return InstallUrl;
    }

    @Override
    public String toString() {
        // Leaves out VersionNum, UpdateContent and FileSize, so a logged VersionInfo shows neither
        // the notes nor the size.
        return "VersionInfo{Version=" + Version + ", VersionCode=" + VersionCode
                + ", UpdateType=" + UpdateType + ", InstallUrl=" + InstallUrl + '}';
    }
}
