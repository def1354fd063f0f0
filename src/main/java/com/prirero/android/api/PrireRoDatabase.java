package com.prirero.android.api;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.SavedRevision;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Couchbase Lite database of the app or of an event, read and written through Jackson.
 */
public class PrireRoDatabase {

    private static final TypeReference<Map<String, Object>> MAP_TYPE = new TypeReference<Map<String, Object>>() { };

    private final Database database;

    public PrireRoDatabase(Database database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the database of that name in the app's Couchbase Lite manager.
     */
    public static PrireRoDatabase open(String name) throws IOException {
        Manager manager = PrireRoApplication.getInstance().getManager();
        if (manager == null) {
            throw new IOException("Couchbase Lite is not open");
        }
        try {
            return new PrireRoDatabase(manager.getDatabase(name));
        } catch (CouchbaseLiteException e) {
            throw new IOException("Database " + name + " can't be opened", e);
        }
    }

    /**
     * The Couchbase Lite database (replications, views, listeners).
     */
    public Database getDatabase() {
        return database;
    }

    public String getName() {
        return database.getName();
    }

    /**
     * The document with that id, mapped to the type.
     *
     * @throws IOException when it is missing or can't be read as the type
     */
    public <T> T get(Class<T> type, String docId) throws IOException {
        Map<String, Object> properties = getProperties(docId);
        if (properties == null) {
            throw new FileNotFoundException("No document " + docId + " in " + getName());
        }
        try {
            return ObjectMapperFactory.getObjectMapper().convertValue(properties, type);
        } catch (IllegalArgumentException e) {
            throw new IOException("Document " + docId + " can't be read as " + type.getSimpleName(), e);
        }
    }

    /**
     * The properties of the document with that id ("_id" and "_rev" included), or null when it is missing or deleted.
     */
    public Map<String, Object> getProperties(String docId) {
        if (docId == null) {
            return null;
        }
        Document document = database.getExistingDocument(docId);
        if (document == null || document.isDeleted()) {
            return null;
        }
        return document.getProperties();
    }

    /**
     * Stores a new document made from the object's JSON, under its "_id" or a new id. A {@link PrireRoDocument}
     * gets the id and revision it was stored under.
     */
    public void create(Object document) throws IOException {
        Map<String, Object> properties = toProperties(document);
        properties.remove("_rev");
        String id = (String) properties.get("_id");
        if (id == null) {
            properties.remove("_id");
        }
        Document stored = id == null ? database.createDocument() : database.getDocument(id);
        if (stored == null) {
            throw new IOException("Invalid document id " + id);
        }
        save(stored, properties, document);
    }

    /**
     * Stores a new revision of an existing document made from the object's JSON; its "_rev" must be the current
     * one. A {@link PrireRoDocument} gets its new revision.
     */
    public void update(Object document) throws IOException {
        Map<String, Object> properties = toProperties(document);
        String id = (String) properties.get("_id");
        Document stored = id == null ? null : database.getExistingDocument(id);
        if (stored == null) {
            throw new FileNotFoundException("No document " + id + " in " + getName() + " to update");
        }
        save(stored, properties, document);
    }

    private static Map<String, Object> toProperties(Object document) throws IOException {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        try {
            return new HashMap<>(mapper.convertValue(document, MAP_TYPE));
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a document: " + document.getClass().getName(), e);
        }
    }

    private void save(Document stored, Map<String, Object> properties, Object document) throws IOException {
        try {
            SavedRevision revision = stored.putProperties(properties);
            if (document instanceof PrireRoDocument) {
                ((PrireRoDocument) document).setStored(stored.getId(), revision.getId());
            }
        } catch (CouchbaseLiteException e) {
            throw new IOException("Document " + stored.getId() + " not saved in " + getName() + ": " + e.getCBLStatus(), e);
        }
    }
}
