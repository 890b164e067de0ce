// Stand-in for the virtual-space engine's (VirtualApp) StubManifest, com.lody.virtual.client.stub.c_2 (shrunk names):
// h(packageName) isHostPackageName, true for the app that hosts the virtual space (it cannot be installed into itself).
package com.lody.virtual.client.stub;

import com.lody.virtual.client.f.g_2;

public class c_2 {

    private c_2() {
    }

    public static boolean h(String packageName) {
        return packageName != null && packageName.equals(g_2.h().getContext().getPackageName());
    }
}
