/*
 * Fetches game ranking data and hands it to a ResultCallback, using the same setup as the other
 * list fetchers. A bare XBaseRequest supplies the payload. The request declares an
 * XBaseResponse<GameRankInfo> responseType and a SignedResponseConverter built from an equal
 * TypeToken. The anonymous RequestCallback then routes the outcome to onFailure or onSuccess.
 */
package app.data.remote;

import android.util.Log;

import com.alviren.data.base.XBaseRequest;
import com.alviren.data.base.XBaseResponse;
import com.alviren.data.reponse.GameRankInfo;
import com.google.gson.reflect.TypeToken;

import app.core.data.remote.callback.ResultCallback;
import lib.net.http.NetClient;
import lib.net.http.base.RequestException;
import lib.net.http.base.callback.RequestCallback;

public class GameRankRepository {
    public static void fetchGameRank(ResultCallback<GameRankInfo> callback) {

        XBaseRequest request = new XBaseRequest();
        NetClient.getInstance()
                .newRequest().url("http://api.service.example/api/GameRank/Index")
                .responseType(new TypeToken<XBaseResponse<GameRankInfo>>() {

                }).converter(new SignedResponseConverter<XBaseResponse<GameRankInfo>>(new TypeToken<XBaseResponse<GameRankInfo>>() {

                }))
                .callback(new RequestCallback<XBaseResponse<GameRankInfo>>() {
                    @Override
                    public void onError(RequestException e) {
                        // The transport errorCode and exception message reach the caller
                        // unchanged; only the message is also logged.
                        callback.onFailure(e.errorCode, e.getMessage());
                        Log.i("HomePreRepository","error:"+e.getMessage());
                    }

                    @Override
                    public void onSuccess(XBaseResponse<GameRankInfo> response) {
                        // There is no code or null check, so any decoded reply counts as success,
                        // even one whose data is null.
                        callback.onSuccess(response.data);
                        Log.i("HomePreRepository","onSuccess:");
                    }
                })



                .execute(request.getReqObject());
    }
}
