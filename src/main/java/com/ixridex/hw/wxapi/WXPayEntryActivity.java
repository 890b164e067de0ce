/*
 * Entry screen that receives payment results through IWXAPI.handleIntent, both for its starting
 * intent and for later ones in onNewIntent, and dispatches them to onResp. It registers with
 * EventBus in initView and unregisters in onDestroy. Any PayEvent, including the one it posts
 * itself on success, finishes it on the main thread. It also loads the url extra into a web view
 * that it adds to its layout.
 */
package com.ixridex.hw.wxapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.view.pay.PayEvent;
import com.alviren.loh.ui.view.pay.WXPay;
import com.alviren.loh.ui.view.web.XJWebView;
import com.ixridex.hw.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微信支付的入口
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    private LinearLayout rootLayout;
    private XJWebView webView;
    private String currentUrl;

    public static void launch(Context context, String url, String title, int where) {
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("where", where);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        finish();
    }

    @Override
    public void initData() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Passes the starting intent to the SDK, which calls onReq or onResp on this handler when
        // the intent carries a result.
        wxApi.handleIntent(getIntent(), this);
        currentUrl = getIntent().getStringExtra("url");
        webView.loadPage(currentUrl, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.lol_web_dialog_view;
    }

    @Override
    public void initView() {
        // The isRegistered check keeps a repeated initView from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        rootLayout = findViewById(R.id.lol_ll_rooot);
        webView = new XJWebView(this);
        rootLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // wxApi is created in initData, so this relies on initData having run before a new intent
        // arrives.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("TAG", "onResp: " + resp.errCode + "   errStr:" + resp.errStr);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //支付取消 用户主动取消支付
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Unlike InnerWebActivity, success here posts the current WXPay.url without adding
                // the order query, and that post also finishes this activity.
                EventBus.getDefault().post(new PayEvent(WXPay.url));
                //支付成功
                break;
            default:
                //支付失败
                ToastUtils.showShort("支付失败，请稍后重试或使用其他方式支付");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
