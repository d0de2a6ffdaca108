/*
 * Sends one HTTP call through a shared OkHttpClient and turns the answer into a Gson object, a
 * body string or a downloaded file. request builds a form, multipart or query from the map; send
 * runs the call and records the status; fail passes that status and a message to the callback. The
 * status field belongs to the instance and starts at -1, so a failure reports the last HTTP code
 * seen, or -1 when no response arrived. setClient swaps the static client, and every later request
 * on any instance uses it.
 */
package com.solmelio.gansu.common.http.core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solmelio.gansu.common.http.core.model.HttpMethod;
import com.solmelio.gansu.common.http.core.model.RequestParam;
import com.solmelio.gansu.common.http.progress.ProgressHelper.ProgressBody;
import com.solmelio.gansu.common.http.progress.ProgressHelper.ProgressBody.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the portal. A url that is not absolute is a path relative to the portal host. A
 * failure is told to the callback, which may be null.
 */
public class HttpRequest {

    private static final String HOST = "https://portal.example/";
    private static final Gson GSON = new Gson();
    /**
     * Shared by all instances; replacing it through setClient affects every request made
     * afterwards, for example to add interceptors.
     */
    private static OkHttpClient client = new OkHttpClient();

    private final String url;
    private final HttpCallback httpCallback;
    /**
     * Overwritten only when a response arrives, so a connection error still reports -1. Example: a
     * 500 answer sets 500, and fail then passes 500.
     */
    private int status = -1;

    public HttpRequest(String url, HttpCallback httpCallback) {
        // HttpUrl.parse returns null for text without a scheme, so a relative path such as "api/x"
        // gets the host prefixed, while an absolute http or https url is kept unchanged.
        this.url = HttpUrl.parse(url) != null ? url : HOST + url;
        this.httpCallback = httpCallback;
    }

    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public RequestParam createParam(String name, Object value) {
        return new RequestParam(name, value);
    }

    public <T> T request(Class<T> clazz, HttpMethod method, RequestParam... params) {
        // Passes an empty map, so no form fields or query parameters are added.
        return request(clazz, method, Collections.emptyMap(), params);
    }

    /**
     * GET sends the map as the query, POST as a form body, POSTFILE as a multipart form with each
     * File param as a file part. On a failure a new T is returned, so its _success is false.
     */
    public <T> T request(Class<T> clazz, HttpMethod method, Map<String, String> map, RequestParam... params) {
        // HttpUrl.get throws on a url it cannot parse, so a malformed url fails here rather than
        // in the callback.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        Request.Builder builder = new Request.Builder();
        // Request.Builder defaults to GET when no body is set, so GET and DOWNLOAD both fall to
        // the last branch.
        if (method == HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            builder.post(form.build());
        } else if (method == HttpMethod.POSTFILE) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue());
            }
            // Params whose value is not a File are skipped. The param name becomes the form field
            // name, and the file's own name becomes the filename.
            for (RequestParam param : params) {
                if (param.getValue() instanceof File) {
                    File file = (File) param.getValue();
                    // A null media type sends the part without a Content-Type header.
                    multipart.addFormDataPart(param.getName(), file.getName(), RequestBody.create(file, null));
                }
            }
            builder.post(multipart.build());
        } else {
            // For GET and DOWNLOAD the map becomes the query string, and params are ignored.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // send returns null on a non-2xx status or an I/O error, having already told the callback,
        // so that path skips to the empty object.
        String body = send(builder.url(urlBuilder.build()).build());
        if (body != null) {
            try {
                T result = GSON.fromJson(body, clazz);
                // Gson returns null for an empty body, which is reported like unparseable text.
                if (result != null) {
                    return result;
                }
            } catch (JsonParseException e) {
                // The parser's message replaces the body in the failure text.
                body = e.getMessage();
            }
            // status still holds the 2xx code here, so a parse failure reports, for example, 200.
            fail("not JSON: " + body);
        }
        // Parsing "{}" yields a T with default fields, so a CommonResponse subclass comes back
        // with _success false.
        return GSON.fromJson("{}", clazz);
    }

    /**
     * Returns the body text of url + path, or null on a failure.
     */
    public String requestString(String path, HttpMethod method) {
        // path is appended to url as plain text, so url must end where path begins. method is not
        // used, and the call is always a GET.
        return send(new Request.Builder().url(url + path).build());
    }

    /**
     * Downloads url + path into the File of the param named "file", reporting to the
     * ProgressListener of the param named "callback". Returns 0 on success, else the HTTP status or
     * -1; a failed download leaves no file behind.
     */
    public int execute(String path, HttpMethod method, RequestParam... params) {
        File file = null;
        ProgressListener listener = null;
        // Params named anything other than "file" or "callback" are ignored, and a later param
        // with the same name replaces an earlier one.
        for (RequestParam param : params) {
            if ("file".equals(param.getName())) {
                file = (File) param.getValue();
            } else if ("callback".equals(param.getName())) {
                listener = (ProgressListener) param.getValue();
            }
        }
        // A GET of url + path. Try-with-resources closes the response even when the copy fails,
        // which frees the connection.
        try (Response response = client.newCall(new Request.Builder().url(url + path).build()).execute()) {
            status = response.code();
            if (response.isSuccessful()) {
                // Reading through ProgressBody lets the listener see every chunk. REPLACE_EXISTING
                // overwrites a file left by an earlier download.
                Files.copy(new ProgressBody(response.body(), listener).byteStream(), file.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                return 0;
            }
            // On a non-2xx answer the file is not written, and the status is returned below.
            fail(response.message());
        } catch (IOException e) {
            // An I/O error can break the copy partway through, so the partial file is removed
            // before the failure is reported.
            file.delete();
            fail(e.getMessage());
        }
        // Reached only on failure: the HTTP code, or -1 when no response came.
        return status;
    }

    /**
     * Used by both request and requestString. It returns the body text for a 2xx answer; otherwise
     * it tells the callback and returns null.
     */
    private String send(Request request) {
        try (Response response = client.newCall(request).execute()) {
            status = response.code();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory before the try closes the response.
                return response.body().string();
            }
            fail(response.message());
        } catch (IOException e) {
            fail(e.getMessage());
        }
        return null;
    }

    /**
     * With a null callback, failures are not reported anywhere; the caller still sees the null or
     * default result.
     */
    private void fail(String message) {
        if (httpCallback != null) {
            httpCallback.onFailure(status, message);
        }
    }
}
