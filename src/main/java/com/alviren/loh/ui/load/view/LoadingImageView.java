/*
 * An AppCompat image view for a loading indicator. Only the constructor taking attributes, the one
 * layout inflation calls, loads the loading drawable into it through the image loader. The other
 * two constructors leave it with no image. The attach and detach overrides add nothing to the
 * superclass behaviour.
 */
package com.alviren.loh.ui.load.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.cache.ImageLoader;

import com.alviren.yl.R;

public class LoadingImageView extends AppCompatImageView {

    private android.graphics.drawable.AnimationDrawable animation;

    public LoadingImageView(Context context) {
        super(context);
    }

    public LoadingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ImageLoader.loadResImage(this,getContext(), R.drawable.img_login_loading);
    }

    public LoadingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
