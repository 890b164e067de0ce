/*
 * Handles a debounced search click: it checks that the phone input is non-empty and valid, builds
 * a search request with the session token, and opens the account dialog.
 */
package com.alviren.loh.ui.activity;

import android.view.View;

import app.store.UserSession;

import com.blankj.utilcode.util.ToastUtils;
import com.alviren.data.request.RiotAccountSearchRequest;
import com.alviren.loh.dialog2.RiotAccountDialog;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.util.StringUtils;

class PhoneSearchClickListener extends BaseActivity.DebouncedClickListener {

    final PhoneSearchActivity activity;

    PhoneSearchClickListener(PhoneSearchActivity activity) {
        // DebouncedClickListener is an inner class of BaseActivity, so its constructor needs an
        // enclosing instance; the activity itself is supplied through the qualified super call.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onDebouncedClick(View v) {

        // An empty input and an invalid number each show their own toast. Only a number that
        // passes the model's check is turned into a request.
        if (StringUtils.isEmpty(activity.phoneEditText.getText().toString())) {
            ToastUtils.showShort("手机号不能为空！");
        } else {
            if (!activity.model.isValidPhone(activity.phoneEditText.getText().toString())) {
                ToastUtils.showShort("请输入正确的手机号！");
            } else {
                RiotAccountSearchRequest request = new RiotAccountSearchRequest();
                request.MobilePhone = activity.phoneEditText.getText().toString();
                request.Token = UserSession.getInstance().getToken();
                RiotAccountDialog.show(v.getContext(), 1, request);
            }
        }
    }
}
