// Stand-in for the com.xw.banner carousel's ImageLoaderInterface: makes one slide's view and loads an
// image into it.
package com.xw.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface {
    void displayImage(Context context, Object path, View imageView);

    View createImageView(Context context);
}
