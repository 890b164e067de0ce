// Stand-in for the virtual-space engine's (VirtualApp) install parameters, com.lody.virtual.remote.VAppInstallerParams:
// the install flags and mode given to VirtualCore.N (installPackage).
package com.lody.virtual.remote;

public class VAppInstallerParams {

    /** Replace an install that is already there (the callers pass it when the package is installed). */
    public static final int FLAG_REPLACE_EXISTING = 2;

    public final int installFlags;

    public VAppInstallerParams() {
        this(0, 1);
    }

    /** mode: 1 full install, the only one the stand-in engine knows */
    public VAppInstallerParams(int installFlags, int mode) {
        this.installFlags = installFlags;
    }
}
