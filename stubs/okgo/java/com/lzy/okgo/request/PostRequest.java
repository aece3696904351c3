// Stand-in for the OkGo HTTP library's POST request (com.lzy.okgo): headers, form or multipart
// params or a given body, sent asynchronously through OkHttp 3.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {

    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private final List<String[]> stringParams = new ArrayList<>();
    private final List<Object[]> fileParams = new ArrayList<>();
    private RequestBody requestBody;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> headers(String key, String value) {
        headers.set(key, value);
        return this;
    }

    /**
     * Each call adds a pair, so a repeated key is sent more than once; OkGo's own params replaces
     * the earlier value for the same key by default.
     */
    public PostRequest<T> params(String key, String value) {
        stringParams.add(new String[]{key, value});
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        fileParams.add(new Object[]{key, file});
        return this;
    }

    // 直接给出请求体，替代 params
    public PostRequest<T> upRequestBody(RequestBody body) {
        requestBody = body;
        return this;
    }

    public void execute(Callback<T> callback) {
        OkGo okGo = OkGo.getInstance();
        Request request = new Request.Builder().url(url).headers(headers.build()).post(buildBody()).build();
        okGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Every non-2xx status goes to onError here without convertResponse; OkGo
                    // itself reports only 404 and 5xx as network errors and converts the body for
                    // other codes.
                    if (!response.isSuccessful()) {
                        deliverError(callback, new IOException("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    T body = callback.convertResponse(response);
                    okGo.getDelivery().post(() -> callback.onSuccess(Response.success(body)));
                } catch (Throwable e) {
                    deliverError(callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private RequestBody buildBody() {
        if (requestBody != null) {
            return requestBody;
        }
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : stringParams) {
                form.add(param[0], param[1]);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] param : stringParams) {
            multipart.addFormDataPart(param[0], param[1]);
        }
        for (Object[] param : fileParams) {
            File file = (File) param[1];
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            multipart.addFormDataPart((String) param[0], file.getName(), RequestBody.create(mediaType, file));
        }
        return multipart.build();
    }

    private void deliverError(Callback<T> callback, Throwable e) {
        OkGo.getInstance().getDelivery().post(() -> callback.onError(Response.error(e)));
    }
}
