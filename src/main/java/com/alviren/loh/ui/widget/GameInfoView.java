/*
 * A single row of menu buttons backed by a RecyclerView. Each constructor inflates
 * widget_gameinfoview and attaches a GameInfoViewAdapter, but nothing is laid out until setData
 * installs a layout manager. A null or empty list hides the whole view instead.
 */
package com.alviren.loh.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.alviren.data.bean.MenuInfo;
import com.alviren.loh.ui.widget.adapter.GameInfoViewAdapter;
import android.support.v7.widget.DividerItemDecoration;
import com.ixridex.hw.R;

import java.util.List;
import java.util.Objects;

/**
 * 游戏详情  图片 游戏报道 视频 等的按钮组
 */
public class GameInfoView extends LinearLayout {

    private RecyclerView recyclerView;
    private GameInfoViewAdapter adapter;

    public GameInfoView(Context context) {
        super(context);
        initView();
    }

    public GameInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GameInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_gameinfoview, this);
        recyclerView = findViewById(R.id.rc_view_gameinfoview);
        adapter = new GameInfoViewAdapter(getContext());
        // Zero change duration makes item changes redraw without a cross-fade. requireNonNull
        // throws NullPointerException if the RecyclerView has no item animator.
        Objects.requireNonNull(recyclerView.getItemAnimator()).setChangeDuration(0);
        recyclerView.setAdapter(adapter);
    }

    public void setData(List<MenuInfo> info) {
        // size is 0 for a null or empty list, so the else branch always gets at least one item.
        int size = info == null || info.size() == 0 ? 0 : info.size();
        if (size == 0) {
            setVisibility(GONE);
        } else {
            // A new manager is built on every call, with the span count equal to the item count.
            // Five items give five columns in one row, and the guard above keeps the span count
            // from being 0.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), size);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter.setMenuItems(info);
            setVisibility(VISIBLE);
            // Only the first call adds the decoration to the RecyclerView.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            }
        }
    }
}
