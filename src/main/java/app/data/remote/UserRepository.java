/*
 * Handles account operations against the user service: refreshing profile info, logging in,
 * registering or changing a password, and sending and verifying SMS codes. Each instance method
 * builds one NetClient request with a SignedResponseConverter for its reply type, then adapts the
 * decoded XBaseResponse to the caller's ResultCallback. The register, send-code and verify methods
 * take a type flag: 1 picks the password-change endpoint, and any other value picks the
 * registration endpoint. What counts as success differs from method to method.
 */
package app.data.remote;

import android.util.Log;

import com.alviren.data.base.XBaseRequest;
import com.alviren.data.base.XBaseResponse;
import com.alviren.data.bean.LoginInfo;
import com.alviren.data.reponse.LoginReponse;
import com.alviren.data.reponse.VerifyCodeInfo;
import com.alviren.data.request.GetCodeRequest;
import com.alviren.data.request.LoginRequest;
import com.alviren.data.request.RegisterRequest;
import com.alviren.data.request.SMSVerifyCodeRequest;
import com.alviren.data.request.TokenRequest;
import com.google.gson.reflect.TypeToken;

import app.core.data.remote.callback.ResultCallback;
import app.store.UserSession;
import lib.net.http.NetClient;
import lib.net.http.base.RequestException;
import lib.net.http.base.callback.RequestCallback;

public class UserRepository {
    public void refreshUserInfo(ResultCallback<LoginInfo> callback) {

        // No request argument is needed, because the TokenRequest is built from the token
        // UserSession holds at the moment of the call.
        XBaseRequest request =  new TokenRequest(UserSession.getInstance().getToken());
        NetClient.getInstance()
                .newRequest().url("https://api.service.example/api/User/UserRefreshInfo")
                .converter(new SignedResponseConverter<XBaseResponse<LoginInfo>>(new TypeToken<XBaseResponse<LoginInfo>>() {

                }))
                .callback(new RequestCallback<XBaseResponse<LoginInfo>>() {
                    @Override
                    public void onError(RequestException e) {
                        // Every transport error is reported with the fixed message no_wifi; the
                        // real message only goes to the log.
                        callback.onFailure(e.errorCode, "no_wifi");
                        Log.i("LBS_USERINFO","error:"+e.getMessage());
                    }

                    @Override
                    public void onSuccess(XBaseResponse<LoginInfo> response) {
                        // Success is judged by isSuccess() here, while login checks code==0. A
                        // successful reply without data becomes onFailure(code, "null"), so
                        // onSuccess never receives null.
                        if (response.isSuccess()) {
                            if (response.data!=null) {
                                callback.onSuccess(response.data);
                            } else {
                                callback.onFailure(response.code, "null");
                            }
                        } else {
                            callback.onFailure(response.code, response.msg);
                        }
                    }
                })



                .execute(request.getReqObject());
    }


    /**
     * Declares throws Exception, so callers must handle it. Code 0 with data gives onSuccess. Code
     * 0 without data gives onFailure(0, "null"). Any other code gives onFailure with the server's
     * msg. Transport errors again report no_wifi.
     */
    public void login(ResultCallback<LoginReponse> callback, LoginRequest request) throws Exception {

        NetClient.getInstance()
                .newRequest().url("https://api.service.example/api/User/Login")
                .converter(new SignedResponseConverter<XBaseResponse<LoginReponse>>(new TypeToken<XBaseResponse<LoginReponse>>() {

                }))


                .callback(new RequestCallback<XBaseResponse<LoginReponse>>() {
                    @Override
                    public void onError(RequestException e) {
                        callback.onFailure(e.errorCode, "no_wifi");
                        Log.i("LBS_USERINFO","error:"+e.getMessage());
                    }

                    @Override
                    public void onSuccess(XBaseResponse<LoginReponse> response) {
                        if (response.code==0) {
                            if (response.data!=null) {
                                callback.onSuccess(response.data);
                            } else {
                                callback.onFailure(response.code, "null");
                            }
                        } else {
                            callback.onFailure(response.code, response.msg);
                        }
                    }
                })
                


                .execute(request.getReqObject());
    }


    public void registerOrChangePassword(ResultCallback<XBaseResponse<Object>> callback, RegisterRequest request,int type) {
        String url;

        // type 1 selects ChangePwd and every other value, such as 0 or 2, selects Register.
        if (type==1){//改密码
            url="https://api.service.example/api/User/ChangePwd";
        }else {
            url="https://api.service.example/api/User/Register";
        }
        NetClient.getInstance()
                .newRequest().url(url)
                .converter(new SignedResponseConverter<XBaseResponse<Object>>(new TypeToken<XBaseResponse<Object>>() {

                }))


                .callback(new RequestCallback<XBaseResponse<Object>>() {
                    @Override
                    public void onError(RequestException e) {
                        callback.onFailure(e.errorCode, e.getMessage());
                    }

                    @Override
                    public void onSuccess(XBaseResponse<Object> response) {
                        // The whole XBaseResponse goes to onSuccess whatever its code, so the
                        // caller must inspect code and msg to tell a rejected request from an
                        // accepted one.
                        callback.onSuccess(response);

                    }
                })



                .execute(request.getReqObject());
    }


    /**
     * Uses the same type switch as registerOrChangePassword: 1 sends the find-password code and
     * anything else sends the registration code. Like registerOrChangePassword, it forwards the
     * full response without checking its code.
     */
    public void sendSmsCode(ResultCallback<XBaseResponse<Object>> callback, GetCodeRequest request , int type) {

        String url;

        if (type==1){//改密码
            url="https://api.service.example/api/User/SendFindPwdSMSVerifyCode";
        }else {
            url="https://api.service.example/api/User/SendRegisterSMSVerifyCode";
        }

        NetClient.getInstance()
                .newRequest().url(url)
                .converter(new SignedResponseConverter<XBaseResponse<Object>>(new TypeToken<XBaseResponse<Object>>() {

                }))


                .callback(new RequestCallback<XBaseResponse<Object>>() {
                    @Override
                    public void onError(RequestException e) {
                        // Here, unlike in refreshUserInfo and login, the exception's real message
                        // reaches the caller.
                        callback.onFailure(e.errorCode, e.getMessage());
                    }

                    @Override
                    public void onSuccess(XBaseResponse<Object> response) {
                        callback.onSuccess(response);

                    }
                })



                .execute(request.getReqObject());
    }

    /**
     * Unlike the other two methods with a type switch, this one checks code==0 and forwards only
     * data on success. A rejected code therefore arrives as onFailure with the server's msg, and a
     * code-0 reply without data arrives as onSuccess(null).
     */
    public void verifySmsCode(ResultCallback<VerifyCodeInfo> callback, SMSVerifyCodeRequest request,int type) {

        String url;

        if (type==1){//改密码
            url="https://api.service.example/api/User/VerifyFindPwdSMSVerifyCode";
        }else {
            url="https://api.service.example/api/User/VerifyRegisterSMSVerifyCode";
        }
        NetClient.getInstance()
                .newRequest().url(url)
                .converter(new SignedResponseConverter<XBaseResponse<VerifyCodeInfo>>(new TypeToken<XBaseResponse<VerifyCodeInfo>>() {

                }))


                .callback(new RequestCallback<XBaseResponse<VerifyCodeInfo>>() {
                    @Override
                    public void onError(RequestException e) {
                        callback.onFailure(e.errorCode, e.getMessage());
                    }

                    @Override
                    public void onSuccess(XBaseResponse<VerifyCodeInfo> response) {
                        if (response.code==0) {
                            callback.onSuccess(response.data);
                        } else {
                            callback.onFailure(response.code, response.msg);
                        }
                    }
                })

               

                .execute(request.getReqObject());
    }
}
