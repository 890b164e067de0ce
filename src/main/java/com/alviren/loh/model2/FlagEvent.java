/*
 * Immutable event carrying one boolean, read through isEnabled.
 */
package com.alviren.loh.model2;

public class FlagEvent {
    private boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
