/*
 * Request sending only a token, extending XBaseRequest.
 */
package com.alviren.data.request;

import com.alviren.data.base.XBaseRequest;

public class RiotAccountGetRequest extends XBaseRequest {
    public String Token;
}
