/*
 * Base for the app's fragments: it caches its inflated root view, restores its hidden state after
 * recreation and calls subclass hooks in a fixed order. onCreate reapplies the saved hidden flag,
 * then calls initDataBeforeView. onViewCreated then calls initVireCreated, initView, initData and
 * setListener. setUserVisibleHint forwards visibility changes to performVisibleAction or
 * performInvisibleAction, but only once isCreated is set.
 */
package com.alviren.loh.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    /**
     * True between onCreate and onDestroy; setUserVisibleHint skips the visibility hooks while it
     * is false, since the hint can arrive before creation.
     */
    protected boolean isCreated = false;
    protected Activity mActivity;
    protected View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host context to be an Activity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null only on recreation; the flag stored by
        // onSaveInstanceState is reapplied with a hide or show transaction, so visibility matches
        // the state before recreation.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            System.out.println("isState:" + isSupportHidden);
            if (getFragmentManager() != null) {
                FragmentTransaction transaction =
                        getFragmentManager().beginTransaction();
                if (isSupportHidden) {
                    transaction.hide(this);
                } else {
                    transaction.show(this);
                }
                transaction.commit();
            }
        }
        isCreated = true;
        initDataBeforeView(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once and reuses mRootView on later calls. A reused view is first detached
        // from its old parent, because a view can have only one parent and adding it again would
        // throw.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCreated = false;
    }

    protected void initDataBeforeView(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether the fragment is hidden so onCreate can restore that state.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isCreated) {
            return;
        }

        if (isVisibleToUser) {
            performVisibleAction();
        } else {
            performInvisibleAction();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses can rely on this order: initView finds the views before initData and
        // setListener use them.
        initVireCreated(view);
        initView(view);
        initData();
        setListener();
    }

    protected void initData() {
        System.out.println("fragment initData");
    }

    protected void initVireCreated(View view) {
    }

    protected void initView(View view) {
        System.out.println("fragment initView");
    }

    protected void performInvisibleAction() {
    }

    protected void performVisibleAction() {
    }

    protected void setListener() {
    }

    protected abstract int getLayoutId();
}
