package com.prirero.android.api;

import java.io.IOException;

/**
 * A Couchbase Lite database of the app or of an event, read and written through Jackson.
 */
public class PrireRoDatabase {

    /**
     * The document with that id, mapped to the type.
     *
     * @throws IOException when it is missing or can't be read as the type
     */
    public <T> T get(Class<T> type, String docId) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores a new document made from the object's JSON.
     */
    public void create(Object document) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores a new revision of an existing document made from the object's JSON.
     */
    public void update(Object document) throws IOException {
        throw new UnsupportedOperationException();
    }
}
