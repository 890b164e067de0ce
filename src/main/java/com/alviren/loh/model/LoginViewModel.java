/*
 * Logs a user in by phone number and password through a lazily created UserRepository. The outcome
 * is reported two ways: a LiveData list holding the returned UserInfo, and an optional
 * LoginCallback for error messages. On success the response is stored in UserSession and a
 * FlagEvent is broadcast on the default EventBus before observers of the list are notified.
 */
package com.alviren.loh.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import app.data.remote.UserRepository;
import app.core.data.remote.callback.ResultCallback;
import app.store.UserSession;

import com.alviren.data.reponse.LoginReponse;
import com.alviren.data.reponse.UserInfo;
import com.alviren.data.request.LoginRequest;
import com.alviren.loh.model2.FlagEvent;
import com.alviren.loh.util.Md5Util;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LoginViewModel extends ViewModel {
    private MutableLiveData<List<UserInfo>> userInfoList;
    private UserRepository loginApi;
    private LoginCallback callback;

    public MutableLiveData<List<UserInfo>> getUserInfoList() {
        if (userInfoList == null) {
            userInfoList = new MutableLiveData<>();
        }
        return userInfoList;
    }

    public void login(String phoneNumber, String password) {
        if (loginApi == null) {
            loginApi = new UserRepository();
        }
        LoginRequest request = new LoginRequest();
        request.MobilePhone = phoneNumber;
        // The password is sent only as its MD5 digest from Md5Util.
        request.Password = Md5Util.md5(password);
        try {
            loginApi.login(new ResultCallback<LoginReponse>() {
                @Override
                public void onSuccess(LoginReponse data) {
                    List<UserInfo> list = new ArrayList<>();
                    list.add(data.UserInfo);
                    UserSession.getInstance().saveLoginResponse(data);
                    EventBus.getDefault().post(new FlagEvent(true));
                    // Runs last, so observers find the session already saved and the event already
                    // posted.
                    userInfoList.setValue(list);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Observers see null on failure; the callback, if one is set, receives the
                    // server message afterwards.
                    userInfoList.setValue(null);

                    if (callback != null) {
                        callback.onError(msg);
                    }

                }
            }, request);
        } catch (Exception e) {
            // Catches only what the login call itself throws while the request is being sent.
            e.printStackTrace();
        }


    }


    public interface LoginCallback {
        void onError(String message);
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }
}
