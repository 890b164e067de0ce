/*
 * Holds a shared buffer size and a URL cleanup step.
 */
package com.beltato.download.util;

public class DownloadUtil {
    public static final int bufferSize = 8192;

    /**
     * Trimmed, with spaces encoded.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        // Only spaces are escaped, so " a b " becomes "a%20b". Every other character stays as it
        // is.
        return url.trim().replace(" ", "%20");
    }
}
