/*
 * Every public request first checks for a connected network, then talks HTTP through
 * HttpURLConnection or a Retrofit adapter. get is unsigned. post and the Retrofit services add the
 * X-Auth header built by getAuthenticationHeader, which reads the access key and signature key
 * from PwCoreSession at the moment the request is made. The signature covers the exact text on the
 * wire, so for an encrypted post it is computed over the cipher text. Connections are always
 * disconnected in finally blocks, and response streams are closed after reading.
 */
package com.dorvofen.core.internal;

import android.content.Context;

import com.dorvofen.core.Config;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.SessionData;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SignatureException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

/**
 * Requests of the modules to the servers. Signed requests carry the header
 * X-Auth: accessKey:timestamp:HMAC(METHOD&accessKey&timestamp&body, signatureKey), where body is the
 * JSON sent (for GETs, the JSON params put in the query). Offline, requests throw NoInternetException.
 */
public final class ServerUtilities {

    private static final String TAG = "CoreServerUtilities";
    /**
     * One Gson serves both the signing code and the Retrofit converter, so the JSON that is signed
     * and the JSON that is sent come from the same settings.
     */
    private static final Gson GSON = new Gson();

    private ServerUtilities() {
    }

    /**
     * Unsigned GET of a file or document.
     *
     * @return the response body of a 200 or 204 answer.
     * @throws IOException for any other answer or a failed connection.
     */
    public static String get(Context context, String url) throws IOException, NoInternetException {
        checkInternetAvailability(context);
        PwLog.p(TAG, "GET " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request and waits for the answer; any status other than
            // the two below ends as an IOException.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NO_CONTENT) {
                throw new IOException("Get failed with error code " + status);
            }
            // For a 204 with no body, the read yields an empty string.
            return readFully(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Signed POST of a JSON body, encrypted with the app's encryption key when asked (then sent as
     * application/json-encrypted and signed over the encrypted text).
     *
     * @throws IOException when the server answers other than 200 or 204, or the connection fails.
     */
    public static void post(Context context, String url, String json, boolean encrypt)
            throws IOException, NoInternetException, EncryptionException {
        checkInternetAvailability(context);
        String body = json;
        String contentType = "application/json";
        if (encrypt) {
            body = CoreFactory.createCryptor().encrypt(json, nonNull(PwCoreSession.getInstance().getEncryptionKey()));
            // encrypt reports any failure as null rather than throwing, so this check is the only
            // signal of it.
            if (body == null) {
                throw new EncryptionException("Failed to encrypt body.");
            }
            contentType = "application/json-encrypted";
        }
        // The log shows the plain JSON even when the body on the wire is encrypted.
        PwLog.p(TAG, "POST " + url + " body: " + json);
        byte[] bytes = body.getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The fixed length must count bytes, not characters: "é" is one char but two UTF-8
            // bytes.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            // Signed over body, the text actually sent, which is the cipher text when encrypt is
            // true.
            conn.setRequestProperty("X-Auth", getAuthenticationHeader("POST", body));
            OutputStream os = conn.getOutputStream();
            os.write(bytes);
            // Closing the stream completes the upload before the status is read.
            os.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NO_CONTENT) {
                // getErrorStream can be null, for example when the server sent no body, and the
                // message then omits the response.
                InputStream error = conn.getErrorStream();
                throw new IOException("Post failed with error code " + status
                        + (error != null ? " response:" + readFully(error) : ""));
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A Retrofit proxy of the service interface on baseUrl, whose requests carry the X-Auth header
     * signed over body for method. body is the JSON text (a String is taken as it is, any other object
     * as its Gson JSON, which is also what Retrofit sends for an @Body of it); "" for none.
     * Errors of the calls themselves reach the caller as RetrofitError.
     */
    public static <T> T getRestService(Context context, Object body, String baseUrl, final String method,
            Class<T> service) throws IOException, NoInternetException, EncryptionException {
        checkInternetAvailability(context);
        // Computed once, before the adapter is built, so every call on the returned proxy signs
        // this same body text.
        final String signedBody = body == null ? "" : (body instanceof String ? (String) body : GSON.toJson(body));
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(new UrlConnectionClient())
                .setConverter(new GsonConverter(GSON))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Runs for each request the proxy makes, so each request gets a fresh
                        // timestamp while the method and signed body stay the ones passed here.
                        request.addHeader("X-Auth", getAuthenticationHeader(method, signedBody));
                    }
                })
                .setLogLevel(Config.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();
        return adapter.create(service);
    }

    /**
     * URL-encodes the text (UTF-8).
     */
    public static String encodeString(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * accessKey:timestamp:signature; "" if signing fails.
     */
    static String getAuthenticationHeader(String method, String body) {
        SessionData data = PwCoreSession.getInstance().getSessionData();
        String accessKey = nonNull(data == null ? null : data.getAppAccessKey());
        // Adding 500 before dividing rounds to the nearest second: 10,499 ms gives 10 s and 10,500
        // ms gives 11 s.
        long timestamp = (System.currentTimeMillis() + 500) / 1000;
        // Fields are joined with "&" in a fixed order; for a POST of {} with access key k at 11 s,
        // the text is POST&k&11&{}.
        String toSign = method + "&" + accessKey + "&" + timestamp + "&" + body;
        try {
            String signature = CoreFactory.createCryptor().hash(toSign,
                    nonNull(PwCoreSession.getInstance().getSignatureKey()));
            return accessKey + ":" + timestamp + ":" + signature;
        } catch (SignatureException e) {
            PwLog.e(TAG, "Could not sign the request: " + e.getMessage());
            // The request is still sent, with an empty X-Auth value.
            return "";
        }
    }

    private static void checkInternetAvailability(Context context) throws NoInternetException {
        // Only the offline code 0 blocks; Wi-Fi and other networks both pass.
        if (Utils.isInternetAvailable(context) == 0) {
            throw new NoInternetException("Cannot perform request, internet connection not available at this time.");
        }
    }

    private static String nonNull(String value) {
        // Missing session values become "" so that concatenation and key derivation never receive
        // null.
        return value == null ? "" : value;
    }

    private static String readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until end of stream, then decodes all the bytes at once as
            // UTF-8, so a multi-byte character split across two chunks is still decoded whole.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
