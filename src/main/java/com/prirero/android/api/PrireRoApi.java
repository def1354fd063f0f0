package com.prirero.android.api;

import com.prirero.android.models.PrireRoEvent;

/**
 * Names and addresses the app derives from an event: its local database, its node's endpoints.
 */
public final class PrireRoApi {

    private PrireRoApi() {
    }

    /**
     * The name of the event's local Couchbase Lite database.
     */
    public static String getEventLocalDatabaseName(PrireRoEvent event) {
        throw new UnsupportedOperationException();
    }

    /**
     * The URL at which the event's node runs the app script of that path.
     */
    public static String getNodeAppScriptUrl(PrireRoEvent event, String path) {
        throw new UnsupportedOperationException();
    }
}
