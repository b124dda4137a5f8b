/*
 * Sends form or JSON POST requests with OkHttp and wraps every outcome in a result object instead
 * of throwing. The public post methods validate the URL and body, build a typed RequestBody and
 * hand it to execute. execute adds the ApiConstants headers, runs the call synchronously and reads
 * the whole response body into bytes. Only HTTP 200 counts as success, and the text variants then
 * decode those bytes as UTF-8. A status code of 0 marks failures that never produced an HTTP
 * response.
 */
package com.zenvito.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * http client built on OkHttp
 */
public class HttpClient {

    private String noUrlMessage = "no find url";
    private String invalidUrlMessage = "no find http://?";
    private String noParamsMessage = "no find params";
    private String bytesErrorMessage = "get byte[] failures";
    private String responseErrorMessage = "get http response failures";
    private String charsetErrorMessage = "byte to String error";
    private String emptyMessage = "";

    /**
     * Failed results always have a null body; pass 0 as statusCode when there was no HTTP
     * response.
     */
    private HttpResult errorResult(String message, int statusCode) {
        HttpResult httpResult = new HttpResult();
        httpResult.statusCode = statusCode;
        httpResult.message = message;
        httpResult.body = null;
        httpResult.success = false;
        return httpResult;
    }
    /**
     * Blocks until the response is read or a timeout hits, so call it off the main thread, where
     * Android rejects network access. Any exception yields a failed result with status 0, and its
     * getMessage value becomes the message.
     */
    private HttpResult execute(String apiUrl, RequestBody body) {
        try {
            // cache
            File cacheDir = new File("cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // 2048 * 1024 = 2,097,152 bytes, about 2 MB of response cache.
            Cache cache = new Cache(cacheDir, 2048L * 1024L);

            // A new client and cache are built for every request, with 10-second connect, read and
            // write timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .cache(cache)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            try {
                // Request.Builder.url throws IllegalArgumentException for a URL OkHttp cannot
                // parse, which becomes a status-0 failure.
                builder.url(apiUrl);
            } catch (Exception ex) {
                //检查是否存在http://
                return errorResult(invalidUrlMessage, 0);
            }
            builder.header("User-Agent", ApiConstants.userAgent);
            builder.header("Connection", "Keep-Alive");
            builder.header("Accept", ApiConstants.acceptHeader);
            builder.header("Accept-Language", ApiConstants.acceptLanguage);
            // Without a body, the builder keeps its default GET method.
            if (body != null) {
                builder.post(body);
            }
            Call call = client.newCall(builder.build());
            try {
                Response response = call.execute();
                int statusCode = response.code();
                // Other 2xx codes, such as 204, fail here with the response-error message and
                // their own code.
                if (response.isSuccessful() && statusCode == 200) {
                        InputStream  inputStream = response.body().byteStream();
                        // Read response into a byte array
                        try {
                            // readBytes closes the body stream once it has been drained.
                            byte[] data = readBytes(inputStream);
                            return successResult(data, statusCode);
                        } catch (Exception ex) {
                            return errorResult(bytesErrorMessage, statusCode);
                        }
                } else {
                    response.close();
                    return errorResult(responseErrorMessage, statusCode);
                }
            } catch (IOException exception) {
                // Connection errors and timeouts land here, with status 0 and the exception's
                // message.
                return errorResult(exception.getMessage(),0);
            }
        } catch (Exception exception) {
            return errorResult(exception.getMessage(),0);
        }
    }
    private HttpResult successResult(byte[] data, int statusCode) {
        // Rechecks the 200 rule, so this helper cannot report success for any other code.
        if (statusCode != 200) {
            return errorResult(responseErrorMessage, statusCode);
        }
        HttpResult httpResult = new HttpResult();
        httpResult.statusCode = statusCode;
        httpResult.message = emptyMessage;
        httpResult.body = data;
        httpResult.success = true;
        return httpResult;
    }
    /**
     * Copies the code and message and starts from an empty body; for a successful result, the
     * bytes are decoded as UTF-8 into body.
     */
    private TextResult toTextResult(HttpResult httpResult) {
        TextResult textResult = new TextResult();
        textResult.statusCode = httpResult.statusCode;
        textResult.message = httpResult.message;
        textResult.success = false;
        textResult.body = "";
        if (httpResult.success) {
            textResult.success = httpResult.success;
            try {
                textResult.body = new String(httpResult.body, "UTF-8");
                textResult.success = true;
            } catch(Exception ex) {
                textResult.message = charsetErrorMessage;
            }
        }
        return textResult;
    }

    private boolean isInvalidUrl(String apiUrl) {
        HttpUrl url = HttpUrl.parse(apiUrl);
        if (url == null) {
            return true;
        }
        return false;
    }
    /**
     * Same conversion as toTextResult, but into a StringResult; postJsonText uses it.
     */
    private StringResult toStringResult(HttpResult httpResult) {
        StringResult stringResult = new StringResult();
        stringResult.statusCode = httpResult.statusCode;
        stringResult.message = httpResult.message;
        stringResult.success = false;
        stringResult.body = "";
        if (httpResult.success) {
            stringResult.success = true;
            try {
                stringResult.body = new String(httpResult.body, "UTF-8");
                stringResult.success = true;
            } catch(Exception ex) {
                stringResult.message = charsetErrorMessage;
            }
        }
        return stringResult;
    }

    public TextResult postFormText(String apiUrl, String form) {
        return toTextResult(postForm(apiUrl, form));
    }

    /**
     * read bytes
     * @param inputStream InputStream
     * @return byte[]
     * @throws IOException IOException
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        // Copies in 1024-byte chunks until read returns -1, so the whole response is held in
        // memory.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        inputStream.close();
        return byteBuffer.toByteArray();
    }

    /**
     * send a http form request
     * @param apiUrl API address
     * @param form request param
     * @return response byte[]
     */
    public HttpResult postForm(String apiUrl, String form) {
        //check apiUrl
        if (isInvalidUrl(apiUrl)) {
            return errorResult(noUrlMessage, 0);
        }
        // The form string is sent as given, so the caller must already have URL-encoded it; a null
        // or empty form is rejected with status 0.
        if (TextUtils.isEmpty(form)) {
            return errorResult(noParamsMessage, 0);
        }
        MediaType type = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
        RequestBody body = RequestBody.create(type, form);
        return execute(apiUrl, body);
    }

    /**
     * send a http json request
     * @param apiUrl API address
     * @param json request param
     * @return response as text
     */
    public StringResult postJsonText(String apiUrl, String json) {
        return toStringResult(postJson(apiUrl, json));
    }
    /**
     * send a http json request
     * @param apiUrl API address
     * @param json request param
     * @return response byte array
     */
    public HttpResult postJson(String apiUrl, String json) {
        //check apiUrl
        if (isInvalidUrl(apiUrl)) {
            return errorResult(noUrlMessage, 0);
        }
        if (TextUtils.isEmpty(json)) {
            return errorResult(noParamsMessage, 0);
        }
        MediaType type = MediaType.parse("application/json;charset=UTF-8");
        // Same checks and status-0 failures as postForm; the JSON text is sent unchanged with a
        // UTF-8 content type.
        RequestBody body = RequestBody.create(type, json);
        return execute(apiUrl, body);
    }
}
