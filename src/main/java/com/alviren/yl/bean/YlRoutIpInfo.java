/*
 * Holds a raw ip_list string array and, in YlIpInfo, one address with its prefix length.
 */
package com.alviren.yl.bean;

/**
 * 路由 ip 列表
 */
public class YlRoutIpInfo {

    public String[] ip_list;

    public static class YlIpInfo {
        public String ip;
        /**
         * Passed with ip to VpnService.Builder.addRoute in YlVpnService, so 24 routes a /24 block.
         */
        public int preLength;

        @Override
        public String toString() {
            return "YlIpInfo{" +
                    "ip='" + ip + '\'' +
                    ", preLength=" + preLength +
                    '}';
        }
    }
}
