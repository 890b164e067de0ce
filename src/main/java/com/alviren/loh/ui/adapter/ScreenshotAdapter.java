/*
 * Shows game screenshots, one image per URL string, each loaded with the context given at
 * construction; taps do nothing.
 */
package com.alviren.loh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.cache.ImageLoader;

import com.alviren.common.adapter.QuickAdapter;
import com.ixridex.hw.R;

import java.util.List;

public class ScreenshotAdapter extends QuickAdapter<String> {

    /**
     * Used for every image load instead of the item view's own context.
     */
    private Context context;

    public ScreenshotAdapter(Context context, List<String> list) {
        super(list);
        this.context = context;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_game_detail_screenshot;
    }

    @Override
    public void convert(VH vh, String url, int position) {
        ImageLoader.loadUrl((ImageView) vh.getView(R.id.tv_game_detail_screenshot), context, url);
    }

    @Override
    public void onItemClick(View view, int position, String url) {

    }
}
