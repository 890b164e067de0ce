package com.alviren.loh.ui.view.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.alviren.loh.ui.view.pay.WXPay;

/**
 * What the app's web pages may call, as window.JsCallAndroid: wxPay(orderJson) starts a WeChat
 * payment of that order (fields in WXPay).
 */
public class WebJsBridge {
    private final Activity activity;

    public WebJsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void wxPay(final String orderJson) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXPay.pay(activity, orderJson);
            }
        });
    }
}
