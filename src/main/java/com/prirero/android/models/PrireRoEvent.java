package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;

import java.io.Serializable;

/**
 * An event installed in the app: its ids, node and auth key, and its databases once opened.
 */
public class PrireRoEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("eid")
    private String eventId;

    @JsonProperty("actcode")
    private String actcode;

    @JsonProperty("node_url")
    private String nodeUrl;

    @JsonProperty("auth_key")
    private String serverAuthKey;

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

    public String getServerAuthKey() {
        return serverAuthKey;
    }

    public void setServerAuthKey(String serverAuthKey) {
        this.serverAuthKey = serverAuthKey;
    }

    @JsonIgnore
    public ActivatedPerson getActivatedPerson() {
        return activatedPerson;
    }

    public void setActivatedPerson(ActivatedPerson activatedPerson) {
        this.activatedPerson = activatedPerson;
    }

    /**
     * The event's Couchbase Lite database.
     */
    @JsonIgnore
    public PrireRoDatabase getEventDatabase() {
        throw new UnsupportedOperationException();
    }

    /**
     * The local store of the event's settings (filters).
     */
    @JsonIgnore
    public KeyValueDb getEventSettingsDb() {
        throw new UnsupportedOperationException();
    }

    /**
     * The event's settings document, from its database.
     */
    @JsonIgnore
    public PrireRoDocument getSettingsDocument() {
        throw new UnsupportedOperationException();
    }

    /**
     * The event's manifest, from its database.
     */
    @JsonIgnore
    public Object getEventManifest() {
        throw new UnsupportedOperationException();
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
                .toString();
    }
}
