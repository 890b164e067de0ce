/*
 * Immutable event carrying one int count, read through getCount.
 */
package com.alviren.loh.model2;

public class CountEvent {
    private int count;
    public CountEvent(int count) {
        this.count = count;
    }
    public int getCount() {
        return count;
    }
}
