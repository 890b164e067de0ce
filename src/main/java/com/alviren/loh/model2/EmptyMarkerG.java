/*
 * Event class with no fields; only its type carries meaning when posted.
 */
package com.alviren.loh.model2;

public class EmptyMarkerG {
    public EmptyMarkerG() {
    }
}
