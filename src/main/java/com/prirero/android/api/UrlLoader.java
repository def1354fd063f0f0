package com.prirero.android.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Downloads a URL's content, with optional request headers.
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
     */
    public InputStream getInputStream() throws IOException {
        throw new UnsupportedOperationException();
    }
}
