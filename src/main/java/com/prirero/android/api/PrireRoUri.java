package com.prirero.android.api;

import com.google.common.base.MoreObjects;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A parsed app URI, {@code prirero://<authority>?<URL-encoded JSON>}, or an action given as structured params.
 */
public class PrireRoUri {

    private static final String TAG = PrireRoUri.class.getSimpleName();

    /**
     * The scheme of the app's own functions.
     */
    private static final String SCHEME = "prirero";

    private String scheme;
    private String authority;
    private Map<String, Object> params;
    private String queryParams;
    private boolean beforeStart;
    private String uriString;

    /**
     * Reads {@code <scheme>://<authority>?<query>} (the query kept as written), or an action as JSON,
     * {@code {"method": "<authority>", "params": {...}}}, into a prirero URI with structured params;
     * anything else gives a URI without scheme, whose function is EmptyFunction.
     *
     * @param beforeStart true when the URI runs before the event has started (no UI yet)
     */
    public static PrireRoUri parse(String uri, boolean beforeStart) {
        PrireRoUri result = new PrireRoUri();
        result.beforeStart = beforeStart;
        if (uri == null) {
            return result;
        }
        String text = uri.trim();
        result.uriString = text;
        if (text.startsWith("{")) {
            // An action as JSON, {"method": "<authority>", "params": {...}}: structured params.
            try {
                Map<String, Object> action = ObjectMapperFactory.getObjectMapper().readValue(text, Map.class);
                result.scheme = SCHEME;
                result.authority = CouchTyper.toString(action.get("method"));
                result.params = CouchTyper.toNullableMap(action.get("params"));
                if (result.params == null) {
                    result.params = new HashMap<>();
                }
            } catch (IOException e) {
                PrireRoLog.w(TAG, "Not an action: " + uri, e);
            }
            return result;
        }
        int schemeEnd = text.indexOf("://");
        if (schemeEnd < 0) {
            // A URI without "//" (tel:, mailto:): only its scheme is read.
            if (text.matches("[A-Za-z][A-Za-z0-9+.-]*:.*")) {
                result.scheme = text.substring(0, text.indexOf(':'));
            }
            return result;
        }
        result.scheme = text.substring(0, schemeEnd);
        String rest = text.substring(schemeEnd + 3);
        int queryStart = rest.indexOf('?');
        // The JSON query is kept as written; getParameters() URL-decodes it.
        result.authority = queryStart < 0 ? rest : rest.substring(0, queryStart);
        if (queryStart >= 0 && queryStart + 1 < rest.length()) {
            result.queryParams = rest.substring(queryStart + 1);
        }
        return result;
    }

    public String getScheme() {
        return scheme;
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * The structured params, or null when the URI carries its params as a query.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * The URL-encoded JSON query, or null.
     */
    public String getQueryParams() {
        return queryParams;
    }

    /**
     * The URI as given to {@link #parse}.
     */
    public String getUriString() {
        return uriString;
    }

    public boolean isBeforeStart() {
        return beforeStart;
    }

    public PrireRoFunction getFunction() {
        return PrireRoFunction.create(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("scheme", scheme)
                .add("authority", authority)
                .add("params", params)
                .add("queryParams", queryParams)
                .add("beforeStart", beforeStart)
                .toString();
    }
}
