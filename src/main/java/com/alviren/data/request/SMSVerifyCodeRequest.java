/*
 * Request sending a phone number with the SMS code to check.
 */
package com.alviren.data.request;

import com.alviren.data.base.XBaseRequest;

public class SMSVerifyCodeRequest extends XBaseRequest {
    public String MobilePhone;
    public String SMSVerifyCode;
}
