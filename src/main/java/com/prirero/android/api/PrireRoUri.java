package com.prirero.android.api;

import com.google.common.base.MoreObjects;
import com.prirero.android.functions.PrireRoFunction;

import java.util.Map;

/**
 * A parsed app URI, {@code prirero://<authority>?<URL-encoded JSON>}, or an action given as structured params.
 */
public class PrireRoUri {

    private String scheme;
    private String authority;
    private Map<String, Object> params;
    private String queryParams;
    private boolean beforeStart;

    /**
     * @param beforeStart true when the URI runs before the event has started (no UI yet)
     */
    public static PrireRoUri parse(String uri, boolean beforeStart) {
        throw new UnsupportedOperationException();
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
