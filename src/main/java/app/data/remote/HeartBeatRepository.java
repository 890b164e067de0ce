/*
 * Sends a heartbeat carrying the caller's TokenRequest and returns the IntervalInfo from the
 * reply. Unlike the list fetchers, no responseType is set, so the converter's TypeToken alone
 * describes the reply. The callback is optional, because both handlers check it for null before
 * using it. The request itself must be non-null, since its getReqObject() is called when the call
 * is built.
 */
package app.data.remote;

import android.util.Log;

import com.alviren.data.base.XBaseResponse;
import com.alviren.data.bean.IntervalInfo;
import com.alviren.data.request.TokenRequest;
import com.google.gson.reflect.TypeToken;

import app.core.data.remote.callback.ResultCallback;
import lib.net.http.NetClient;
import lib.net.http.base.RequestException;
import lib.net.http.base.callback.RequestCallback;

public class HeartBeatRepository {
    public static void sendHeartBeat(ResultCallback<IntervalInfo> callback, TokenRequest request) {

        NetClient.getInstance()
                .newRequest().url("https://api.service.example/api/EngineHeartBeat/Index")
                .converter(new SignedResponseConverter<XBaseResponse<IntervalInfo>>(new TypeToken<XBaseResponse<IntervalInfo>>() {

                }))
                .callback(new RequestCallback<XBaseResponse<IntervalInfo>>() {
                    @Override
                    public void onError(RequestException e) {
                        // A failure is logged and then reported with a fixed code of -1 instead of
                        // the exception's errorCode.
                        Log.i("LBS_Interval","心跳出问题了:"+e.getMessage());
                        if (callback != null) {
                            callback.onFailure(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(XBaseResponse<IntervalInfo> response) {
                        // A reply without data is dropped silently: neither onSuccess nor
                        // onFailure fires, so a caller waiting on the callback gets no answer.
                        if (callback != null && response.data != null) {
                            Log.i("LBS_Interval","onSuccess:"+response.data.toString());
                            callback.onSuccess(response.data);
                        }
                    }
                })


                .execute(request.getReqObject());
    }
}
