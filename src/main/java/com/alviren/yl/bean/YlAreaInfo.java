/*
 * Plain holder for a single public id string, with no behavior.
 */
package com.alviren.yl.bean;

public class YlAreaInfo {
    public String id;
}
