// Stand-in for the virtual-space engine's (VirtualApp) extension-package helper, com.lody.virtual.server.extension.a_2
// (shrunk names): k() whether the host may boot the extension (other-ABI) package. This stand-in has no extension
// package (VirtualCore.W() is false), so there is nothing it may boot.
package com.lody.virtual.server.extension;

import com.lody.virtual.client.f.g_2;

public class a_2 {

    private a_2() {
    }

    public static boolean k() {
        return g_2.h().W();
    }
}
