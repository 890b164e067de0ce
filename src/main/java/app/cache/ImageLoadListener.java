package app.cache;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Logs image loads that fail. Both methods return false, so Glide still sets the resource or
 * the error image itself.
 */
public class ImageLoadListener<R> implements RequestListener<R> {
    private final Context context;

    public ImageLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        Log.w("ImageLoadListener", "load failed: " + model + " in " + context.getPackageName()
                + (e == null ? "" : ": " + e.getMessage()));
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
