/*
 * Screen that shows a given URL in a web view under a title bar and also handles payment results
 * passed to onResp. BaseActivity must call initView before initData, because initData uses the
 * views that initView creates. On a successful payment it extends the static WXPay.url with the
 * order query, loads it here and posts a PayEvent so that subscribers can react.
 */
package com.ixridex.hw.wxapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.view.pay.UOrderRequest;
import com.alviren.loh.ui.view.pay.PayEvent;
import com.alviren.loh.ui.view.pay.WXPay;
import com.alviren.loh.ui.view.web.XJWebView;
import com.alviren.loh.util.StringUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.ixridex.hw.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class InnerWebActivity extends BaseActivity implements IWXAPIEventHandler {
    private LinearLayout rootLayout;
    private ImageView backButton;
    private TextView titleView;
    private XJWebView webView;
    private String currentUrl;

    /**
     * Packs url and title extras that initData reads back, plus a where value.
     */
    public static void launch(Context context, String url, String title,int where){
        Intent intent = new Intent(context, InnerWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("where",where);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        // Without a title extra, the title is taken from the page once it finishes loading, below.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        currentUrl = getIntent().getStringExtra("url");
        webView.loadPage(currentUrl, null);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // title is captured from initData, so a non-empty extra keeps the bar text fixed
                // across later page loads.
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(webView.getTitle());
                }
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.lol_web_view;
    }

    @Override
    public void initView() {
        // White status bar with dark icons, so the icons stay visible against it.
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        rootLayout = findViewById(R.id.lol_ll_rooot);
        backButton = findViewById(R.id.lol_iv_back);
        titleView = findViewById(R.id.lol_tv_title);
        // The web view is built in code and added to fill the root layout, rather than declared in
        // the layout file.
        webView = new XJWebView(this);
        rootLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("TAG", "onResp: " + resp.errCode + "   errStr:" + resp.errStr);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //支付取消 用户主动取消支付
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Builds the order request from the static WXPay.orderInfo and appends its map as
                // a query string; because WXPay.url is static and reassigned, the PayEvent and any
                // later reader see the extended URL.
                UOrderRequest params = new UOrderRequest(WXPay.orderInfo);
                WXPay.url = WXPay.url + '?' + StringUtils.toQueryString(params.getReqMap());
                Log.d("TAG", "(WXPay.url: " + WXPay.url);
                webView.loadUrl(WXPay.url);
                // Posting PayEvent makes a registered WXPayEntryActivity finish itself through
                // onPayEvent.
                EventBus.getDefault().post(new PayEvent(WXPay.url));
                //支付成功
                break;
            default:
                //支付失败
                ToastUtils.showShort("支付失败，请稍后重试或使用其他方式支付");
                break;
        }
    }



}
