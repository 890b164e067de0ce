/*
 * An image view that shows an animation-list drawable and plays it only while the view is attached
 * to a window. The constructor taking attributes sets the drawable. Attach and detach each post a
 * task to a Handler on the calling thread's looper, so start and stop run after the current
 * callback returns, once the drawable is in place.
 */
package com.alviren.loh.ui.load.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.alviren.yl.R;

public class VALoadingImageView extends AppCompatImageView {

    private android.graphics.drawable.AnimationDrawable animation;

    public VALoadingImageView(Context context) {
        super(context);
    }

    public VALoadingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setImageResource(R.drawable.ani_start_game_loading);

    }

    public VALoadingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting defers the start to a later pass of the loop. The drawable is cached in the
        // field so the detach task can stop that same instance.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (getDrawable() instanceof android.graphics.drawable.AnimationDrawable) {
                    animation = (android.graphics.drawable.AnimationDrawable) getDrawable();
                    if (animation != null) {
                        animation.start();
                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Null when the view was never attached or its drawable was not an animation.
                if (animation != null) {
                    animation.stop();
                }
                clearAnimation();
            }
        });
    }
}
