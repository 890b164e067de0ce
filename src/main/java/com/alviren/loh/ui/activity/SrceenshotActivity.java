/*
 * Shows a single image. start puts the URL under the "url" extra, initData reads it and passes it
 * to ImageLoader, and the back button finishes the screen.
 */
package com.alviren.loh.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.cache.ImageLoader;

import com.alviren.loh.ui.activity.base.BaseActivity;
import com.ixridex.hw.R;

public class SrceenshotActivity extends BaseActivity {

    private ImageView photoView;

    private ImageView backButton;

    @Override
    protected void initView() {
        photoView = findViewById(R.id.iv_photo);
        backButton = findViewById(R.id.iv_game_back);
    }

    @Override
    protected void initData() {
        // The extra is only set when the screen is opened through start.
        String url = getIntent().getStringExtra("url");
        ImageLoader.loadUrl(photoView, this, url);
        // The back listener is attached here, after the image load has been started.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_screenshot;
    }

    /**
     * Callers should open the screen through this method so the extra key matches the one initData
     * reads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context,SrceenshotActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }


}
