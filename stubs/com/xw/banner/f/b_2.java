// Stand-in for the com.xw.banner carousel's ImageLoaderInterface (shrunk name f.b_2): makes one
// slide's view and loads an image into it.
package com.xw.banner.f;

import android.content.Context;
import android.view.View;

public interface b_2 {
    void displayImage(Context context, Object path, View imageView);

    View createImageView(Context context);
}
