package com.alviren.data.base;

/** The reply every server call opens to: a code (0 = success), a message and the data. */
public class XBaseResponse<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "XBaseResponse{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
