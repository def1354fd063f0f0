/*
 * Reads rows for a data source from the active event's Couchbase Lite database, choosing between a
 * view query and direct document lookup by its params. fetch builds the raw list of rows.
 * fetchTyped reuses that list and either returns the single document of an "id" load or hands the
 * list to parseRawResponse. compileView reloads the view's map function from the design document
 * on each view query.
 */
package com.prirero.android.models.ds;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Loads rows from the event's Couchbase Lite database: the params' "view" ("design/view", its JavaScript map function
 * from the design document, queried with "key", "keys", "startkey", "endkey", "limit", "descending" and
 * "include_docs"), the documents listed in "ids", or the one document "id" (typed loads get that document itself).
 */
public class CouchSourceLoader extends FetchingSourceLoader {

    public CouchSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object fetch() throws Exception {
        Map<String, Object> params = CouchTyper.toMap(dataSource.getParams(), CouchTyper.FAIL.SKIP);
        Database db = prireRoApplication.getActiveEvent().getEventDatabase().getDatabase();
        List<Object> rows = new ArrayList<>();
        if (params.containsKey("view")) {
            Query query = compileView(db, (String) params.get("view")).createQuery();
            // A single "key" becomes a range from that key to itself. The "startkey" and "endkey"
            // steps below run later, so they override either end when they are also given.
            if (params.containsKey("key")) {
                query.setStartKey(params.get("key"));
                query.setEndKey(params.get("key"));
            }
            // "keys" is applied only when it is a List; any other value is ignored.
            if (params.get("keys") instanceof List) {
                query.setKeys((List<Object>) params.get("keys"));
            }
            if (params.containsKey("startkey")) {
                query.setStartKey(params.get("startkey"));
            }
            if (params.containsKey("endkey")) {
                query.setEndKey(params.get("endkey"));
            }
            query.setLimit(CouchTyper.toInt(params.get("limit"), Integer.MAX_VALUE));
            query.setDescending(CouchTyper.toBoolean(params.get("descending")));
            // "include_docs" maps to prefetch, so each row also carries its document.
            query.setPrefetch(CouchTyper.toBoolean(params.get("include_docs")));
            for (QueryRow row : query.run()) {
                Map<String, Object> json = row.asJSONDictionary();
                json.values().remove(null);
                rows.add(json);
            }
        } else {
            // "id" takes precedence over "ids" and is wrapped as a one-element list, so both cases
            // share the loop below.
            Object ids = params.containsKey("id") ? Collections.singletonList(params.get("id")) : params.get("ids");
            // Neither key present, or an "ids" value that is not a list, ends the load with this
            // exception.
            if (!(ids instanceof List)) {
                throw new IllegalStateException("A couch source names no \"view\", \"ids\" or \"id\"");
            }
            for (Object id : (List<?>) ids) {
                // String.valueOf turns numeric ids into text. An id with no stored document is
                // skipped, so the result can be shorter than the id list.
                Document document = db.getExistingDocument(String.valueOf(id));
                if (document != null) {
                    rows.add(document.getProperties());
                }
            }
        }
        return rows;
    }

    @Override
    protected Object fetchTyped() throws Exception {
        List<?> rows = (List<?>) fetch();
        // Checks the raw params, not the converted map. An "id" load yields at most one row, so
        // the typed result is that document or null when it does not exist.
        return dataSource.getParams() != null && dataSource.getParams().containsKey("id")
                ? (rows.isEmpty() ? null : rows.get(0))
                : parseRawResponse(rows);
    }

    private static View compileView(Database db, String viewName) {
        // Splits only at the first slash: "a/b/c" gives design "a" and view "b/c". A name with no
        // slash gives one part and fails below.
        String[] names = viewName.split("/", 2);
        Document design = db.getExistingDocument("_design/" + names[0]);
        Map<String, Object> views = design != null ? CouchTyper.toMap(design.getProperty("views"), CouchTyper.FAIL.SKIP) : null;
        Map<String, Object> definition = views != null && names.length > 1 ? CouchTyper.toNullableMap(views.get(names[1])) : null;
        // A missing design document, a missing view entry and a map that is not a string all end
        // in this same exception.
        if (definition == null || !(definition.get("map") instanceof String)) {
            throw new IllegalStateException("No view " + viewName + " in the event database");
        }
        // getView creates the view if it is absent; the view is kept under the full "design/view"
        // name.
        View view = db.getView(viewName);
        // The design document's current revision serves as the map version. Couchbase Lite clears
        // the view's index when that version changes, so editing the design document rebuilds the
        // index.
        view.setMap(View.getCompiler().compileMap((String) definition.get("map"), "javascript"), design.getCurrentRevisionId());
        return view;
    }
}
