// Stand-in for the virtual-space engine's (VirtualApp) install parameters, com.lody.virtual.remote.VAppInstallerParams:
// the install flags and mode given to VirtualCore.installPackage.
package com.lody.virtual.remote;

public class VAppInstallerParams {

    /** Replace an install that is already there (the callers pass it when the package is installed). */
    public static final int FLAG_INSTALL_OVERRIDE_NO_CHECK = 2;

    /** The only install mode the stand-in engine knows. */
    public static final int MODE_FULL_INSTALL = 1;

    public final int installFlags;

    public VAppInstallerParams() {
        this(0, MODE_FULL_INSTALL);
    }

    /** mode: MODE_FULL_INSTALL */
    public VAppInstallerParams(int installFlags, int mode) {
        this.installFlags = installFlags;
    }
}
