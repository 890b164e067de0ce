package com.alviren.loh.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.alviren.data.bean.BottomNavInfo;

import app.cache.ImageLoader;

/**
 * Bottom-tab icon: shows the nav entry's selected icon while its tab is selected and the normal
 * icon otherwise (TabLayout passes the selection down to the tab's custom view).
 */
public class TabImageView extends AppCompatImageView {
    private BottomNavInfo bottomNavInfo;

    public TabImageView(Context context) {
        super(context);
    }

    public TabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBottomNavInfo(BottomNavInfo bottomNavInfo) {
        this.bottomNavInfo = bottomNavInfo;
        loadIcon();
    }

    @Override
    public void setSelected(boolean selected) {
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed) {
            loadIcon();
        }
    }

    private void loadIcon() {
        if (bottomNavInfo == null) {
            return;
        }
        String url = isSelected() ? bottomNavInfo.getSelectBottomsNavigationBarIconUrl()
                : bottomNavInfo.getBottomsNavigationBarIconUrl();
        ImageLoader.loadUrl(this, getContext(), url);
    }
}
