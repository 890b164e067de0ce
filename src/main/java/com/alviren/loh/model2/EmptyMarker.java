/*
 * Event class with no fields; only its type carries meaning when posted.
 */
package com.alviren.loh.model2;

/**
 * 空事件
 */
public class EmptyMarker {
    public EmptyMarker() {
    }
}
