package com.alviren.loh.model2;

/**
 * Posted after a version check has finished; the newest version itself is read from
 * VersionInfoManager (null when there is none newer).
 */
public class VersionCheckEvent {
    public VersionCheckEvent() {
    }
}
