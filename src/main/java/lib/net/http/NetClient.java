package lib.net.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.net.http.base.RequestException;
import lib.net.http.base.callback.RequestCallback;
import lib.net.http.base.callback.ResponseConverter;

/**
 * Posts a request body as JSON off the main thread, hands the reply text to the request's
 * converter and calls back on the main thread.
 * <p>
 * The system property {@code hw.server} ({@code <baseUrl>|<base64 X.509 RSA public key>}) points
 * every request at another server: {@link #rewrite} swaps the scheme and host of a written URL for
 * the base URL, and {@link #publicKey} gives the key replies are checked with. Unset, the written
 * URLs and key stand.
 */
public class NetClient {
    public static final String SETTING = "hw.server";
    private static final NetClient INSTANCE = new NetClient();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "NetClient");
        t.setDaemon(true);
        return t;
    });

    public static NetClient getInstance() {
        return INSTANCE;
    }

    public Request newRequest() {
        return new Request();
    }

    private static String[] setting() {
        String value = System.getProperty(SETTING);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        int bar = value.indexOf('|');
        return bar < 0 ? new String[]{value.trim(), null}
                : new String[]{value.substring(0, bar).trim(), value.substring(bar + 1).trim()};
    }

    /** The URL with its scheme and host replaced by the setting's base URL; unchanged when unset. */
    public static String rewrite(String url) {
        String[] s = setting();
        if (s == null || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String base = s[0].endsWith("/") ? s[0].substring(0, s[0].length() - 1) : s[0];
        return base + url.substring(end);
    }

    /** The public key named by the setting, else the written one. */
    public static String publicKey(String writtenKey) {
        String[] s = setting();
        return s == null || s[1] == null || s[1].isEmpty() ? writtenKey : s[1];
    }

    public class Request {
        private String url;
        private ResponseConverter<?, String> converter;
        private RequestCallback callback;

        public Request url(String url) {
            this.url = url;
            return this;
        }

        /** The reply type is carried by the converter; kept for the callers that name it. */
        public Request responseType(TypeToken<?> type) {
            return this;
        }

        public Request converter(ResponseConverter<?, String> converter) {
            this.converter = converter;
            return this;
        }

        public Request callback(RequestCallback callback) {
            this.callback = callback;
            return this;
        }

        public void execute(Object body) {
            final String target = rewrite(url);
            final String json = body == null ? "{}" : body instanceof String ? (String) body : new Gson().toJson(body);
            executor.execute(() -> {
                Object result;
                try {
                    String text = post(target, json);
                    result = converter == null ? text : converter.convert(text);
                    if (result == null) {
                        deliver(new RequestException(-2, "ConvertException", "reply could not be converted: " + target), null);
                        return;
                    }
                } catch (RequestException e) {
                    deliver(e, null);
                    return;
                } catch (Exception e) {
                    deliver(new RequestException(-1, e.getClass().getSimpleName(), String.valueOf(e.getMessage())), null);
                    return;
                }
                deliver(null, result);
            });
        }

        @SuppressWarnings("unchecked")
        private void deliver(RequestException error, Object result) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private static String post(String target, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new RequestException(status, "HttpException", "HTTP " + status + " " + conn.getResponseMessage());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
