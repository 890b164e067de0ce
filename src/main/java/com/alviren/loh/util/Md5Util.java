/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters, or null for
 * null input or when the digest fails.
 */
package com.alviren.loh.util;

import java.security.MessageDigest;

public class Md5Util {

    public static final String md5(final String s) {
        if (s == null) {
            return null;
        }
        final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            // getBytes() uses the platform default charset, so digests of non-ASCII text depend on
            // it.
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] digest = mdTemp.digest();
            int j = digest.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte bytes = digest[i];
                // The byte is promoted to int with sign extension, and the mask keeps the 4 bits:
                // for byte 0xAB (-85), this yields 'a' and the next line 'b'.
                str[k++] = hexDigits[bytes >>> 4 & 0xf];
                str[k++] = hexDigits[bytes & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
