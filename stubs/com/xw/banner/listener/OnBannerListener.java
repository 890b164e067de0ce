// Stand-in for the com.xw.banner carousel's OnBannerListener.
package com.xw.banner.listener;

public interface OnBannerListener {
    /** position is the index in the list given to Banner.setImages */
    void OnBannerClick(int position);
}
