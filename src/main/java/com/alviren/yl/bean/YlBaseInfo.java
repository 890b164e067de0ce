/*
 * Generic holder that pairs a status string with a payload of type T.
 */
package com.alviren.yl.bean;

/**
 * 通用基础类，用于整理网络返回数据
 */
public class YlBaseInfo<T> {
    public String status;
    public T data;
}
