/*
 * Base class for the app's screens. onCreate runs a fixed template: initBeforeCreate, window and
 * orientation setup from the flags, setContentView with the subclass layout id, then initView and
 * initData. The activity stays registered in ActivityStack from create to destroy. The flags are
 * read once in onCreate, so subclasses must call the setters inside initBeforeCreate. There are
 * also a toast helper that reuses one shared Toast, keyboard helpers tied to the focused view, and
 * two click-listener bases, one of which drops clicks that come within a second of the last
 * accepted one.
 */
package com.alviren.loh.ui.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alviren.loh.ui.activity.ActivityStack;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Evaluated per instance, so each subclass logs under its own simple class name.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Static, so every activity shares one Toast; a new message replaces the text of the one on
     * screen instead of queueing another.
     */
    private static Toast toast;
    /**
     * Set to this activity in onCreate; showToast uses it, so it is null before onCreate runs.
     */
    public Context context;
    private boolean isShowTitle = true;
    private boolean isShowStatusBar = true;
    /**
     * Read once in onCreate: false requests landscape, true (the default) requests portrait.
     */
    private boolean isAllowScreenRoate = true;

    /**
     * Layout resource id that onCreate passes to setContentView before initView, so the views
     * exist when initView looks them up.
     */
    protected abstract int initLayout();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Runs before super.onCreate, the point at which setShowTitle or setAllowScreenRoate can still
     * take effect.
     */
    public void initBeforeCreate(@Nullable Bundle savedInstanceState) {


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        context=this;
        // Added here and removed in onDestroy, so ActivityStack holds the activity from creation
        // until destruction.
        ActivityStack.add(this);
        if (!isShowTitle) {
            // Window features must be requested before setContentView, which is why this comes
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(initLayout());
        if (!isAllowScreenRoate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Views are looked up before data loading starts, so data callbacks can use them.
        initView();
        initData();
    }
    /**
     * 显示toast
     */
    @SuppressLint("ShowToast")
    public void showToast(final String msg) {
        try {
            // The first call creates the shared Toast; later calls only swap its text.
            if (toast == null) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            // show is posted to the UI thread so the method can be called from worker threads.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback for a thread with no Looper: the toast is made and shown on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Takes effect only if called before onCreate reads the flag, for example from
     * initBeforeCreate.
     */
    public void setAllowScreenRoate(boolean isAllow) {
        isAllowScreenRoate = isAllow;
    }
    public void setShowTitle(boolean isShow) {
        isShowTitle = isShow;
    }

    public void setShowStatusBar(boolean isShow) {
        isShowStatusBar = isShow;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }
    /**
     * 隐藏键盘
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && imm != null) {
            imm.showSoftInput(getCurrentFocus(), 0);
        }
    }
    /**
     * 自定义的点击事件监听器,防抖动抽象类
     */
    public abstract class DebouncedClickListener implements View.OnClickListener {

        private static final int MIN_CLICK_INTERVAL = 1000;   //两次点击间隔不能少于1000ms

        /**
         * Starts at 0, so the first click passes.
         */
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();

            // Measured from the last accepted click, not the last tap. For example, taps at t,
            // t+400 and t+1000 ms fire at t and t+1000, and the middle one is dropped.
            if (currentTime - lastClickTime >= MIN_CLICK_INTERVAL) {
                lastClickTime = currentTime;
                onDebouncedClick(v);
            }
        }

        /**
         * 在防抖动过后的点击事件
         *
         * @param v 控件View
         */
        public abstract void onDebouncedClick(View v);
    }

    /**
     * 自定义的点击事件监听器抽象类
     */
    public abstract class SimpleClickListener implements View.OnClickListener {
        public abstract void onViewClick(View view);

        @Override
        public void onClick(View v) {
            // Forwards every click with no filtering.
            onViewClick(v);
        }
    }
}
