/*
 * Request sending the APK version number, tool key and package name.
 */
package com.alviren.data.request;

import com.alviren.data.base.XBaseRequest;

public class VersionRequest extends XBaseRequest {
    public int ApkVersion;
    public String ToolKey;
    public String PackageName;
}
