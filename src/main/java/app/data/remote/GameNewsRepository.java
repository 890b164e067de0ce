/*
 * Requests the game news data from the remote service and hands it to a ResultCallback.
 * fetchGameNews builds an empty XBaseRequest and sets up a NetClient request with the endpoint, a
 * response TypeToken and a SignedResponseConverter built from an equal token. It then executes the
 * request, and an anonymous RequestCallback passes either the error or response.data back to the
 * caller.
 */
package app.data.remote;

import android.util.Log;

import com.alviren.data.base.XBaseRequest;
import com.alviren.data.base.XBaseResponse;
import com.alviren.data.reponse.GameNewsInfo;
import com.google.gson.reflect.TypeToken;

import app.core.data.remote.callback.ResultCallback;
import lib.net.http.NetClient;
import lib.net.http.base.RequestException;
import lib.net.http.base.callback.RequestCallback;

public class GameNewsRepository {
    public static void fetchGameNews(ResultCallback<GameNewsInfo> callback) {

        // The request has no fields set, so only a bare XBaseRequest's getReqObject() goes to
        // execute.
        XBaseRequest request = new XBaseRequest();
        NetClient.getInstance()
                .newRequest().url("http://api.service.example/api/GameNews/Index")
                .responseType(new TypeToken<XBaseResponse<GameNewsInfo>>() {

                }).converter(new SignedResponseConverter<XBaseResponse<GameNewsInfo>>(new TypeToken<XBaseResponse<GameNewsInfo>>() {

                }))
                .callback(new RequestCallback<XBaseResponse<GameNewsInfo>>() {
                    @Override
                    public void onError(RequestException e) {
                        // Errors pass on the exception's own errorCode and message; callback is
                        // not null-checked, so it must be non-null.
                        callback.onFailure(e.errorCode, e.getMessage());
                        Log.i("HomePreRepository","error:"+e.getMessage());
                    }

                    @Override
                    public void onSuccess(XBaseResponse<GameNewsInfo> response) {
                        // response.data is forwarded without a check, so a reply without data
                        // reaches the caller as onSuccess(null).
                        callback.onSuccess(response.data);
                        Log.i("HomePreRepository","onSuccess:");
                    }
                })



                .execute(request.getReqObject());
    }
}
