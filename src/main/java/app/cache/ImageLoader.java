package app.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import b.d.a.d_2;
import b.d.a.u.h_2;
import b.d.a.u.l.e_2;
import b.d.a.u.m.f_2;

import com.bumptech.glide.load.o.j;

public class ImageLoader {

    /**
     * The resource id goes both to l and to w0 on a fresh h_2.
     */
    public static void loadResImage(ImageView iv, Context context, int id) {
        d_2.D(context)
                .l(id)
                .a(new h_2().w0(id))
                .i1(iv);
    }

    public static void loadDrawable(ImageView iv, Context context, int id, Drawable placeDrawable) {
        d_2.D(context)
                .g(placeDrawable)
                .a(new h_2().w0(id))
                .i1(iv);
    }

    public static void loadUrlResized(ImageView iv, Context context, int id, String url) {
        d_2.D(context)
                .q(url)
                .a(new h_2().w0(id))
                .i1(iv);
    }

    public static void loadUrl(ImageView iv, Context context, String url) {
        d_2.D(context).q(url).i1(iv);
    }

    public static void loadUrlWithPlaceholder(ImageView iv, Context context,
                                              int placeHolderId, String url) {
        d_2.D(context)
                .q(url)
                .G0(true)
                .r(j.b)
                .a(new h_2().w0(placeHolderId))
                .i1(iv);
    }

    public static void loadUrlNoCache(ImageView iv, Context context, String url) {
        d_2.D(context)
                .q(url)
                .G0(true)
                .r(j.b)
                .i1(iv);
    }

    /**
     * A null url returns without touching iv. The url is trimmed, and any exception thrown while
     * the request is built is printed and dropped, so the caller sees no failure.
     */
    public static void loadUrlWithListener(Context context, ImageView iv, String url, int defaultResId) {
        if (null == url)
            return;

        try {
            d_2.D(context).u().q(url.trim())
                    .J0(new ImageLoadListener(context)).w0(defaultResId)
                    .i1(iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadCompoundDrawable(Context context, final TextView textView,
                                            String url) {

        d_2.D(context).q(url).f1(new e_2<Drawable>() {
            @Override
            public void b(@NonNull Drawable drawable, @Nullable f_2<? super Drawable> transition) {
                // TextView.setCompoundDrawables draws with the drawable's current bounds, so the
                // bounds are set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // The drawable takes the top slot, and the other three slots are set to null.
                textView.setCompoundDrawables(null, drawable, null, null);
            }

            @Override
            public void o(@Nullable Drawable placeholder) {

            }
        });
    }
}
