// Stand-in for the virtual-space engine's (VirtualApp) StubManifest: isHostPackageName(packageName), true for the
// app that hosts the virtual space (it cannot be installed into itself).
package com.lody.virtual.client.stub;

import com.lody.virtual.client.core.VirtualCore;

public class StubManifest {

    private StubManifest() {
    }

    public static boolean isHostPackageName(String packageName) {
        return packageName != null && packageName.equals(VirtualCore.get().getContext().getPackageName());
    }
}
