package app.core.data.store;

import com.alviren.data.bean.VersionInfo;

/**
 * The newest version found by the last check. HomeModel writes it before posting
 * VersionCheckEvent; the settings and "mine" screens read it.
 */
public enum VersionInfoManager {
    INSTANCE;

    private volatile VersionInfo versionInfo;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }
}
