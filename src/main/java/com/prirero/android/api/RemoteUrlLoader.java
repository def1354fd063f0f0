/*
 * Builds and runs synchronous okhttp requests on the shared client. Every public method parses the
 * URL and takes a request builder carrying cache control, the event's bearer key and the extra
 * headers. It then adds its method and body and executes the request. The response comes back open
 * and unchecked, so a 404 is returned, not thrown.
 */
package com.prirero.android.api;

import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP requests to a server over okhttp: GET with query params, POST and PUT of a JSON map, bytes or a file. The
 * caller reads and closes the response, whatever its status. With an event, requests carry its auth key
 * ("Authorization: Bearer &lt;auth_key&gt;").
 */
public class RemoteUrlLoader {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Type of the raw byte and file bodies.
     */
    private static final MediaType BINARY = MediaType.parse("application/octet-stream");

    private final String url;
    private final PrireRoEvent event;
    private final Map<String, String> headers;
    /**
     * False adds FORCE_NETWORK, so an answer is never served from the cache.
     */
    private final boolean useCache;

    public RemoteUrlLoader(String url) {
        // No event and no extra headers, and the network is always asked.
        this(url, null, null, false);
    }

    public RemoteUrlLoader(String url, Map<String, String> headers) {
        this(url, null, headers, false);
    }

    /**
     * @param event the event whose node and auth key the requests carry
     */
    public RemoteUrlLoader(String url, PrireRoEvent event, Map<String, String> headers, boolean useCache) {
        this.url = url;
        this.event = event;
        this.headers = headers;
        this.useCache = useCache;
    }

    public Response get() throws IOException {
        return get(null);
    }

    public Response get(Map<String, String> queryParams) throws IOException {
        // newBuilder keeps the URL's own query and params are appended, not replaced, e.g. ...?a=1
        // with {a: 2} gives ?a=1&a=2.
        HttpUrl.Builder httpUrl = parseUrl().newBuilder();
        if (queryParams != null) {
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                httpUrl.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return execute(request(httpUrl.build()).get());
    }

    public Response post(Map<String, ?> params) throws IOException {
        return execute(request(parseUrl()).post(jsonBody(params)));
    }

    public Response post(byte[] body) throws IOException {
        return execute(request(parseUrl()).post(RequestBody.create(BINARY, body)));
    }

    public Response post(File body) throws IOException {
        return execute(request(parseUrl()).post(RequestBody.create(BINARY, body)));
    }

    public Response put(Map<String, ?> params) throws IOException {
        return execute(request(parseUrl()).put(jsonBody(params)));
    }

    public Response put(byte[] body) throws IOException {
        return execute(request(parseUrl()).put(RequestBody.create(BINARY, body)));
    }

    public Response put(File body) throws IOException {
        return execute(request(parseUrl()).put(RequestBody.create(BINARY, body)));
    }

    private HttpUrl parseUrl() throws IOException {
        // HttpUrl.parse returns null for anything but a well-formed http or https URL, so file: or
        // a relative path fails here.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("Not an http(s) URL: " + url);
        }
        return httpUrl;
    }

    private Request.Builder request(HttpUrl httpUrl) {
        Request.Builder request = new Request.Builder().url(httpUrl);
        if (!useCache) {
            request.cacheControl(CacheControl.FORCE_NETWORK);
        }
        // Set before the extra headers, so an Authorization entry among them replaces the bearer
        // key, since header() replaces any earlier value of that name.
        if (event != null && event.getServerAuthKey() != null) {
            request.header("Authorization", "Bearer " + event.getServerAuthKey());
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Entries with a null name or value are skipped.
                if (header.getKey() != null && header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
        }
        return request;
    }

    private static RequestBody jsonBody(Map<String, ?> params) throws IOException {
        // Jackson writes the map as UTF-8 JSON, and a null map becomes the literal null.
        return RequestBody.create(JSON, ObjectMapperFactory.getObjectMapper().writeValueAsBytes(params));
    }

    private static Response execute(Request.Builder request) throws IOException {
        // execute() blocks the calling thread until the response headers arrive, or until a
        // timeout of the shared client fails it with an IOException.
        return HttpClients.get().newCall(request.build()).execute();
    }
}
