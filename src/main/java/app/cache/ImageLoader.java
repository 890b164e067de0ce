/*
 * Static helpers that hand image loads to Glide, bound to the given Context, with an ImageView or
 * a TextView's top compound drawable as the target. Every URL goes through NetClient.rewrite
 * before Glide sees it. A resource id serves either as the image or as the placeholder shown until
 * the load finishes. The variants differ only in the placeholder, in turning off memory and disk
 * caching, or in attaching an ImageLoadListener.
 */
package app.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import lib.net.http.NetClient;

public class ImageLoader {

    /**
     * The resource id goes both to load and to placeholder on a fresh RequestOptions.
     */
    public static void loadResImage(ImageView iv, Context context, int id) {
        Glide.with(context)
                .load(id)
                .apply(new RequestOptions().placeholder(id))
                .into(iv);
    }

    /**
     * Only placeDrawable is loaded; the id serves solely as the placeholder shown while it is
     * applied.
     */
    public static void loadDrawable(ImageView iv, Context context, int id, Drawable placeDrawable) {
        Glide.with(context)
                .load(placeDrawable)
                .apply(new RequestOptions().placeholder(id))
                .into(iv);
    }

    public static void loadUrlWithPlaceholder(ImageView iv, Context context, int id, String url) {
        Glide.with(context)
                .load(NetClient.rewrite(url))
                .apply(new RequestOptions().placeholder(id))
                .into(iv);
    }

    public static void loadUrl(ImageView iv, Context context, String url) {
        Glide.with(context).load(NetClient.rewrite(url)).into(iv);
    }

    /**
     * Skipping the memory cache and using DiskCacheStrategy.NONE makes every call fetch the URL
     * again, so a changed image at the same address is shown.
     */
    public static void loadUrlNoCacheWithPlaceholder(ImageView iv, Context context,
                                                     int placeHolderId, String url) {
        Glide.with(context)
                .load(NetClient.rewrite(url))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(new RequestOptions().placeholder(placeHolderId))
                .into(iv);
    }

    public static void loadUrlNoCache(ImageView iv, Context context, String url) {
        Glide.with(context)
                .load(NetClient.rewrite(url))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(iv);
    }

    public static void loadUrlWithListener(Context context, ImageView iv, String url, int defaultResId) {
        // A null URL loads nothing and leaves the view as it is; otherwise the URL is trimmed
        // before it is rewritten.
        if (null == url)
            return;

        // The catch covers only exceptions thrown while the request is built and started; load
        // failures arrive later through the listener.
        try {
            Glide.with(context).asDrawable().load(NetClient.rewrite(url.trim()))
                    .listener(new ImageLoadListener<Drawable>(context)).placeholder(defaultResId)
                    .into(iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadCompoundDrawable(Context context, final TextView textView,
                                            String url) {

        Glide.with(context).load(NetClient.rewrite(url)).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
                // minimum width and height first. The image goes in the top slot and the other
                // three slots are cleared.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
            }

            // Left empty, so when Glide clears the target, the drawable already set on the
            // TextView stays in place.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}
