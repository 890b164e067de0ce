package com.alviren.data.bean;

/**
 * Free account offer from the home data: how many are left and the hint text.
 */
public class FistAccountReceive {
    public int FistAccountReceiveCount;
    public String FistAccountReceiveText;
}
