/*
 * Builds the top header of a person or home screen: a clickable icon and a search bar area,
 * inflated from view_person_head. All three constructors funnel into the three-argument one. It
 * runs initViews before setupListeners because the listeners are attached to the views found
 * there. Clicking the icon routes by login state, and clicking the search area opens the search
 * page. Callers update the icon's look through setDownLoad.
 */
package com.alviren.loh.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.store.UserSession;

import com.alviren.data.bean.AppInfo;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

import java.util.List;

public class PersonHeadView extends LinearLayout {
    private ImageView icon;
    private LinearLayout topDownLayout;

    public PersonHeadView(Context context) {
        this(context, null);
    }

    public PersonHeadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initData();
        setupListeners();
    }

    private void initData() {

    }

    private void setupListeners() {
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read at click time, not at construction, so logging in after the
                // view is built still sends the next click to app management.
                if (!UserSession.getInstance().isLoggedIn()){
                    PageNavigator.openLogin(getContext());
                }else{
                    // The second argument is passed as 0 to the app management page.
                    PageNavigator.openAppManagement(getContext(), 0);
                }
            }
        });

        topDownLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openSearch(getContext());
            }
        });
    }

    private void initViews() {
        // attachToRoot is true, so the inflated layout becomes a child of this LinearLayout, and
        // findViewById below searches inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_person_head, this, true);
        icon = findViewById(R.id.iv_icon_sp);
        topDownLayout = findViewById(R.id.layout_index_top_down);
    }

    /**
     * A null or empty list shows the plain icon, and any item shows the red variant. These
     * drawables come from com.alviren.yl.R, not from the layout's R class.
     */
    public void setDownLoad(List<AppInfo> items) {
        if (items==null || items.size()<=0){
            icon.setBackgroundResource(com.alviren.yl.R.drawable.ic_index_person_down);
        }else{
            icon.setBackgroundResource(com.alviren.yl.R.drawable.ic_index_person_down_red);
        }
    }
}
