/*
 * Single-method callback, onAction, fired with no arguments to signal an action.
 */
package com.alviren.loh.ui.widget.listener;

public interface ActionListener {
    void onAction();
}
