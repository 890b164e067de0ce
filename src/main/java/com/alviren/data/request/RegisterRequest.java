/*
 * Request sending phone number, password and SMS code, extending XBaseRequest.
 */
package com.alviren.data.request;

import com.alviren.data.base.XBaseRequest;

public class RegisterRequest extends XBaseRequest {
    public String MobilePhone;
    public String Password;
    public String SMSVerifyCode;
}
