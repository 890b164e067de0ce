/*
 * Static entry points that build a one-shot Unzipper and run it on the calling thread; unzip
 * passes null prefixes, so entry names stay unchanged.
 */
package com.alviren.loh.unzip;

public class UnzipUtils {
    public static void unzip(String zipPath, String targetDir, UnzipListener listener) {
        unzipWithPrefix(zipPath, targetDir, null, null, listener);
    }

    public static void unzipWithPrefix(String zipPath, String targetDir, String oldPrefix, String newPrefix, UnzipListener listener) {
        Unzipper unzipper = new Unzipper(zipPath, targetDir, oldPrefix, newPrefix, listener);
        unzipper.unzip();
    }
}
