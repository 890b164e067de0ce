/*
 * Request sending a phone number and password, extending XBaseRequest.
 */
package com.alviren.data.request;

import com.alviren.data.base.XBaseRequest;

public class LoginRequest extends XBaseRequest {
    public String MobilePhone;
    public String Password;
}
