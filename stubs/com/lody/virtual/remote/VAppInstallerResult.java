// Stand-in for the virtual-space engine's (VirtualApp) install result, com.lody.virtual.remote.VAppInstallerResult:
// status is 0 when the install succeeded.
package com.lody.virtual.remote;

public class VAppInstallerResult {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_BAD_URI = 1;
    public static final int STATUS_NO_PACKAGE_NAME = 2;
    public static final int STATUS_ALREADY_INSTALLED = 3;
    public static final int STATUS_COPY_FAILED = 4;
    public static final int STATUS_HOST_PACKAGE = 5;

    /** Status: 0 success, otherwise one of the STATUS_ codes above. */
    public int status;

    public VAppInstallerResult(int status) {
        this.status = status;
    }
}
