/*
 * OkHttp interceptor that transforms both directions of an exchange. The outgoing body is read as
 * text, passed through NetData.wrap and sent as a single URL-encoded form field named data. The
 * incoming body is parsed as JSON, and its data string is passed through NetData.parse and put
 * back as a nested JSON object. Any failure in either step surfaces as an IOException, which the
 * calling layer reports as a network failure.
 */
package net.welbedex.sdk.data.api;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import net.welbedex.sdk.util.NetData;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

final class CryptoInterceptor implements Interceptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request newRequest = originalRequest;
        RequestBody requestBody = originalRequest.body();
        // Requests without a body, such as GET, go out unchanged.
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            String originalRequestBodyString = buffer.readString(UTF_8);
            String encryptedRequestBodyString;
            try {
                // For a body string S, the new body is data= followed by the URL-encoded result of
                // NetData.wrap(S). Encoding escapes characters like +, = and / that would
                // otherwise break form parsing.
                encryptedRequestBodyString = "data=" + URLEncoder.encode(NetData.wrap(originalRequestBodyString), "utf-8");
            } catch (Exception e) {
                throw new IOException("er... Shit Happens", e);
            }
            buffer.close();
            RequestBody newRequestBody = RequestBody.create(FORM_TYPE,
                    encryptedRequestBodyString);
            // Method, URL and headers are kept; only the body and its content type change.
            newRequest = originalRequest.newBuilder()
                    .method(originalRequest.method(), newRequestBody)
                    .build();
        }

        Response originalResponse = chain.proceed(newRequest);
        Response newResponse = originalResponse;
        ResponseBody responseBody = originalResponse.body();
        if (responseBody != null) {
            // string() reads and closes the original body, so a replacement body must be attached
            // before returning.
            String encryptedResponseBodyString = responseBody.string();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(encryptedResponseBodyString);
                // getString throws when the reply is not a JSON object with a data key. This holds
                // for every status code, not only successful ones.
                String data = jsonObject.getString("data");
                String decryptedData = NetData.parse(data);
                // Other top-level keys pass through untouched. Only data changes from a string to
                // an object, so the parsed value must itself be JSON object text.
                jsonObject.put("data", new JSONObject(decryptedData));
            } catch (Exception e) {
                throw new IOException("er... Shit Happens", e);
            }
            String responseBodyString = jsonObject.toString();
            ResponseBody newResponseBody = ResponseBody.create(JSON_TYPE, responseBodyString);
            newResponse = originalResponse.newBuilder()
                    .body(newResponseBody)
                    .build();
        }
        return newResponse;
    }
}
