package com.prirero.android.api;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * A local key-value store kept beside an event (its settings, such as the chosen filters): a Couchbase Lite database
 * of its own that is never replicated, one document per key whose "value" is the value's JSON.
 */
public class KeyValueDb {

    private static final String VALUE = "value";

    private final Database database;

    public KeyValueDb(Database database) {
        this.database = database;
    }

    /**
     * Stores the value's JSON under the key, replacing what was there.
     */
    public void put(String key, Object value) throws KeyValueDbException {
        final Object json;
        try {
            json = ObjectMapperFactory.getObjectMapper().convertValue(value, Object.class);
        } catch (IllegalArgumentException e) {
            throw new KeyValueDbException("The value of " + key + " can't be written as JSON", e);
        }
        Document document = database.getDocument(key);
        if (document == null) {
            throw new KeyValueDbException("Invalid key " + key, null);
        }
        try {
            document.update(newRevision -> {
                Map<String, Object> properties = new HashMap<>();
                properties.put(VALUE, json);
                newRevision.setUserProperties(properties);
                return true;
            });
        } catch (CouchbaseLiteException e) {
            throw new KeyValueDbException("The value of " + key + " was not stored", e);
        }
    }

    /**
     * The value stored under the key, read as the type, or null when there is none.
     */
    public <T> T get(String key, Class<T> type) throws KeyValueDbException {
        Document document = database.getExistingDocument(key);
        if (document == null || document.isDeleted()) {
            return null;
        }
        try {
            return ObjectMapperFactory.getObjectMapper().convertValue(document.getProperty(VALUE), type);
        } catch (IllegalArgumentException e) {
            throw new KeyValueDbException("The value of " + key + " can't be read as " + type.getSimpleName(), e);
        }
    }

    /**
     * A failure of the key-value store.
     */
    public static class KeyValueDbException extends Exception {

        private static final long serialVersionUID = 1L;

        public KeyValueDbException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
