/*
 * Callback pair, onStart and onStop, marking when something begins and ends.
 */
package com.alviren.loh.ui.widget.listener;

public interface StateListener {
    void onStart();

    void onStop();
}
