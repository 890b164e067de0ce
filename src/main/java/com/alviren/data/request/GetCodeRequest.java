/*
 * Request carrying one phone number, extending XBaseRequest.
 */
package com.alviren.data.request;

import com.alviren.data.base.XBaseRequest;

public class GetCodeRequest extends XBaseRequest {
    public String MobilePhone;
}
