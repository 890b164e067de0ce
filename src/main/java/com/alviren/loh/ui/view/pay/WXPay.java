package com.alviren.loh.ui.view.pay;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a WeChat payment for an order a web page handed over (through WebJsBridge.wxPay) and
 * keeps that order until WeChat answers: the answer goes to the activity registered as the
 * SDK's event handler, which then loads {@link #url} with the order's query (UOrderRequest).
 * <p>
 * The order is the page's JSON: appid, partnerid, prepayid, package, noncestr, timestamp, sign
 * (WeChat's app-payment fields), orderNo, and url (the page to show once paid).
 */
public class WXPay {
    /** The order being paid, as the page's JSON. */
    public static String orderInfo;
    /** The page to show once the payment is done. */
    public static String url;

    /**
     * Sends the payment request to WeChat. False when the order cannot be read, WeChat is not
     * installed or the request was not sent.
     */
    public static boolean pay(Context context, String orderJson) {
        JSONObject order;
        try {
            order = new JSONObject(orderJson);
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        orderInfo = orderJson;
        url = order.optString("url");
        PayReq req = new PayReq();
        req.appId = order.optString("appid");
        req.partnerId = order.optString("partnerid");
        req.prepayId = order.optString("prepayid");
        req.packageValue = order.optString("package", "Sign=WXPay");
        req.nonceStr = order.optString("noncestr");
        req.timeStamp = order.optString("timestamp");
        req.sign = order.optString("sign");
        if (TextUtils.isEmpty(req.appId)) {
            return false;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), req.appId);
        api.registerApp(req.appId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
        return api.sendReq(req);
    }
}
