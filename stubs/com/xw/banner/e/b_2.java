// Stand-in for the com.xw.banner carousel's OnBannerListener (shrunk name e.b_2).
package com.xw.banner.e;

public interface b_2 {
    /** OnBannerClick: position is the index in the list given to Banner.z */
    void a(int position);
}
