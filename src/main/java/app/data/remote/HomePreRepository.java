/*
 * Fetches the home screen's initial data for a caller-supplied HomePreRequest and passes
 * response.data to a ResultCallback. fetchHomePre configures one NetClient request with a
 * responseType and a SignedResponseConverter built from matching TypeTokens, then executes it with
 * the request's getReqObject(). Errors go to onFailure with the transport code and message.
 */
package app.data.remote;

import android.util.Log;

import com.alviren.data.base.XBaseResponse;
import com.alviren.data.reponse.HomePreInfo;
import com.alviren.data.request.HomePreRequest;
import com.google.gson.reflect.TypeToken;

import app.core.data.remote.callback.ResultCallback;
import lib.net.http.NetClient;
import lib.net.http.base.RequestException;
import lib.net.http.base.callback.RequestCallback;

public class HomePreRepository {
    public static void fetchHomePre(HomePreRequest request, ResultCallback<HomePreInfo> callback) {



        // Both arguments must be non-null: request.getReqObject() is evaluated while the call is
        // built, and neither handler checks callback.
        NetClient.getInstance()
                .newRequest().url("http://api.service.example/api/Game/DataInitV2")
                .responseType(new TypeToken<XBaseResponse<HomePreInfo>>() {

                }).converter(new SignedResponseConverter<XBaseResponse<HomePreInfo>>(new TypeToken<XBaseResponse<HomePreInfo>>() {

                }))
                .callback(new RequestCallback<XBaseResponse<HomePreInfo>>() {
                    @Override
                    public void onError(RequestException e) {
                        callback.onFailure(e.errorCode, e.getMessage());
                        Log.i("HomePreRepository","error:"+e.getMessage());
                    }

                    @Override
                    public void onSuccess(XBaseResponse<HomePreInfo> response) {
                        // Whatever data the decoded reply holds is forwarded, including null; the
                        // reply's code is not examined here.
                        callback.onSuccess(response.data);
                        Log.i("HomePreRepository","onSuccess:");
                    }
                })



                .execute(request.getReqObject());
    }
}
