/*
 * Produces the converter's T by reading the bundled aa.json asset in full, logging the text in
 * chunks and parsing it with Gson into the type of the given TypeToken. Any failure while reading
 * or parsing is printed and gives null. The streams are closed in finally on every path.
 */
package app.data.remote;

import android.content.Context;
import android.util.Log;

import app.core.AppContextHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lody.virtual.helper.utils.VLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lib.net.http.base.callback.ResponseConverter;

public class AssetJsonConverter<T> implements ResponseConverter<T, String> {
    private static final String TAG = "DeThreadCallBack";
    private final TypeToken typeToken;
    private final String suffix;

    public AssetJsonConverter(TypeToken tt) {
        this(tt, "");
    }

    public AssetJsonConverter(TypeToken tt, String suffix) {
        this.typeToken = tt;
        this.suffix = suffix;
    }

    private static final int CHUNK_SIZE = 2000;

    /**
     * The message is split into pieces of 2001 minus the tag length. For example, tag "decode" (6
     * characters) gives 1995-character pieces, so a 4000-character text logs 1995 and 1995 through
     * Log and the last 10 through VLog.
     */
    public static void logChunked(String tag, String message) {
        int maxLogLength = CHUNK_SIZE + 1;
        int length = maxLogLength - tag.length();
        while (message.length() > length) {
            Log.i(tag, message.substring(0, length));
            message = message.substring(length);
        }
        VLog.i(tag, message);
    }

    @Override
    public T convert(String str) {
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            // The response body is ignored; the bundled aa.json asset is parsed instead.
            Context context = AppContextHolder.INSTANCE.getContext();
            in = context.getAssets().open("aa.json");
            byte[] buffer = new byte[4096];

            baos = new ByteArrayOutputStream();
            int count;
            while ((count = in.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            // The bytes are decoded with the platform's default charset.
            String result = new String(baos.toByteArray());

            logChunked("decode", result);
            // The raw TypeToken decides the class that Gson builds, and it is returned as T
            // without a check.
            return new Gson().fromJson(result, typeToken.getType());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (baos != null) {

                    baos.close();

                }


            } catch (IOException e) {
                // A failure to close is only logged and does not change the result.
                Log.e(TAG, "getStates", e);
            }
        }
        return null;
    }


}
