/*
 * Exposes the script-facing context: a fixed environment string, lazily created event, app and
 * device wrappers, and an HTTP helper. request builds a supplier that turns its argument into a
 * URL and optional parameter map, runs asHttpRequest, and packs an error map or response map into
 * an array; executeAppScriptsWorkers receives that supplier together with the script callback.
 * asHttpRequest picks the verb through RemoteUrlLoader and returns statusCode, headers and body as
 * a plain map.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.io.ByteStreams;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import java8.util.function.Supplier;

import okhttp3.Response;

public class AsContext extends JsAwareObject {

    public static final String environment = "mobileapp";
    private static final long serialVersionUID = 4437013584870366943L;
    private static final String TAG = AsContext.class.getSimpleName();

    @SuppressWarnings("unused")
    public String getEnv() {
        return environment;
    }

    public JsObjectAdapter<AsEvent> getEvent() throws IllegalAccessException, InstantiationException,
            InvocationTargetException {
        // Created through the JS engine on first access and cached in the public field, so later
        // calls return the same wrapper; getApp and getDevice work the same way.
        if (event==null) {
            event = getJsEngine().newObject(AsEvent.class);
        }
        return event;
    }

    public JsObjectAdapter<AsApp> getApp() throws IllegalAccessException, InstantiationException,
            InvocationTargetException {
        if (app==null) {
            app = getJsEngine().newObject(AsApp.class);
        }
        return app;
    }

    public JsObjectAdapter<AsDevice> getDevice() throws IllegalAccessException, InstantiationException,
            InvocationTargetException {
        if (device==null) {
            device = getJsEngine().newObject(AsDevice.class);
        }
        return device;
    }

    public void request(final Object urlOrParams, @NonNull final AsFunction callBackFunction) {
        Supplier<Object[]> requester = () -> {
            Map<String, Object> error = null;
            Map<String, Object> resp  = null;
            String url    = null;
            Map    params = null;

            // A plain string is taken as the URL; anything else is cast to a Map, whose url entry
            // then sets url.
            if (urlOrParams instanceof String) {
                url = CouchTyper.toString(urlOrParams);
            }
            else {
                //noinspection unchecked
                params = (Map) urlOrParams;
            }

            if (params!=null) url = CouchTyper.toString(params.get("url"));

            // Exactly one of error and resp ends up non-null, and toArray receives them in that
            // order.
            try {
                resp = asHttpRequest(url, params);
            }
            catch (UnknownHostException uhe) {
                // A missing host gets the fixed code 4000, letting scripts tell an offline device
                // from other failures, which carry only the exception message.
                PrireRoLog.w(TAG,"UnknownHostException: url: " + url, uhe);
                error = new HashMap<>();
                error.put("error_code", 4000);
                error.put("message", "No connection with server");
            }
            catch (Exception e) {
                PrireRoLog.w(TAG, "Request failed. Incoming data: url: " + url, e);
                // singletonMap is immutable, and the message is null when the exception has none.
                error = Collections.singletonMap("message", e.getMessage());
            }

            return toArray(error, resp);
        };

        executeAppScriptsWorkers(requester, callBackFunction);
    }

    /**
     * Static and synchronous, so it can be called outside request; I/O errors propagate to the
     * caller.
     */
    public static Map<String,Object> asHttpRequest(final String url, final Map params) throws IOException {
        Map<String, Object> resp = new HashMap<>();
        String method;
        Map headers;
        Map queryParams;
        Map body       = null;

        byte[] bodyBytes  = null;
        File   bodyFile   = null;

        if (params!=null) {
            method = CouchTyper.toString(params.get("method"));
            headers = (Map) params.get("headers");
            queryParams = (Map) params.get("query");
            Object bodyObject = params.get("body");

            // The body type chooses the upload form: a Map is passed on as is, a String is encoded
            // with the platform default charset, a stream is read fully into memory, and a File is
            // passed through.
            if (bodyObject instanceof Map) {
                //noinspection unchecked
                body = (Map) bodyObject;
            }
            else if (bodyObject instanceof String) {
                bodyBytes = ((String) bodyObject).getBytes();
            }
            else if (bodyObject instanceof InputStream) {
                bodyBytes = ByteStreams.toByteArray((InputStream) bodyObject);
            }
            else if (bodyObject instanceof File) {
                bodyFile = (File) bodyObject;
            }
        }
        else {
            // With no params the request falls to the default branch as a GET with an empty query
            // map.
            method = "";
            headers = null;
            queryParams = new HashMap<>();
        }

        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(url, headers);

        Response response;
        // Method names match case-sensitively, so anything other than POST or PUT, e.g. "post" or
        // "DELETE", is sent as a GET.
        switch (method) {
            case "POST" :
                // Raw bytes win over a file, which wins over the map body; when no body was given,
                // the map argument is null.
                if (bodyBytes!=null) {
                    response = remoteUrlLoader.post(bodyBytes);
                }
                else if (bodyFile!=null) {
                    response = remoteUrlLoader.post(bodyFile);
                }
                else {
                    response = remoteUrlLoader.post(body);
                }
                break;
            case "PUT" :
                if (bodyBytes!=null) {
                    response = remoteUrlLoader.put(bodyBytes);
                }
                else if (bodyFile!=null) {
                    response = remoteUrlLoader.put(bodyFile);
                }
                else {
                    response = remoteUrlLoader.put(body);
                }
                break;
            case "GET" :
            default    :
                // A null query map, which happens when params lack a query entry, selects the
                // plain get().
                if (queryParams!=null) {
                    final Map<String, String> stringParams = UrlUtils.fromJsToStringQueryParams(queryParams);
                    response = remoteUrlLoader.get(stringParams);
                }
                else {
                    response = remoteUrlLoader.get();
                }
        }

        // Single-valued headers are stored as strings, multi-valued ones as lists.
        Map<String,Object> resHeaders  = new HashMap<>();

        // Example: a single Content-Type value is stored as a string, while two Set-Cookie values
        // are stored as a list of both.
        for (final String name : response.headers().names()) {
            if (response.headers().values(name).size() == 1) {
                resHeaders.put(name, response.headers().values(name).get(0));
            }
            else {
                resHeaders.put(name, response.headers().values(name));
            }
        }
        resp.put("statusCode", response.code());
        resp.put("headers", resHeaders);
        // Only successful responses are parsed as JSON into maps, lists or scalars; a body that
        // fails to parse, or any error response such as a 404 page, is returned as the raw string.
        if (response.isSuccessful()) {
            String responseString = response.body().string();

            try {
                resp.put("body", ObjectMapperFactory.getObjectMapper().readValue(responseString, Object.class));
            }
            catch (JsonParseException | JsonMappingException e) {
                // Body is not valid JSON: keep the raw string
                resp.put("body", responseString);
            }
        }
        else {
            resp.put("body", response.body().string());
        }

        return resp;
    }

    // region public members
    public JsObjectAdapter<AsEvent> event;
    public JsObjectAdapter<AsApp> app;
    public JsObjectAdapter<AsDevice> device;
    // endregion
}
