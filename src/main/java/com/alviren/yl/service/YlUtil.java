/*
 * Static helpers that count set bits and fetch a free local port.
 */
package com.alviren.yl.service;

import java.io.IOException;

public class YlUtil {
    public static int bitCount(int i) {
        // Sums bits in groups of 2, 4 and 8: for 11 (1011), the pair counts are 1 and 2, and the
        // total is 3.
        i = i - ((i >>> 1) & 0x55555555);
        i = (i & 0x33333333) + ((i >>> 2) & 0x33333333);
        i = (i + (i >>> 4)) & 0x0f0f0f0f;
        i = i + (i >>> 8);
        i = i + (i >>> 16);
        return i & 0x3f;
    }

    /**
     * 获取一个空闲端口，返回0 就是失败了
     */
    public static int getCustomPort() {
        try {
            // A fresh instance is still open, so this returns its port; 0 means the bind threw.
            return SysFreePort.custom().getPortAndFree();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
