package com.prirero.android.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL's content, with optional request headers: http(s) over okhttp, other schemes (file:) by
 * java.net.URL.
 */
public class UrlLoader {

    private final String url;
    private final Map<String, String> headers;

    public UrlLoader(String url) {
        this(url, Collections.emptyMap());
    }

    public UrlLoader(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    /**
     * The response body; the caller closes it.
     *
     * @throws IOException when the server answers other than 2xx, or can't be reached
     */
    public InputStream getInputStream() throws IOException {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return new URL(url).openStream();
        }
        Request.Builder request = new Request.Builder().url(httpUrl).get();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
        }
        Response response = HttpClients.get().newCall(request.build()).execute();
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("GET " + url + " answered " + response.code());
        }
        return response.body().byteStream();
    }
}
