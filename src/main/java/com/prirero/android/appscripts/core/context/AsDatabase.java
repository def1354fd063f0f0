/*
 * Exposes the active event's database to scripts through CouchDB-style calls that run in process
 * through Couchbase Lite's REST router rather than over the network. Each call builds a method, a
 * path under the database name and a query, runs on an app-scripts worker via route, and hands the
 * callback (err, result) arguments. Document and fp-type listeners are local-broadcast reload
 * receivers kept in a static map by listener id, so they outlive any one instance until they are
 * removed or cleared.
 */
package com.prirero.android.appscripts.core.context;

import android.support.v4.content.LocalBroadcastManager;

import com.couchbase.lite.router.Router;
import com.couchbase.lite.router.URLConnection;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsListenerFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import java8.util.function.Supplier;
import ro.isdc.wro.extensions.script.RhinoUtils;

/**
 * Script access to the event database (`ctx.event.db`), CouchDB style.
 */
public class AsDatabase extends JsAwareObject {

    private static final long serialVersionUID = 1L;

    /**
     * Maps each listener id to its registered receiver and is shared by every instance; removal
     * needs the receiver in order to unregister it.
     */
    private static final Map<String, AppReloadReceiver> listeners = new ConcurrentHashMap<>();

    public String getName() {
        return PrireRoApi.getEventLocalDatabaseName(mApp.getActiveEvent());
    }

    /**
     * Null while there is no device server; otherwise the server's host and port plus the
     * URL-encoded database name, with an encoding IOException turned into a
     * CharacterCodingException.
     */
    public String getUrl() throws CharacterCodingException {
        PrireRoServer server = mApp.getDeviceServer();
        if (server == null) {
            return null;
        }
        try {
            return "http://" + server.getHost() + ":" + server.getPort() + "/" + URLEncoder.encode(getName(), "UTF-8");
        } catch (IOException e) {
            throw new CharacterCodingException();
        }
    }

    public String addDocListener(String docId, AsFunction listener) {
        return addReloadListener(docId, listener);
    }

    public void removeDocListener(String listenerId) {
        removeReloadListener(listenerId);
    }

    public String addFpTypeListener(String fpType, AsFunction listener) {
        return addReloadListener(fpType, listener);
    }

    public void removeFpTypeListener(String listenerId) {
        removeReloadListener(listenerId);
    }

    private String addReloadListener(String trigger, AsFunction listener) {
        AsListenerFunction function = toListenerFunction(listener);
        // Plain reloads are ignored and notification data falls to the default no-op, so only
        // changed documents reach the script, as their properties map.
        AppReloadReceiver receiver = new AppReloadReceiver() {
            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
                function.trigger(changedDoc);
            }

            @Override
            protected void onNotify() {
            }
        };
        ReloadTriggers triggers = new ReloadTriggers();
        // Document ids and fp types both go in as this one-entry trigger set, so both add methods
        // share this path.
        triggers.add(trigger);
        listeners.put(function.getId(), receiver);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(receiver, new AppReloadFilter(triggers));
        return function.getId();
    }

    private void removeReloadListener(String listenerId) {
        // An unknown or already removed id finds no receiver and is ignored.
        AppReloadReceiver receiver = listeners.remove(listenerId);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(receiver);
        }
    }

    public void saveAttachment(Map doc, Map attachment, AsFunction callBack) {
        String docPath = docPath(CouchTyper.toString(doc.get("_id")));
        String rev = CouchTyper.toString(doc.get("_rev"), null);
        String name = CouchTyper.toString(attachment.get("name"));
        String contentType = CouchTyper.toString(attachment.get("content_type"), "application/octet-stream");
        // The data is taken as a string and sent as its UTF-8 bytes; the rev, if any, goes in the
        // query.
        byte[] bytes = CouchTyper.toString(attachment.get("data")).getBytes(StandardCharsets.UTF_8);
        route(callBack, () -> {
            Map<String, Object> query = rev == null ? null : Collections.singletonMap("rev", rev);
            return toCallBackArgs(routeRequest("PUT", docPath + "/" + encode(name), query, bytes, contentType));
        });
    }

    public void request(Object params, AsFunction callBack) {
        // A bare value is taken as the path, so request("_all_docs") becomes a GET of
        // /<db>/_all_docs.
        Map<?, ?> request = params instanceof Map ? (Map<?, ?>) params : Collections.singletonMap("path", params);
        String method = CouchTyper.toString(request.get("method"), "GET");
        String path = CouchTyper.toString(request.get("path"));
        Map<?, ?> query = CouchTyper.toMap(request.get("query"));
        byte[] body = toJsonBytes(request.get("body"));
        route(callBack, () -> {
            Map<String, Object> response = routeRequest(method, "/" + getName() + (path.startsWith("/") ? "" : "/") + path,
                    query, body, "application/json");
            // Unlike the other calls, the result here is the whole {statusCode, body} map with a
            // null error, so scripts must check the status themselves.
            return toArray(null, response);
        });
    }

    public void get(String docId, Map<?, ?> params, AsFunction callBack) {
        routeToCallBack("GET", docPath(docId), params, null, callBack);
    }

    public void insert(Map doc, Map<?, ?> params, AsFunction callBack) {
        String docId = CouchTyper.toString(doc.get("_id"), null);
        // Without an _id the document is POSTed to the database, which picks the id; with one it
        // is PUT at its own path.
        routeToCallBack(docId == null ? "POST" : "PUT", docId == null ? "/" + getName() : docPath(docId), params,
                toJsonBytes(doc), callBack);
    }

    public void destroy(String docId, Map<?, ?> params, AsFunction callBack) {
        routeToCallBack("DELETE", docPath(docId), params, null, callBack);
    }

    public void view(String designDoc, String viewName, Map<?, ?> params, AsFunction callBack) {
        routeToCallBack("GET", docPath("_design/" + designDoc) + "/_view/" + encode(viewName), params, null, callBack);
    }

    public void list(String designDoc, String viewName, String listFunction, Map<?, ?> params, AsFunction callBack) {
        routeToCallBack("GET", docPath("_design/" + designDoc) + "/_list/" + encode(listFunction) + "/" + encode(viewName),
                params, null, callBack);
    }

    @Deprecated
    public String addEventListener(String event, AsFunction listener) {
        // An old name for an fp-type listener: the event string is used as the fp type.
        return addFpTypeListener(event, listener);
    }

    @Deprecated
    public void removeEventListener(String listenerId) {
        removeReloadListener(listenerId);
    }

    @Deprecated
    public void removeAllEventListeners() {
        // Clears every script's listeners across all instances, not just this object's.
        removeAllListeners();
    }

    /**
     * Unregisters every listener that scripts added (the engine's shutdown: they run on its event loops).
     */
    public static void removeAllListeners() {
        for (AppReloadReceiver receiver : listeners.values()) {
            LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).unregisterReceiver(receiver);
        }
        listeners.clear();
    }

    private String docPath(String docId) {
        String id = CouchTyper.toString(docId);
        // substring(8) strips "_design/", so only the name is encoded and the slash stays literal:
        // "_design/a b" becomes /<db>/_design/a%20b.
        return "/" + getName() + "/" + (id.startsWith("_design/") ? "_design/" + encode(id.substring(8)) : encode(id));
    }

    private static String encode(String part) {
        try {
            // URLEncoder uses form encoding, where a space becomes "+"; a real "+" is already %2B,
            // so the replace only turns spaces into the %20 that paths expect.
            return URLEncoder.encode(CouchTyper.toString(part), "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private byte[] toJsonBytes(Object jsValue) {
        // Null or undefined means no body; a string is sent as it is, and any other value is
        // serialized to JSON.
        if (isNullOrUndefined(jsValue)) {
            return null;
        }
        return (jsValue instanceof String ? (String) jsValue : RhinoUtils.toJson(jsValue, false)).getBytes(StandardCharsets.UTF_8);
    }

    private void routeToCallBack(String method, String path, Map<?, ?> params, byte[] body, AsFunction callBack) {
        // A copy of params is taken here, before the request runs on the worker.
        Map<?, ?> query = params == null ? null : new HashMap<>(params);
        route(callBack, () -> toCallBackArgs(routeRequest(method, path, query, body, "application/json")));
    }

    private void route(AsFunction callBack, Supplier<Object[]> request) {
        executeAppScriptsWorkers(() -> {
            try {
                return request.get();
            } catch (RuntimeException e) {
                // A runtime failure in the request becomes a one-element args array holding the
                // error map, so the callback receives it as err instead of the worker throwing.
                return toArray(toErrorMap(e));
            }
        }, callBack);
    }

    /**
     * (null, body) on a 2xx answer, else (body as the error).
     */
    private Object[] toCallBackArgs(Map<String, Object> response) {
        // Any status under 300 counts as success: 201 gives (null, body), while 404 gives (body),
        // with the body taking the err slot.
        int status = (Integer) response.get("statusCode");
        return status < 300 ? toArray(null, response.get("body")) : toArray(response.get("body"));
    }

    /**
     * Runs one request through Couchbase Lite's REST router, in process: {statusCode, body}.
     */
    private Map<String, Object> routeRequest(String method, String path, Map<?, ?> query, byte[] body, String contentType) {
        try {
            String queryString = "";
            if (query != null && !query.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, String> param : UrlUtils.fromJsToStringQueryParams(query).entrySet()) {
                    String value = param.getValue();
                    // View keys are JSON in CouchDB, so a script string for key, startkey or
                    // endkey (or their underscore forms) is quoted: abc becomes "abc" before
                    // encoding, and non-strings keep their converted form.
                    if (isJsonKey(param.getKey()) && query.get(param.getKey()) instanceof CharSequence) {
                        value = ObjectMapperFactory.getObjectMapper().writeValueAsString(value);
                    }
                    builder.append(builder.length() == 0 ? "?" : "&").append(encode(param.getKey())).append('=').append(encode(value));
                }
                queryString = builder.toString();
            }
            // The localhost URL only carries the path and query to the router, which runs the
            // request in this process.
            URLConnection connection = new URLConnection(new URL("http://localhost" + path + queryString));
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setRequestProperty("Content-Type", contentType);
                connection.setRequestInputStream(new ByteArrayInputStream(body));
            }
            Router router = new Router(mApp.getManager(), connection);
            // The status and the parsed body are read from the connection right after start(); a
            // missing body is stored as null.
            router.start();
            Map<String, Object> response = new HashMap<>();
            response.put("statusCode", connection.getResponseCode());
            response.put("body", connection.getResponseBody() == null ? null : connection.getResponseBody().getObject());
            return response;
        } catch (IOException e) {
            // IO failures become an IllegalStateException, which route turns into an err for the
            // callback.
            throw new IllegalStateException(e);
        }
    }

    private static boolean isJsonKey(String key) {
        return key.equals("key") || key.equals("startkey") || key.equals("endkey")
                || key.equals("start_key") || key.equals("end_key");
    }
}
