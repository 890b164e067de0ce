/*
 * Hashes a package's signing certificates with SHA-1 and returns lowercase hex, caching each
 * result by package name in a process-wide singleton. getAppData is synchronized, so the cache map
 * needs no other locking. Unreadable packages and empty signature arrays return null and are not
 * cached, so the next call tries again.
 */
package com.alviren.loh.va.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.alviren.loh.App;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The signing data of a package: the SHA-1 of its signing certificates as hex, kept per package
 * once read. Null when the package or its signatures cannot be read.
 */
public class AppSignatureProvider {

    /**
     * volatile, so the double-checked getInstance never hands out a partly built instance.
     */
    private static volatile AppSignatureProvider instance;

    private final Map<String, String> cache = new HashMap<>();

    public static AppSignatureProvider getInstance() {
        if (instance == null) {
            synchronized (AppSignatureProvider.class) {
                if (instance == null) {
                    instance = new AppSignatureProvider();
                }
            }
        }
        return instance;
    }

    public synchronized String getAppData(String packageName) {
        if (packageName == null) {
            return null;
        }
        // Only non-null digests are stored, so a cache hit always returns a digest.
        if (cache.containsKey(packageName)) {
            return cache.get(packageName);
        }
        String data = null;
        try {
            PackageInfo info = App.getInstance().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            data = digest(info.signatures);
        } catch (Exception e) {
            // not on the phone: nothing to read
        }
        if (data != null) {
            cache.put(packageName, data);
        }
        return data;
    }

    private static String digest(Signature[] signatures) throws Exception {
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        for (Signature signature : signatures) {
            // All certificates feed one digest in array order, so a package with several signers
            // yields a single string.
            md.update(signature.toByteArray());
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // %02x pads each byte to two hex digits, so the 20-byte SHA-1 digest gives 40
            // characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
