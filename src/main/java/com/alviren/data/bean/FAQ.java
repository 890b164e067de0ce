package com.alviren.data.bean;

/**
 * FAQ link from the home data. FaqUrlJumpType 1 opens it in the inner web page, 2 outside.
 */
public class FAQ {
    public int FaqUrlJumpType;
    public String FaqUrl;
}
