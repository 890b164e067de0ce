/*
 * Holds one UserInterval and guards its start: init must run first, and start needs a positive
 * interval and runs only once until destory, which stops the heartbeat and allows another start.
 */
package com.alviren.loh.interval;

/**
 * 用户心跳上报
 */

public enum UserIntervalManager {
    INSTANCE;

    private UserInterval userInterval;
    private boolean isStart = false;

    public void destory() {
        if (userInterval != null) {
            userInterval.stopHeart();
            this.isStart = false;
        }
    }

    public void init(){
        if (userInterval == null) {
            userInterval = new UserInterval();
        }
    }

    public void start( long intervalSeconds) {
        if (userInterval != null && intervalSeconds > 0 && !isStart) {
            userInterval.startHeart(intervalSeconds);
            this.isStart = true;
        }
    }
}
