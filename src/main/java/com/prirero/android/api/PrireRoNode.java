package com.prirero.android.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Calls to an event's node.
 */
public final class PrireRoNode {

    private PrireRoNode() {
    }

    /**
     * POSTs the params to the node's /activate endpoint of the event; the answer carries "auth_key".
     */
    public static Response activateAuth(String nodeUrl, String eid, Map<String, Object> params) throws IOException {
        Map<String, Object> body = new HashMap<>(params);
        body.put("eid", eid);
        return new RemoteUrlLoader(nodeUrl + "/api/activate").post(body);
    }
}
