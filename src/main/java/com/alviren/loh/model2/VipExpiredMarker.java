package com.alviren.loh.model2;

/**
 * Posted by the heartbeat when the user's VIP status goes from VIP to not VIP; HomeActivity
 * then shows the VIP timeout dialog.
 */
public class VipExpiredMarker {
    public VipExpiredMarker() {
    }
}
