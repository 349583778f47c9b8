/*
 * Holds one request's query parameters, headers and raw JSON body; only ClientBuilder can create
 * it, and HttpUtils reads the package-private fields.
 */
package com.fenvabex.network.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求的参数：URL 查询参数、请求头和 JSON 请求体
 */
public class HttpRequest {

    final Map<String, String> urlParams;
    final Map<String, String> headerParams;
    final String bodyParams;

    private HttpRequest(ClientBuilder builder) {
        urlParams = builder.urlParams;
        headerParams = builder.headerParams;
        bodyParams = builder.bodyParams;
    }

    public static class ClientBuilder {
        /**
         * LinkedHashMap keeps insertion order, so parameters and headers go out in the order
         * added; adding a key twice keeps the last value at the first position.
         */
        private final Map<String, String> urlParams = new LinkedHashMap<>();
        private final Map<String, String> headerParams = new LinkedHashMap<>();
        private String bodyParams;

        public ClientBuilder addUrlParams(String key, String value) {
            urlParams.put(key, value);
            return this;
        }

        public ClientBuilder addHeaderParams(String key, String value) {
            headerParams.put(key, value);
            return this;
        }

        public ClientBuilder addBodyParams(String json) {
            bodyParams = json;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
