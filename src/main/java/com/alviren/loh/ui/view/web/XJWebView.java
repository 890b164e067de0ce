package com.alviren.loh.ui.view.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * The app's in-app browser: JavaScript and DOM storage on, links stay inside, and pages opened
 * in an activity get the WebJsBridge as window.JsCallAndroid.
 */
public class XJWebView extends WebView {

    public XJWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public XJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (context instanceof Activity) {
            addJavascriptInterface(new WebJsBridge((Activity) context), "JsCallAndroid");
        }
        setWebViewClient(new WebViewClient());
    }

    /**
     * Loads the page, with extra request headers when given.
     */
    public void loadPage(String url, Map<String, String> headers) {
        if (url == null) {
            return;
        }
        if (headers == null || headers.isEmpty()) {
            loadUrl(url);
        } else {
            loadUrl(url, headers);
        }
    }
}
