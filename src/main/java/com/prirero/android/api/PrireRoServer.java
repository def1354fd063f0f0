/*
 * Answers HTTP on the device through Couchbase Lite's REST router. serve() rebuilds each request
 * as a router URLConnection, runs a new Router on it and waits for its callback. It then copies
 * the status, body and headers into a fixed-length NanoHTTPD response, and any exception becomes a
 * 500.
 */
package com.prirero.android.api;

import com.couchbase.lite.Manager;
import com.couchbase.lite.router.Router;
import com.couchbase.lite.router.URLConnection;
import com.google.common.base.Joiner;
import com.google.common.io.ByteStreams;
import com.prirero.android.utils.PrireRoLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

/**
 * The app's local HTTP server, where an event database answers on the device: Couchbase Lite's REST router
 * behind a small HTTP server.
 */
public class PrireRoServer extends NanoHTTPD {

    private static final String TAG = PrireRoServer.class.getSimpleName();

    private final Manager manager;

    /**
     * @param port the port to listen on, 0 for any free one
     */
    public PrireRoServer(String host, int port, Manager manager) {
        super(host, port);
        this.manager = manager;
    }

    public String getHost() {
        return getHostname();
    }

    /**
     * The port actually bound, which differs from the constructor's port when that was 0.
     */
    public int getPort() {
        return getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String query = session.getQueryParameterString();
            // The URL repeats this server's host and port with the request path and raw query,
            // e.g. /db/_all_docs?limit=5.
            URLConnection connection = new URLConnection(new URL("http", getHostname(), getPort(),
                    session.getUri() + (query == null ? "" : "?" + query)));
            connection.setRequestMethod(session.getMethod().name());
            for (Map.Entry<String, String> header : session.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // NanoHTTPD gives header names in lower case. The limit stops the router at the end of
            // the declared body instead of reading on into the socket, and a request without the
            // header passes no body.
            String length = session.getHeaders().get("content-length");
            if (length != null) {
                connection.setRequestInputStream(ByteStreams.limit(session.getInputStream(), Long.parseLong(length)));
            }
            CountDownLatch responseReady = new CountDownLatch(1);
            Router router = new Router(manager, connection);
            router.setCallbackBlock(responseReady::countDown);
            router.start();
            // Waits at most 30 s for the router's callback before reading its response.
            responseReady.await(30, TimeUnit.SECONDS);
            InputStream body = connection.getResponseInputStream();
            byte[] bytes = body == null ? new byte[0] : ByteStreams.toByteArray(body);
            int code = connection.getResponseCode();
            // A custom status lets any numeric code through, not only those of NanoHTTPD's Status
            // enum, e.g. 409 gives the description "409 ".
            Response response = newFixedLengthResponse(new Response.IStatus() {
                @Override
                public String getDescription() {
                    return code + " ";
                }

                @Override
                public int getRequestStatus() {
                    return code;
                }
            }, connection.getHeaderField("Content-Type"), new ByteArrayInputStream(bytes), bytes.length);
            // Content-Type is skipped because it was already given as the response's type, and
            // repeated values are joined with commas, e.g. a and b give "a,b".
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !"Content-Type".equalsIgnoreCase(header.getKey())) {
                    response.addHeader(header.getKey(), Joiner.on(',').join(header.getValue()));
                }
            }
            router.stop();
            return response;
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to serve " + session.getUri(), e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
        }
    }
}
