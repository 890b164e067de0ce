package com.alviren.data.bean;

/**
 * Reply of the version check; Apk is null when there is no newer version.
 */
public class VersionDataInfo {
    public VersionInfo Apk;
}
