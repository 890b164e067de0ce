/*
 * Lists games in a vertical RecyclerView with an optional header image and a footer. initView
 * builds the list, its LeadBoardAdapter and the WrapAdapter that adds the footer; initData then
 * reads the intent extras, picks the title and the game list from HomePreInfoManager, and fills
 * the adapter, so it relies on initView having run first.
 */
package com.alviren.loh.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoader;

import app.store.HomePreInfoManager;

import com.alviren.data.bean.GameInfo;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.adapter.LeadBoardAdapter;
import com.alviren.loh.ui.adapter.WrapAdapter;
import com.alviren.loh.ui.widget.FootView;
import com.alviren.loh.util.PageNavigator;
import com.alviren.yl.R;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AllGameActivity extends BaseActivity {

    private ImageView closeButton,imageView;
    private TextView titleView;

    private LeadBoardAdapter adapter;
    /**
     * Wraps adapter to append the footer view; the RecyclerView is attached to this wrapper, so
     * change notices go through it.
     */
    private WrapAdapter<LeadBoardAdapter> wrapAdapter;

    private void setListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Type 1 selects the new-games title and the full new-game list; any other value,
        // including the default 0 when the extra is absent, selects the newest-and-updated title
        // and the games for the passed ID list.
        int allgametype = getIntent().getIntExtra(PageNavigator.KEY_ALL_GAME_TYPE, 0);
        String allGameImage = getIntent().getStringExtra(PageNavigator.KEY_ALL_GAME_IMAGE);
        List gameId = (List) getIntent().getSerializableExtra(PageNavigator.KEY_GAME_ID);
        titleView.setText(allgametype == 1 ? R.string.find_game_new : R.string.game_newest_and_update);
        // A null or empty image URL hides the header image instead of loading a placeholder.
        if (TextUtils.isEmpty(allGameImage)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadUrlWithPlaceholder(imageView, this, R.drawable.ic_common_pop_speed_default_img, allGameImage);
        }
        List<GameInfo> gameInfoList = new ArrayList<>();
        if (allgametype == 1) {
            gameInfoList = HomePreInfoManager.INSTANCE.getNewAllGameInfo();
        } else {
            gameInfoList = HomePreInfoManager.INSTANCE.getGameInfoWithGameIDs(gameId);
        }
        // A null list from the store skips setData, so the adapter is left without new data.
        if(gameInfoList!=null){
            adapter.setData(gameInfoList);
            wrapAdapter.notifyDataSetChanged();
        }
        setListener();

    }

    @Override
    protected int initLayout() {
        return com.ixridex.hw.R.layout.activity_all_game;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        closeButton = findViewById(com.ixridex.hw.R.id.lol_all_game_close);
        titleView = findViewById(com.ixridex.hw.R.id.lol_all_game_title);
        imageView = findViewById(com.ixridex.hw.R.id.lol_all_game_image);

        RecyclerView recyclerView=findViewById(com.ixridex.hw.R.id.lol_all_game_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Zero change duration turns off the cross-fade when an item changes; requireNonNull
        // throws at once if the view has no item animator.
        Objects.requireNonNull(recyclerView.getItemAnimator()).setChangeDuration(0);
        adapter=new LeadBoardAdapter(1);
        wrapAdapter=new WrapAdapter<>(adapter);
        FootView footView=new FootView(this,2);
        wrapAdapter.addFooterView(footView);
        recyclerView.setAdapter(wrapAdapter);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
