/*
 * Shows the details of one game, chosen by the package name passed in the launching intent. The
 * view fields are looked up and click and app-bar listeners are attached first. Then a
 * lifecycle-scoped GameDetailModel is observed and asked to load the game. Each non-null GameInfo
 * it publishes fills the header, text, tags, screenshots and images, and is kept for the click
 * handlers. Collapsing or expanding the app bar swaps the header icon set and shows or hides the
 * title text.
 */
package com.alviren.loh.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ImageLoader;
import app.data.remote.PositionReporter;
import app.store.UserSession;

import com.alviren.common.adapter.QuickAdapter;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.adapter.ScreenshotAdapter;
import com.alviren.loh.ui.adapter.TagAdapter;
import com.alviren.loh.ui.view.appbar.OffsetChangedListener;
import com.alviren.loh.ui.widget.GameInfoView;
import com.alviren.loh.ui.widget.stateview.CommonStateTextView;
import com.alviren.loh.model.GameDetailModel;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click listener, so onClick tells the back, download and notice views apart by
 * id.
 */
public class GameDetailActivity extends BaseActivity implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private ImageView backButton;
    private ImageView downButton;
    private ImageView shareButton;
    private TextView titleText;
    private TextView nameText;
    private TextView scoreText;
    private TextView noticeText;
    private LinearLayout noticeLayout;
    private TextView descriptionText;
    private TextView gameInfoText;
    private CommonStateTextView runButton;
    private ImageView headImage;
    private ImageView iconImage;
    private TextView speedText;
    private RecyclerView tagList;
    private RecyclerView screenshotList;
    private GameInfoView infoView;

    private GameDetailModel model;
    /**
     * Stays null until the model delivers its first non-null value; the notice click branch checks
     * for this before reading any link data.
     */
    private GameInfo gameInfo;


    /**
     * Needs initView to have assigned every view first, otherwise these calls fail on null fields.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        noticeText.setOnClickListener(this);
        // Only the fully expanded and fully collapsed states change the header; any other reported
        // state keeps whichever icon set was applied last.
        appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, AppBarState state) {
                Log.d("STATE", state.name());
                if (state == AppBarState.EXPANDED) {
                    updateHeaderState(true);
                } else if (state == AppBarState.COLLAPSED) {
                    updateHeaderState(false);
                }
            }
        });
        downButton.setOnClickListener(this);
    }

    /**
     * Runs again on every game info update, replacing the layout manager and adapter. The click
     * handler reads from the same list given to the adapter, so a clicked position maps straight
     * to its screenshot URL.
     */
    private void initScreenshots(final List<String> screenshots) {
        screenshotList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final ScreenshotAdapter adapter = new ScreenshotAdapter(this, screenshots);
        screenshotList.setAdapter(adapter);
        adapter.setOnItemClickListener(new QuickAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SrceenshotActivity.start(GameDetailActivity.this, screenshots.get(position));
            }
        });
    }

    /**
     * Splits a comma-separated tag string into one horizontal list item per tag. Null or empty
     * input returns before any adapter is set. String.split drops trailing empty parts but keeps
     * leading ones and spaces, so "RPG,Action," gives ["RPG", "Action"] while ",RPG, Action" gives
     * ["", "RPG", " Action"].
     */
    private void initTags(String gameTag) {

        List<String> tags = new ArrayList<>();
        if (TextUtils.isEmpty(gameTag)) {
            return;
        }
        String[] tagArr = gameTag.split(",");
        if (tagArr != null && tagArr.length > 0) {
            tags.addAll(Arrays.asList(tagArr));
        }
        tagList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        TagAdapter tagAdapter = new TagAdapter(tags);
        tagList.setAdapter(tagAdapter);
    }


    /**
     * The expanded icon set is used over the header image with the title hidden; the collapsed set
     * pairs with the title made visible.
     */
    private void updateHeaderState(boolean isExpand) {
        if (isExpand) {
            backButton.setImageResource(com.alviren.yl.R.drawable.ic_game_detail_return);
            downButton.setImageResource(com.alviren.yl.R.drawable.ic_game_detail_top_down);
            shareButton.setImageResource(com.alviren.yl.R.drawable.ic_game_detail_top_share);
            titleText.setVisibility(View.GONE);
        } else {
            backButton.setImageResource(com.alviren.yl.R.drawable.ic_return_icon);
            downButton.setImageResource(com.alviren.yl.R.drawable.ic_game_tool_detail_head_down);
            shareButton.setImageResource(com.alviren.yl.R.drawable.ic_game_tool_detail_head_share);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Scoped to this activity through ViewModelProviders, so the same model instance comes
        // back across configuration changes.
        model = ViewModelProviders.of(this).get(GameDetailModel.class);
        // Bound to this activity's lifecycle, so updates arrive on the main thread only while it
        // is active. Null values leave the screen unchanged.
        model.getGameInfo().observe(this, new Observer<GameInfo>() {
            @Override
            public void onChanged(@Nullable GameInfo gameInfo) {
                if (gameInfo != null) {
                    PositionReporter.reportGameFinish(gameInfo);
                    // Kept so the notice click can read the jump type and link of the latest
                    // loaded game.
                    GameDetailActivity.this.gameInfo = gameInfo;
                    runButton.setGameInfo(GameDetailActivity.this.gameInfo);
                    titleText.setText(gameInfo.GameName);
                    nameText.setText(gameInfo.GameName);

                    scoreText.setText(gameInfo.ShortDescription);
                    // The notice row is shown only when news text exists; otherwise it is removed
                    // from layout with GONE.
                    if (!TextUtils.isEmpty(gameInfo.GameNews)) {
                        noticeLayout.setVisibility(View.VISIBLE);
                        noticeText.setText(gameInfo.GameNews);
                    } else {
                        noticeLayout.setVisibility(View.GONE);
                    }
                    descriptionText.setText(gameInfo.GameDescription);
                    gameInfoText.setText(gameInfo.GameUpdateInfo);
                    initTags(gameInfo.GameTag);
                    initScreenshots(gameInfo.Screenshot);
                    // 加速状态
                    speedText.setVisibility(View.GONE);

                    // The header image and the icon load from two separate URLs of the same game.
                    ImageLoader.loadUrl(headImage, GameDetailActivity.this, gameInfo.GameTopFileUrl);
                    ImageLoader.loadUrl(iconImage, GameDetailActivity.this, gameInfo.GameIcon);
                    infoView.setData(gameInfo.Menu);
                }
            }
        });

        // The extra is read as is; when it is absent, null is passed on to the model.
        String packageName = getIntent().getStringExtra(PageNavigator.KEY_PACKAGE_NAME);
        // The observer is already registered at this point, so the loaded result reaches the views
        // set up above.
        model.loadGameInfo(packageName);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_game_detail;
    }

    @Override
    protected void initView() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        backButton = findViewById(R.id.iv_game_detiail_back);
        infoView = findViewById(R.id.iv_game_detail_info);
        downButton = findViewById(R.id.iv_game_detiail_down);
        shareButton = findViewById(R.id.iv_game_detiail_share);
        titleText = findViewById(R.id.tv_game_detail_text);
        nameText = findViewById(R.id.tv_game_detail_name);
        scoreText = findViewById(R.id.tv_game_detail_score_text);
        gameInfoText = findViewById(R.id.tv_game_detail_game_info);
        noticeText = findViewById(R.id.tv_game_detail_notice_text);
        noticeLayout = findViewById(R.id.ll_game_detail_notice_text);
        descriptionText = findViewById(R.id.tv_game_detail_tool_info);
        runButton = findViewById(R.id.tv_game_detail_run);
        headImage = findViewById(R.id.iv_game_detiail_head_image);
        iconImage = findViewById(R.id.iv_game_detiail_image);
        speedText = findViewById(R.id.tv_game_detail_speed);
        screenshotList = findViewById(R.id.recycle_game_detail_list);
        screenshotList.setNestedScrollingEnabled(false);
        tagList = findViewById(R.id.recycler_game_detail_tag);
        bindListeners();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_game_detiail_back:
                finish();
                break;
            case R.id.iv_game_detiail_down:
                // The download button needs a logged-in session. Without one it opens the login
                // screen and returns before app management is opened.
                if (!UserSession.getInstance().isLoggedIn()) {
                    PageNavigator.openLogin(this);
                    return;
                }
                PageNavigator.openAppManagement(this, 0);
                break;
            case R.id.tv_game_detail_notice_text:
                // Ignored until game info has loaded. A jump type of 1 opens the link in the
                // in-app web page, and any other value hands it to an external handler.
                if (gameInfo != null) {
                    int jumpType = gameInfo.GameNewsUrlJumpType;
                    String url = gameInfo.GameNewsUrl;
                    if (jumpType == 1) {
                        PageNavigator.openInnerWeb(this, url, "", 1);
                    } else {
                        PageNavigator.openExternalUrl(this, url);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
