/*
 * Makes two calls against the account service, one that receives a first account and one that
 * searches for an account; both return RiotAccountSearchInfo. Unlike most repositories here, these
 * are instance methods, so a RiotAccountRepository object is needed. Each method executes the
 * caller's request with a SignedResponseConverter. A decoded reply with code 0 counts as success
 * and its data is passed on; any other code goes to onFailure with the server's msg.
 */
package app.data.remote;

import com.alviren.data.base.XBaseResponse;
import com.alviren.data.reponse.RiotAccountSearchInfo;
import com.alviren.data.request.RiotAccountGetRequest;
import com.alviren.data.request.RiotAccountSearchRequest;
import com.google.gson.reflect.TypeToken;

import app.core.data.remote.callback.ResultCallback;
import lib.net.http.NetClient;
import lib.net.http.base.RequestException;
import lib.net.http.base.callback.RequestCallback;

public class RiotAccountRepository {

    /**
     * Transport errors pass on errorCode and message. A code-0 reply passes data on even when it
     * is null, and neither argument is null-checked.
     */
    public void receiveFirstAccount(ResultCallback<RiotAccountSearchInfo> callback, RiotAccountGetRequest request) {

        NetClient.getInstance()

                .newRequest().url("https://api.service.example/api/FistAccount/Receive")
                .converter(new SignedResponseConverter<XBaseResponse<RiotAccountSearchInfo>>(new TypeToken<XBaseResponse<RiotAccountSearchInfo>>() {

                }))


                .callback(new RequestCallback<XBaseResponse<RiotAccountSearchInfo>>() {
                    @Override
                    public void onError(RequestException e) {
                        callback.onFailure(e.errorCode, e.getMessage());
                    }

                    @Override
                    public void onSuccess(XBaseResponse<RiotAccountSearchInfo> response) {
                        // For example, a reply with code 3 and msg "busy" produces onFailure(3,
                        // "busy") and never onSuccess.
                        if (response.code == 0) {
                            callback.onSuccess(response.data);
                        } else {
                            callback.onFailure(response.code, response.msg);
                        }
                    }
                })


                .execute(request.getReqObject());
    }

    /**
     * Same flow as receiveFirstAccount, sent to the Search endpoint with a
     * RiotAccountSearchRequest.
     */
    public void searchAccount(ResultCallback<RiotAccountSearchInfo> callback, RiotAccountSearchRequest request) {
        NetClient.getInstance()

                .newRequest().url("https://api.service.example/api/FistAccount/Search")
                .converter(new SignedResponseConverter<XBaseResponse<RiotAccountSearchInfo>>(new TypeToken<XBaseResponse<RiotAccountSearchInfo>>() {

                }))


                .callback(new RequestCallback<XBaseResponse<RiotAccountSearchInfo>>() {
                    @Override
                    public void onError(RequestException e) {
                        callback.onFailure(e.errorCode, e.getMessage());
                    }

                    @Override
                    public void onSuccess(XBaseResponse<RiotAccountSearchInfo> response) {
                        if (response.code == 0) {
                            callback.onSuccess(response.data);
                        } else {
                            callback.onFailure(response.code, response.msg);
                        }
                    }
                })


                .execute(request.getReqObject());
    }
}
