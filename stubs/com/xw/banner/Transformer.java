// Stand-in for the com.xw.banner carousel's Transformer: page animations.
package com.xw.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class Transformer {

    /** Pages slide in plainly. */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    private Transformer() {
    }

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        }
    }
}
