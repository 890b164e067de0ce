/*
 * Looks up an account by phone number and user token through a lazily created
 * RiotAccountRepository and publishes the found RiotAccountSearchInfo to LiveData. Empty responses
 * and failures both set that LiveData to null and pass a message to the optional
 * RiotAccountCallback. isValidPhone applies the same phone pattern as RegisterModel.
 */
package com.alviren.loh.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.data.remote.RiotAccountRepository;
import app.core.data.remote.callback.ResultCallback;

import com.alviren.data.reponse.RiotAccountSearchInfo;
import com.alviren.data.request.RiotAccountSearchRequest;
import com.alviren.loh.util.RegexUtils;
import com.alviren.loh.util.StringUtils;

public class RiotAccountModel extends ViewModel {
    private MutableLiveData<RiotAccountSearchInfo> accountInfo;

    private RiotAccountCallback callback;

    private RiotAccountRepository riotApi;

    public MutableLiveData<RiotAccountSearchInfo> getAccountInfo() {
        if (accountInfo == null) {
            accountInfo = new MutableLiveData<>();
        }
        return accountInfo;
    }

    public boolean isValidPhone(String phone) {
        if (StringUtils.isEmpty(phone) || !RegexUtils.isMatch("^(?:0[0-9]{2,3}[-\\s]{1}|\\(0[0-9]{2,4}\\))[0-9]{6,8}$|^[1-9]{1}[0-9]{5,7}$|^[1-9]{1}[0-9]{10}$", phone)) {
            return false;
        }
        return true;
    }

    public void searchAccount(String userToken, String phone){
        if (riotApi == null) {
            riotApi = new RiotAccountRepository();
        }
        RiotAccountSearchRequest request = new RiotAccountSearchRequest();
        request.MobilePhone = phone;
        request.Token = userToken;
        riotApi.searchAccount(new ResultCallback<RiotAccountSearchInfo>() {
            @Override
            public void onSuccess(RiotAccountSearchInfo data) {
                if(data != null){
                    // accountInfo is used directly, so getAccountInfo must have been called before
                    // the response arrives.
                    accountInfo.setValue(data);
                }else{
                    // Null plus the fixed message "nodata" lets the screen tell an empty result
                    // apart from a request error, which passes the server's text.
                    accountInfo.setValue(null);
                    if (callback != null) {
                        callback.onError("nodata");
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                accountInfo.setValue(null);
                if (callback != null) {
                    // The callback is optional; without one, the null value is the only signal of
                    // a failure.
                    callback.onError(error);
                }
            }
        }, request);

    }


    public interface RiotAccountCallback {
        void onError(String message);
    }

    public void setCallback(RiotAccountCallback callback) {
        this.callback = callback;
    }

}
