/*
 * Sends a heartbeat carrying the current session token on a fixed timer and turns selected replies
 * into EventBus events. startHeart subscribes an RxJava interval whose first tick fires at once
 * and then every intervalSeconds, and stopHeart disposes that subscription. Replies post
 * VipExpiredMarker when VIP status goes from true to false, and EmptyMarker when the account is
 * reported as used on another device; errors are ignored.
 */
package com.alviren.loh.interval;

import com.blankj.utilcode.util.LogUtils;
import com.alviren.data.bean.IntervalInfo;
import com.alviren.data.bean.VipInfo;
import com.alviren.data.request.TokenRequest;
import com.alviren.loh.model2.EmptyMarker;
import com.alviren.loh.model2.VipExpiredMarker;

import app.data.remote.HeartBeatRepository;
import app.core.data.remote.callback.ResultCallback;
import app.store.UserSession;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 心跳上报
 */

public class UserInterval {
    private Disposable heartSubscription;
    /**
     * The last VIP state seen in a reply; it starts false and survives stop and restart.
     */
    private boolean isVip;

    /**
     * 开始上报用户状态
     *
     * @param intervalSeconds 时长秒
     */
    public void startHeart(long intervalSeconds) {
        LogUtils.d("LBS_INTERVAL", "UserInterval : startHeart:" + intervalSeconds);
        heartSubscription = Flowable.interval(0, intervalSeconds, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // The token is read on every tick, so a token change between ticks is
                        // picked up.
                        TokenRequest tokenRequest = new TokenRequest(UserSession.getInstance().getToken());
                        HeartBeatRepository.sendHeartBeat(new ResultCallback<IntervalInfo>() {
                            @Override
                            public void onError(int i, String msg) {
                            }

                            @Override
                            public void onSuccess(IntervalInfo data) {
                                VipInfo vipInfo = data.getVipInfo();
                                if (vipInfo != null) {
                                    if (vipInfo.isVip()) {//vip
                                        isVip = true;
                                    } else {
                                        // Posts only on the true-to-false change; e.g. replies
                                        // vip, vip, not vip, not vip post a single event, and a
                                        // user never seen as VIP gets none.
                                        if (isVip) {
                                            isVip = false;
                                            org.greenrobot.eventbus.EventBus.getDefault().post(new VipExpiredMarker());
                                        }
                                    }
                                }
                                // Unlike the VIP check, this posts on every reply that reports it,
                                // not just on a change.
                                if (data.getIsOtherDeviceUse() == 1) {//同时一个账号登录
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyMarker());
                                }
                            }
                        }, tokenRequest);
                    }
                });

    }

    /**
     * 停止上报用户状态
     */
    public void stopHeart() {
        if (heartSubscription != null) {
            heartSubscription.dispose();
            heartSubscription = null;
        }
    }

}
