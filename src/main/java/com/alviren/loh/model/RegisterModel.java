/*
 * Drives registration or password change by phone: requestSmsCode asks for a code, verifySmsCode
 * checks it, and register submits the phone, an MD5-hashed password and the code. One lazily
 * created UserRepository serves all three calls, and requestType is passed to each unchanged.
 * Results go to three LiveData values created by their getters, and smsResult also receives
 * verification failures.
 */
package com.alviren.loh.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.data.remote.UserRepository;
import app.core.data.remote.callback.ResultCallback;

import com.alviren.data.base.XBaseResponse;
import com.alviren.data.reponse.VerifyCodeInfo;
import com.alviren.data.request.GetCodeRequest;
import com.alviren.data.request.RegisterRequest;
import com.alviren.data.request.SMSVerifyCodeRequest;
import com.alviren.loh.util.Md5Util;
import com.alviren.loh.util.RegexUtils;
import com.alviren.loh.util.StringUtils;

public class RegisterModel extends ViewModel {
    private MutableLiveData<String> smsResult;
    private MutableLiveData<String> registerResult;
    private MutableLiveData<VerifyCodeInfo> verifyCodeInfo;
    private UserRepository registerApi;

    public MutableLiveData<String> getSmsResult() {
        if (smsResult == null) {
            smsResult = new MutableLiveData<>();
        }
        return smsResult;
    }

    public boolean isValidPhone(String phone) {
        // Accepts three forms. The first is a 0-prefixed area code of 3 or 4 digits plus one dash
        // or space, or 0 and 2 to 4 digits in parentheses, then 6 to 8 digits. The second is 6 to
        // 8 digits not starting with 0, and the third is 11 digits not starting with 0. For
        // example, 13800138000 and 010-12345678 pass, 0123 fails, and empty input is rejected
        // before the regex runs.
        if (StringUtils.isEmpty(phone) || !RegexUtils.isMatch("^(?:0[0-9]{2,3}[-\\s]{1}|\\(0[0-9]{2,4}\\))[0-9]{6,8}$|^[1-9]{1}[0-9]{5,7}$|^[1-9]{1}[0-9]{10}$", phone)) {
            return false;
        }
        return true;
    }

    public MutableLiveData<String> getRegisterResult() {
        if (registerResult == null) {
            registerResult = new MutableLiveData<>();
        }
        return registerResult;
    }

    public MutableLiveData<VerifyCodeInfo> getVerifyCodeInfo() {
        if (verifyCodeInfo == null) {
            verifyCodeInfo = new MutableLiveData<>();
        }
        return verifyCodeInfo;
    }

    public void register(String phone, String password,String verifyCode, int requestType){
        if (registerApi == null) {
            registerApi = new UserRepository();
        }
        RegisterRequest request = new RegisterRequest();
        request.Password = Md5Util.md5(password);
        request.MobilePhone = phone;
        request.SMSVerifyCode = verifyCode;

        registerApi.registerOrChangePassword(new ResultCallback<XBaseResponse<Object>>() {
            @Override
            public void onSuccess(XBaseResponse<Object> data) {
                if (data.code == 0) {
                    // "1" is the success marker; any other string is an error message for display.
                    registerResult.setValue("1");
                } else {
                    registerResult.setValue(data.msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Transport and server failures reach the same LiveData as a rejected request, so
                // observers only compare against "1".
                registerResult.setValue(msg);
            }
        }, request,requestType);

    }

    public void requestSmsCode(String mobilePhone, int requestType) {
        if (registerApi == null) {
            registerApi = new UserRepository();
        }
        GetCodeRequest request = new GetCodeRequest();
        request.MobilePhone = mobilePhone;
        // Writes smsResult directly, so getSmsResult must have been called first; likewise,
        // register needs getRegisterResult to have been called.
        registerApi.sendSmsCode(new ResultCallback<XBaseResponse<Object>>() {
            @Override
            public void onSuccess(XBaseResponse<Object> data) {
                if (data.code == 0) {
                    smsResult.setValue("1");
                } else {
                    smsResult.setValue(data.msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                smsResult.setValue(msg);
            }
        }, request,requestType);
    }

    public void verifySmsCode(String mobilePhone,String code, int requestType) {
        if (registerApi == null) {
            registerApi = new UserRepository();
        }
        SMSVerifyCodeRequest request = new SMSVerifyCodeRequest();
        request.MobilePhone = mobilePhone;
        request.SMSVerifyCode =  code;
        registerApi.verifySmsCode(new ResultCallback<VerifyCodeInfo>() {
            @Override
            public void onSuccess(VerifyCodeInfo data) {
                // A null body leaves verifyCodeInfo unchanged and reports nothing.
                if (data != null) {
                    // Goes through the getter, so this LiveData exists even if no screen has asked
                    // for it yet.
                    getVerifyCodeInfo().setValue(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Verification errors share smsResult with the results of code requests.
                smsResult.setValue(msg);
            }

        } ,request,requestType);


    }
}
