/*
 * Groups the nested InfoHolder, which wraps one AppInfo that getInfo returns as given.
 */
package com.alviren.loh.model2;

import com.alviren.data.bean.AppInfo;

public class InfoHolders {
    public static class InfoHolder{
        AppInfo info;
        public InfoHolder(AppInfo info) {
            this.info = info;
        }

        public AppInfo getInfo() {
            return info;
        }
    }
}
