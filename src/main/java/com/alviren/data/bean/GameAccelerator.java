/*
 * Groups a box title with a list of accelerator entries, each holding ID, package, version, icon,
 * titles, download URL and description as strings.
 */
package com.alviren.data.bean;

import java.util.List;

public class GameAccelerator {
    public String GameAcceleratorBoxTitle;
    public List<GameAcceleratorInfo> GameAcceleratorList;

    /**
     * A final inner class that is not static, so each instance needs an enclosing GameAccelerator
     * to be created.
     */
    public final class GameAcceleratorInfo {
        public String GameAcceleratorID;
        public String GameAcceleratorPackageName;
        public String GameAcceleratorPackageVersion;
        public String GameAcceleratorIconUrl;
        public String GameAcceleratorBriefTitle;
        public String GameAcceleratorLongTitle;
        public String GameAcceleratorDownUrl;
        public String GameAcceleratorDesc;
    }

}
