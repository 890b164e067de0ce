/*
 * A vertical list of news items backed by HomeTopicAdapter. The constructor inflates the layout
 * and attaches the adapter. setData either fills the adapter and shows the view, or hides the
 * whole view when there is nothing to list.
 */
package com.alviren.loh.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alviren.data.bean.NewsInfo;
import com.alviren.loh.ui.adapter.HomeTopicAdapter;
import com.ixridex.hw.R;

import java.util.List;

public class HomeTopicView extends LinearLayout {

    private RecyclerView recyclerView;

    private HomeTopicAdapter topicAdapter;

    private TextView titleView;

    public HomeTopicView(Context context) {
        this(context, null);
    }

    public HomeTopicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTopicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initListeners();

        initData();
    }

    private void initListeners() {
    }

    private void initData() {
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lol_home_view_bottom, this, true);
        recyclerView = findViewById(R.id.rc_view_home);

        // The default LinearLayoutManager orientation is vertical.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(manager);

        // One adapter per view. setData reuses it, so replacing the list never rebuilds the
        // RecyclerView.
        topicAdapter = new HomeTopicAdapter();

        recyclerView.setAdapter(topicAdapter);
    }

    public void setData(List<NewsInfo> relateLists) {
        // Null or empty hides the whole view. A later non-empty call fills the adapter and shows
        // the view again.
        if (relateLists != null && relateLists.size() > 0) {
            topicAdapter.setNewsList(relateLists);
            setVisibility(View.VISIBLE);
        }else{//隐藏Topic
            setVisibility(View.GONE);
        }
    }
}
