/*
 * Runs a game search screen that switches among three states: the history and hot-games scroll
 * area, the result list, and the no-data text. A search starts from the keyboard search action,
 * the Enter key, the confirm button or a tap on a history entry. Each search goes to the view
 * model, and its game-list live data drives the observer that picks the result or no-data state.
 * Clearing the query by cancel, close, back or manual deletion goes through afterTextChanged,
 * which restores the history state. Whether results or no-data are showing decides if close and
 * back leave the screen or only clear the query.
 */
package com.alviren.loh.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.store.HomePreInfoManager;

import com.alviren.data.bean.GameInfo;
import com.alviren.loh.load.helper.callback.LoadCallback;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.activity.model.SearchGameModel;
import com.alviren.loh.ui.adapter.LeadBoardAdapter;
import com.alviren.loh.ui.adapter.search.SearchHistoryAdapter;
import com.alviren.loh.ui.adapter.search.HotGameAdapter;
import com.alviren.loh.ui.view.SearchAdView;
import com.alviren.loh.util.KeyboardUtils;
import com.ixridex.hw.R;

import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, LoadCallback.OnReloadListener {

    private static String TAG = "searachavtivityLog";


    //搜索框
    private EditText mInput;
    //关闭
    private ImageView mClose;
    //搜索
    private TextView mConfirm;
    //取消
    private TextView mCancel;

    //推荐游戏
    private RecyclerView mHotList;
    //搜索结果
    private RecyclerView mResultList;
    //搜索历史
    private NestedScrollView mScrollView;

    private TextView mSearchNodata;

    private SearchAdView searchAdView;

    //模型
    private SearchGameModel searchGameModel;

    private LeadBoardAdapter leadBoardAdapter;

    private HotGameAdapter hotGameAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mInput = findViewById(R.id.lol_search_editext);
        mCancel = findViewById(R.id.lol_search_cancel);
        mConfirm = findViewById(R.id.lol_search_confirm);
        mClose = findViewById(R.id.lol_search_close);
        mScrollView = findViewById(R.id.lol_search_scroll);
        mSearchNodata = findViewById(R.id.lol_search_nodata);
        mResultList = findViewById(R.id.lol_search_result);
        mHotList = findViewById(R.id.lol_srarch_hot);
        searchAdView = findViewById(R.id.lol_search_adview);
        // One scroll listener is shared by the hot list and the ad view, so scrolling either one
        // hides the keyboard.
        mHotList.addOnScrollListener(scrollListener);
        searchAdView.addAdScrollListener(scrollListener);
        // The keyboard opens as soon as the screen is built, so the user can type straight away.
        KeyboardUtils.showSoftInput(mInput);
        hotGameAdapter = new HotGameAdapter();
        // Hot games are laid out in two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mHotList.setLayoutManager(gridLayoutManager);
        mHotList.setAdapter(hotGameAdapter);
        mResultList.setLayoutManager(new LinearLayoutManager(this));
        leadBoardAdapter = new LeadBoardAdapter(1);
        mResultList.setAdapter(leadBoardAdapter);
    }

    @Override
    protected void initData() {
        // The null check lets a repeated initData reuse the model instead of fetching it again.
        if (searchGameModel == null) {
            searchGameModel = ViewModelProviders.of(this).get(SearchGameModel.class);
        }
        // The observer is bound to this activity's lifecycle, so results only reach the views
        // while the screen is active.
        searchGameModel.getGameListLiveData().observe(this, searchbserver);
        List<GameInfo> gameInfos = HomePreInfoManager.INSTANCE.getGameInfoWithType(5);
        // When the manager has no hot games, either null or an empty list, the hot section is
        // hidden rather than left empty.
        if (gameInfos != null && gameInfos.size() > 0) {
            hotGameAdapter.setData(gameInfos);
        } else {
            searchAdView.setHotGameHidden(true);
        }
        // Listeners are attached only after the model exists, because search calls it straight
        // away.
        setListener();
    }

    @Override
    protected int initLayout() {
        return R.layout.avtivity_search_game;
    }

    private void search(String input) {
        // The query is always read from the input field, so callers must put the text there first,
        // as the history listener does. An empty field does nothing.
        if (!TextUtils.isEmpty(mInput.getText().toString())) {
            // Moves the cursor to the end, which matters when the text was set in code from a
            // history entry.
            mInput.setSelection(mInput.getText().length());
            searchGameModel.searchGames(mInput.getText().toString());
            // History is refreshed only after a real search was sent.
            searchAdView.refreshHistory();
        }
    }

    private void setListener() {
        mInput.addTextChangedListener(this);
        mInput.setOnEditorActionListener(this::onEditorAction);
        mConfirm.setOnClickListener(this::onClick);
        mClose.setOnClickListener(this::onClick);
        mCancel.setOnClickListener(this::onClick);
        // Touching the history area hides the keyboard. Returning false leaves the touch
        // unconsumed, so scrolling still works.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideSoftInput(SearchActivity.this, mInput);
                return false;
            }
        });
        searchAdView.setHistoryListener(new SearchHistoryAdapter.HistoryClickListener() {
            @Override
            public void onHistoryClick(String input) {
                // Setting non-blank text fires afterTextChanged without resetting the screen, and
                // search then reads this text from the field.
                mInput.setText(input);
                search(input);
            }
        });
    }

    /**
     * Both branches hide the keyboard and the history area. A null or empty list shows the no-data
     * text, and any other list fills the result adapter.
     */
    private Observer<List<GameInfo>> searchbserver = new Observer<List<GameInfo>>() {
        @Override
        public void onChanged(@Nullable List<GameInfo> gameInfos) {
            if (gameInfos != null && gameInfos.size() > 0) {
                KeyboardUtils.hideSoftInput(SearchActivity.this, mInput);
                mSearchNodata.setVisibility(View.GONE);
                mScrollView.setVisibility(View.GONE);
                leadBoardAdapter.setData(gameInfos);
                mResultList.setVisibility(View.VISIBLE);
            } else {
                KeyboardUtils.hideSoftInput(SearchActivity.this, mInput);
                mScrollView.setVisibility(View.GONE);
                mResultList.setVisibility(View.GONE);
                mSearchNodata.setVisibility(View.VISIBLE);
            }
            // After any outcome, cancel replaces confirm, so the next tap clears the query instead
            // of searching again.
            mCancel.setVisibility(View.VISIBLE);
            mConfirm.setVisibility(View.GONE);
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A physical Enter key sends a down and then an up event. Only the down event searches,
        // and the up event returns false so it is not consumed. A null event, which some editor
        // actions send, passes through.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Any down event or editor action that reaches here is consumed, even when it is not a
        // search.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            search(mInput.getText().toString());
        }
        return true;
    }


    //取消，搜索，返回键重置按钮
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mConfirm.getId()) {
            search(mInput.getText().toString());
        } else if (id == mCancel.getId()) {
            // Clearing the text fires afterTextChanged, which brings back the history state and
            // the confirm button.
            mInput.setText("");
        } else if (id == mClose.getId()) {
            // In the history state, with neither results nor no-data visible, close leaves the
            // screen. Otherwise it only clears the query.
            if (mSearchNodata.getVisibility() != View.VISIBLE && mResultList.getVisibility() != View.VISIBLE) {
                this.finish();
            } else {
                mInput.setText("");
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so whitespace-only counts as empty. Non-empty edits leave the
        // current results on screen until a new search runs.
        if (s.toString().trim().equals("")) {
            mResultList.setVisibility(View.GONE);
            mSearchNodata.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            mConfirm.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the close button: it leaves from the history state and
        // otherwise clears the query.
        if (mSearchNodata.getVisibility() != View.VISIBLE && mResultList.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else {
            mInput.setText("");
        }
    }


    @Override
    public void onReload(View v) {

    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Dragging and settling both hide the keyboard. The idle state does not.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {//列表不处于空闲状态
                KeyboardUtils.hideSoftInput(SearchActivity.this, mInput);
            }
        }
    };

}
