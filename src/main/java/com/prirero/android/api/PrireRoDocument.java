package com.prirero.android.api;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A Couchbase Lite document read through Jackson: its id and revision, and every other property as read.
 */
public class PrireRoDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("_id")
    private String id;

    @JsonProperty("_rev")
    private String rev;

    private final Map<String, Object> properties = new HashMap<>();

    public String getId() {
        return id;
    }

    public String getRev() {
        return rev;
    }

    /**
     * Sets the id and revision the database gave the document when it stored it.
     */
    void setStored(String id, String rev) {
        this.id = id;
        this.rev = rev;
    }

    /**
     * Sets the id a new document will be stored under.
     */
    protected void setId(String id) {
        this.id = id;
    }

    /**
     * True for a document not stored yet: it has no revision.
     */
    @JsonIgnore
    public boolean isNew() {
        return rev == null;
    }

    @JsonAnySetter
    protected void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @JsonAnyGetter
    protected Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Every property of the document, "_id" and "_rev" included.
     */
    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<>(properties);
        if (id != null) {
            map.put("_id", id);
        }
        if (rev != null) {
            map.put("_rev", rev);
        }
        return map;
    }
}
