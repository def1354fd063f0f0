package com.prirero.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.ActivationPlus;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Names and addresses the app derives from an event: its local database, its node's endpoints; and the activation of
 * a code into its event by the server.
 */
public final class PrireRoApi {

    private static final String TAG = PrireRoApi.class.getSimpleName();

    /**
     * The app's own database: the account, its events and the landing event (MeDoc).
     */
    public static final String APP_DATABASE_NAME = "prirero_app";

    /**
     * Appended to an event's database name for its local settings database (KeyValueDb).
     */
    public static final String SETTINGS_DATABASE_SUFFIX = "_settings";

    private PrireRoApi() {
    }

    /**
     * The name of the event's local Couchbase Lite database.
     */
    public static String getEventLocalDatabaseName(PrireRoEvent event) {
        return "event_" + event.getEventId().toLowerCase(Locale.ROOT);
    }

    /**
     * The URL at which the event's node runs the app script of that path.
     */
    public static String getNodeAppScriptUrl(PrireRoEvent event, String path) {
        return event.getNodeUrl() + "/api/events/" + event.getEventId() + "/appscripts/" + path;
    }

    /**
     * The server's activation endpoint: {@code <server_url>/api/activate}.
     */
    public static String getActivationUrl() {
        return AppConfig.getServerUrl() + "/api/activate";
    }

    /**
     * Asks the server which event the activation code opens (its ids, node and database URLs, auth key). Blocks: call
     * it off the main thread.
     *
     * @throws ActivationException when the server refuses the code (an unknown code: 404, "unknown_code")
     * @throws IOException         when the server can't be reached or answers something else than an event
     */
    public static PrireRoEvent activate(String actcode) throws IOException {
        return activate(actcode, null);
    }

    /**
     * As {@link #activate(String)}, with the attendee's field and value of a StandardPlus page ("pax_field",
     * "pax_value"), which the server matches against the event's attendees.
     */
    public static PrireRoEvent activate(String actcode, ActivationPlus activationPlus) throws IOException {
        RemoteUrlLoader loader = new RemoteUrlLoader(getActivationUrl());
        Map<String, String> params = new HashMap<>();
        params.put("code", actcode);
        if (activationPlus != null) {
            params.put("pax_field", activationPlus.getField());
            params.put("pax_value", activationPlus.getValue());
        }
        try (Response response = loader.post(params)) {
            ResponseBody body = response.body();
            byte[] bytes = body == null ? new byte[0] : body.bytes();
            if (!response.isSuccessful()) {
                String error = null;
                try {
                    error = ObjectMapperFactory.getObjectMapper().readValue(bytes, ErrorResponse.class).error;
                } catch (IOException notJson) {
                    PrireRoLog.w(TAG, "Activation answered " + response.code() + " without a JSON error");
                }
                throw new ActivationException(response.code(), error);
            }
            PrireRoEvent event = ObjectMapperFactory.getObjectMapper().readValue(bytes, PrireRoEvent.class);
            if (event == null || event.getEventId() == null || event.getDbUrl() == null) {
                throw new IOException("The activation answer names no event");
            }
            PrireRoLog.d(TAG, "Code " + actcode + " activates " + event);
            return event;
        }
    }

    /**
     * The server's JSON error body.
     */
    static class ErrorResponse {
        @JsonProperty("error")
        String error;
    }

    /**
     * The server refused an activation code.
     */
    public static class ActivationException extends IOException {

        private static final long serialVersionUID = 1L;

        private final int httpCode;
        private final String error;

        public ActivationException(int httpCode, String error) {
            super("Activation refused: " + httpCode + " " + error);
            this.httpCode = httpCode;
            this.error = error;
        }

        /**
         * The HTTP status of the answer (404 for an unknown code).
         */
        public int getHttpCode() {
            return httpCode;
        }

        /**
         * The server's error ("unknown_code"), or null.
         */
        public String getError() {
            return error;
        }

        public boolean isUnknownCode() {
            return "unknown_code".equals(error);
        }
    }
}
