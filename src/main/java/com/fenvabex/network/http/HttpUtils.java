/*
 * Sends GET and POST requests through a shared OkHttp client and delivers text results to a
 * StringCallback on the main thread. get() and post() build a request from the URL, an HttpRequest
 * and a tag, then enqueue it. A 2xx response goes to onSuccess with the body text, and any other
 * status goes to onFailure wrapped in an HttpException. The tag ties calls to cancelRequestByTag.
 * initClient() replaces the static client, so its interceptors apply only to requests made after
 * that call.
 */
package com.fenvabex.network.http;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.network.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * 基于 OkHttp 的网络请求；回调都在主线程执行
 */
public class HttpUtils {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static OkHttpClient sClient = new OkHttpClient();
    private static HttpUtils sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtils();
        }
        return sInstance;
    }

    /**
     * 换用按 builder 新建的客户端，之后的请求都经过它的拦截器
     */
    public static void initClient(ClientBuilder builder) {
        sClient = builder.build();
    }

    public void get(Object tag, String url, HttpRequest request, StringCallback callback) {
        enqueue(newRequest(tag, url, request).get().build(), callback);
    }

    /**
     * 请求体为 addBodyParams 给出的 JSON，没有时为空
     */
    public void post(Object tag, String url, HttpRequest request, StringCallback callback) {
        String body = request.bodyParams == null ? "" : request.bodyParams;
        enqueue(newRequest(tag, url, request).post(RequestBody.create(body, JSON)).build(), callback);
    }

    public void cancelRequestByTag(Object tag) {
        // Gathers both queued and running calls, since a call tagged for cancelling may be in
        // either state; tags are compared with equals against the tag passed to get or post.
        List<Call> calls = new ArrayList<>(sClient.dispatcher().queuedCalls());
        calls.addAll(sClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private Request.Builder newRequest(Object tag, String url, HttpRequest request) {
        // HttpUrl.get throws on a malformed URL, so a bad url fails in the caller rather than in
        // onFailure. Query parameters already in url stay, and urlParams follow them in insertion
        // order: a=1 plus b=2 and c=3 gives a=1&b=2&c=3.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : request.urlParams.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
        for (Map.Entry<String, String> header : request.headerParams.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder;
    }

    private void enqueue(Request request, StringCallback callback) {
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled by cancelRequestByTag answers nobody: its screen is gone.
                if (!call.isCanceled()) mainHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, the error branch included;
                // string() reads the whole body into memory first.
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (response.isSuccessful()) {
                        mainHandler.post(() -> callback.onSuccess(text));
                    } else {
                        // The body text is copied into a fresh body because the original has been
                        // consumed and will be closed. The response keeps its status and headers
                        // with the body stripped, so onFailure can read the status code from the
                        // HttpException.
                        HttpException error = new HttpException(retrofit2.Response.error(
                                ResponseBody.create(text, body == null ? null : body.contentType()),
                                response.newBuilder().body(null).build()));
                        mainHandler.post(() -> callback.onFailure(error));
                    }
                } catch (IOException e) {
                    if (!call.isCanceled()) mainHandler.post(() -> callback.onFailure(e));
                }
            }
        });
    }

    public static class ClientBuilder {
        private final List<Interceptor> interceptors = new ArrayList<>();

        public ClientBuilder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        OkHttpClient build() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            return builder.build();
        }
    }
}
