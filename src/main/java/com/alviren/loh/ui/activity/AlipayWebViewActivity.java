/*
 * Shows a titled web page, taken from the url and title intent extras, in a JavaScript-enabled
 * WebView and hands Alipay payment links to the Alipay app. A JavaScript bridge named
 * JsCallAndroid is exposed only when the starting URL is https and is removed before any non-https
 * http link loads in place. The back button and the back key both just finish the activity.
 */
package com.alviren.loh.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.view.web.WebJsBridge;
import com.alviren.loh.ui.widget.ObservableWebView;
import com.ixridex.hw.R;

public class AlipayWebViewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ObservableWebView webView;
    private String url;
    private String title;
    /**
     * Reset to false when a page starts and set to true on a load error; read when a page
     * finishes.
     */
    private boolean pageFailed;

    private void close() {
        finish();

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void showPage() {
        titleView.setText(title);
        webView.loadUrl(url);
    }

    @Override
    public void initData() {
        showPage();
    }

    @Override
    protected int initLayout() {

        return R.layout.activity_simple_web_view;
    }

    @Override
    public void initView() {
        // Extras are read here, before showPage in initData uses them; either may be null when the
        // extra is absent.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        backButton = findViewById(R.id.backBtn);
        titleView = findViewById(R.id.titleTextView);
        webView = findViewById(R.id.webView);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        // The null check guards a missing extra; a non-https or absent URL never gets the bridge.
        if (url != null && url.startsWith("https:")) {
            webView.addJavascriptInterface(new WebJsBridge((Activity) webView.getContext()), "JsCallAndroid");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageFailed) {

                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                pageFailed = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load instead of proceeding to the page.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final Activity activity = AlipayWebViewActivity.this;
                // Both alipays: and any scheme starting with alipay go to an external VIEW intent;
                // if no app can handle it, startActivity throws and a dialog offers to open the
                // Alipay download page through another VIEW intent.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(activity)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        activity.startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    // Returning true tells the WebView not to load the alipay link itself.
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // A plain http link drops the bridge first, so pages loaded over http cannot
                    // reach JsCallAndroid; it is not added back for later https links.
                    if (!url.startsWith("https:")) {
                        view.removeJavascriptInterface("JsCallAndroid");
                    }
                    view.loadUrl(url);
                    return true;
                }
                // Links with any other scheme are consumed and not loaded at all.
                return true;
            }
        });

        bindListeners();
    }


    @Override
    public void onBackPressed() {
        close();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title request comes
        // ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            close();
        }
    }

}
