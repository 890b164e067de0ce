package com.alviren.loh.model2;

/**
 * Mutable pair of an on/off flag and a text; both can change after construction.
 */
public class FlagText {
    private boolean enabled;
    private String text;

    public FlagText(boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }


    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }
}
