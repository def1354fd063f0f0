package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;

import java.io.IOException;
import java.io.Serializable;

/**
 * An event installed in the app: its ids, node, database URL and auth key (as the server's activation answers them),
 * and its local databases: the event database pulled from {@link #getDbUrl()}, and its settings database.
 */
public class PrireRoEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id of the event's settings document (fp_type "settings") in its database.
     */
    public static final String SETTINGS_DOC_ID = "settings";

    /**
     * The id of the event's manifest document (fp_type "manifest") in its database.
     */
    public static final String MANIFEST_DOC_ID = "manifest";

    @JsonProperty("eid")
    private String eventId;

    @JsonProperty("actcode")
    private String actcode;

    @JsonProperty("node_url")
    private String nodeUrl;

    @JsonProperty("db_url")
    private String dbUrl;

    @JsonProperty("auth_key")
    private String serverAuthKey;

    @JsonProperty("pid")
    private String pid;

    @JsonIgnore
    private ActivatedPerson activatedPerson;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * The activation code the event was installed with; may be null.
     */
    public String getActcode() {
        return actcode;
    }

    public String getNodeUrl() {
        return nodeUrl;
    }

    public void setNodeUrl(String nodeUrl) {
        this.nodeUrl = nodeUrl;
    }

    /**
     * The URL of the event's database on the server, which the app pulls.
     */
    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getServerAuthKey() {
        return serverAuthKey;
    }

    public void setServerAuthKey(String serverAuthKey) {
        this.serverAuthKey = serverAuthKey;
    }

    /**
     * The id of the pax document of the person the event was activated for; may be null.
     */
    public String getPid() {
        return pid;
    }

    @JsonIgnore
    public ActivatedPerson getActivatedPerson() {
        return activatedPerson;
    }

    public void setActivatedPerson(ActivatedPerson activatedPerson) {
        this.activatedPerson = activatedPerson;
    }

    /**
     * The event's Couchbase Lite database, opened in the app's manager.
     *
     * @throws IllegalStateException when it can't be opened
     */
    @JsonIgnore
    public PrireRoDatabase getEventDatabase() {
        return openDatabase(PrireRoApi.getEventLocalDatabaseName(this));
    }

    /**
     * The local store of the event's settings (filters): a database of its own, named after the event database.
     */
    @JsonIgnore
    public KeyValueDb getEventSettingsDb() {
        String name = PrireRoApi.getEventLocalDatabaseName(this) + PrireRoApi.SETTINGS_DATABASE_SUFFIX;
        return new KeyValueDb(openDatabase(name).getDatabase());
    }

    /**
     * The event's settings document, from its database (id {@value #SETTINGS_DOC_ID}); an empty document when the
     * event has none.
     */
    @JsonIgnore
    public PrireRoDocument getSettingsDocument() {
        PrireRoDatabase database = getEventDatabase();
        if (database.getProperties(SETTINGS_DOC_ID) == null) {
            return new PrireRoDocument();
        }
        try {
            return database.get(PrireRoDocument.class, SETTINGS_DOC_ID);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The event's manifest, from its database (id {@value #MANIFEST_DOC_ID}): its properties, or null when the event
     * has none.
     */
    @JsonIgnore
    public Object getEventManifest() {
        return getEventDatabase().getProperties(MANIFEST_DOC_ID);
    }

    private static PrireRoDatabase openDatabase(String name) {
        try {
            return PrireRoDatabase.open(name);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Two events are equal when they have the same event id and activation code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrireRoEvent)) {
            return false;
        }
        PrireRoEvent that = (PrireRoEvent) o;
        return Objects.equal(eventId, that.eventId) && Objects.equal(actcode, that.actcode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(eventId, actcode);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("eventId", eventId)
                .add("actcode", actcode)
                .add("nodeUrl", nodeUrl)
                .add("dbUrl", dbUrl)
                .toString();
    }
}
