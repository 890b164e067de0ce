package com.alviren.loh.ui.view.pay;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query that tells the order page which order was paid: orderNo and prepayid from the
 * order JSON (see WXPay).
 */
public class UOrderRequest {
    private final Map<String, String> reqMap = new LinkedHashMap<>();

    public UOrderRequest(String orderInfo) {
        JSONObject order;
        try {
            order = orderInfo == null ? new JSONObject() : new JSONObject(orderInfo);
        } catch (JSONException e) {
            order = new JSONObject();
        }
        reqMap.put("orderNo", order.optString("orderNo"));
        reqMap.put("prepayid", order.optString("prepayid"));
    }

    public Map<String, String> getReqMap() {
        return reqMap;
    }
}
