package com.alviren.loh.ui.view.pay;

/**
 * Posted when a WeChat payment has succeeded; carries the page shown for the paid order.
 */
public class PayEvent {
    private final String url;

    public PayEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
