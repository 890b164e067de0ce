// Stand-in for the com.xw.banner carousel's Transformer (shrunk name c_2): page animations.
package com.xw.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class c_2 {

    /** Transformer.Default: pages slide in plainly */
    public static final Class<? extends ViewPager.PageTransformer> a = Default.class;

    private c_2() {
    }

    public static class Default implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        }
    }
}
