// Stand-in for the virtual-space engine's (VirtualApp) extension-package helper VExtPackageAccessor:
// hasExtPackageBootPermission(), whether the host may boot the extension (other-ABI) package. This stand-in has no
// extension package (VirtualCore.isExtPackageInstalled() is false), so there is nothing it may boot.
package com.lody.virtual.server.extension;

import com.lody.virtual.client.core.VirtualCore;

public class VExtPackageAccessor {

    private VExtPackageAccessor() {
    }

    public static boolean hasExtPackageBootPermission() {
        return VirtualCore.get().isExtPackageInstalled();
    }
}
