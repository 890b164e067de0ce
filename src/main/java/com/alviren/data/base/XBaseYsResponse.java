package com.alviren.data.base;

/** The sealed reply: {@code Data} DES-encrypted with {@code R}, {@code Sign} over the plain text. */
public class XBaseYsResponse {
    public String Data;
    public String R;
    public String Sign;

    @Override
    public String toString() {
        return "XBaseYsResponse{Data='" + Data + "', R='" + R + "', Sign='" + Sign + "'}";
    }
}
