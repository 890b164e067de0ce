/*
 * Request sending one token, set through its only constructor.
 */
package com.alviren.data.request;

import com.alviren.data.base.XBaseRequest;

public class TokenRequest extends XBaseRequest {
    public String Token;

    public TokenRequest(String token) {
        this.Token = token;
    }
}
