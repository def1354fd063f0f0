package com.prirero.android.api;

import com.prirero.android.models.PrireRoEvent;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/**
 * HTTP requests to a server: GET with query params, POST and PUT of a JSON map, bytes or a file.
 */
public class RemoteUrlLoader {

    private final String url;
    private final PrireRoEvent event;
    private final Map<String, String> headers;
    private final boolean useCache;

    public RemoteUrlLoader(String url) {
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
        throw new UnsupportedOperationException();
    }

    public Response get(Map<String, String> queryParams) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Response post(Map<String, ?> params) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Response post(byte[] body) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Response post(File body) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Response put(Map<String, ?> params) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Response put(byte[] body) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Response put(File body) throws IOException {
        throw new UnsupportedOperationException();
    }
}
