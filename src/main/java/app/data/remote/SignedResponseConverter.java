/*
 * Opens a sealed reply in four steps. It parses the reply as XBaseYsResponse, decrypts Data with R
 * through DesUtil, checks Sign over the plain text plus the suffix with SignatureVerifier, and
 * only then parses the plain text into T with Gson. A reply that fails to parse, decrypt or verify
 * gives null, and exceptions are printed.
 */
package app.data.remote;

import android.util.Log;

import com.alviren.data.base.XBaseYsResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.crypto.DesUtil;
import app.crypto.SignatureVerifier;
import lib.net.http.NetClient;
import lib.net.http.base.callback.ResponseConverter;

public class SignedResponseConverter<T> implements ResponseConverter<T, String> {
    private static final String TAG = "DeThreadCallBack";
    private final TypeToken typeToken;
    private final String suffix;

    public SignedResponseConverter(TypeToken tt) {
        this(tt, "");
    }

    /**
     * The suffix is appended to the decrypted text before verification. With the one-argument
     * constructor it is empty, so the signature covers the text alone.
     */
    public SignedResponseConverter(TypeToken tt, String suffix) {
        this.typeToken = tt;
        this.suffix = suffix;
    }

    private static final int CHUNK_SIZE = 2000;

    /**
     * With TAG, which is 16 characters long, the pieces are 2001 - 16 = 1985 characters each.
     */
    public static void logChunked(String tag,String message) {
        int maxLogLength = CHUNK_SIZE + 1;
        int length = maxLogLength - tag.length();
        while (message.length() > length) {
            Log.i(tag, message.substring(0, length));
            message = message.substring(length);
        }
        Log.i(tag, message);
    }

    @Override
    public T convert(String str) {
        XBaseYsResponse res = new Gson().fromJson(str, new TypeToken<XBaseYsResponse>() {
        }.getType());
        // Gson gives null for an empty body, which goes straight to the null result.
        if (res != null) {
            try {
                logChunked(TAG,"response:" + res);
                String decode = DesUtil.decryptPrimaryPkcs5(res.Data, res.R);
                // The signature covers the decrypted text followed by the suffix.
                String signed = decode + suffix;
                logChunked(TAG,"decode:" + decode);
                // The signed text becomes bytes in the platform's default charset before the
                // check.
                boolean isVerify = SignatureVerifier.verify(signed.getBytes(),
                        NetClient.publicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFc7Nqs5jHr2bW+3ThGi4Mx+grPHk9BboBJLMt3X8Xe72rBYaPgbQbXnEcOGX8W8u/7f6yV3jQACpZTGcKgQLyzSU4gW57ZP+bPxMemksZ5fPH+qDI+5CoQgQXQ1lkt6bcHtNb6pXYp3k7/dKk4m4Ok6TqDNfdUlPDHnOm+QtUoQIDAQAB"),
                        res.Sign);
                logChunked(TAG,"isVerify:" + isVerify);
                // An unverified reply falls through to null, the same result as a parse or decrypt
                // failure.
                if (isVerify) {
                    return new Gson().fromJson(decode, typeToken.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
