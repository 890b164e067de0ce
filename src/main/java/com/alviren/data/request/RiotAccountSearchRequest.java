/*
 * Request sending a phone number and token, extending XBaseRequest.
 */
package com.alviren.data.request;

import com.alviren.data.base.XBaseRequest;

public class RiotAccountSearchRequest extends XBaseRequest {
    public String MobilePhone;
    public String Token;
}
