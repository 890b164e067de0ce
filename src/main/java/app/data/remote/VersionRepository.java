/*
 * Asks the update service whether a newer build exists for a given version code. checkVersion
 * fills a VersionRequest with that code, the tool key and a fixed package name, then sends it. The
 * same toolKey is passed both to the converter and to getReqObject, so building the request and
 * decoding the reply use one key. Exceptions thrown while building or starting the request are
 * printed and swallowed, and in that case the callback is never called.
 */
package app.data.remote;

import com.alviren.data.base.XBaseResponse;
import com.alviren.data.bean.VersionDataInfo;
import com.alviren.data.bean.VersionInfo;
import com.alviren.data.request.VersionRequest;
import com.google.gson.reflect.TypeToken;

import app.core.data.remote.callback.ResultCallback;
import lib.net.http.NetClient;
import lib.net.http.base.RequestException;
import lib.net.http.base.callback.RequestCallback;

public class VersionRepository {
    /**
     * This one constant feeds the request field, the converter and getReqObject, so those three
     * uses stay in step.
     */
    private static final String toolKey = "YOUR_TOOL_KEY";

    public static void checkVersion(int versionCode, ResultCallback<VersionInfo> callback) {

        try {
            VersionRequest request=new VersionRequest();
            request.ApkVersion=versionCode;
            request.ToolKey = toolKey;
            request.PackageName= "com.example.app";
            NetClient.getInstance()
                    .newRequest().url("http://update.service.example/api/VersionUpdate/Index")
                    .converter(new SignedResponseConverter<XBaseResponse<VersionDataInfo>>(new TypeToken<XBaseResponse<VersionDataInfo>>() {

                    }, toolKey))
                    .callback(new RequestCallback<XBaseResponse<VersionDataInfo>>() {
                        @Override
                        public void onError(RequestException e) {
                            // Reports the exception's classErrorName rather than its message.
                            callback.onFailure(e.errorCode, e.classErrorName);
                        }

                        @Override
                        public void onSuccess(XBaseResponse<VersionDataInfo> response) {
                            // A reply with no data or no Apk is reported as onSuccess(null), not
                            // as a failure, so callers must handle a null VersionInfo.
                            if (response.data != null && response.data.Apk != null) {
                                callback.onSuccess(response.data.Apk);
                            } else {
                                callback.onSuccess(null);
                            }
                        }
                    })
                    .execute(request.getReqObject(toolKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
