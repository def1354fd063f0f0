package com.prirero.android.models;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.CouchTyper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * The active event's app scripts: their sources as a nested map by path, and its revision. They are the document
 * {@value #APP_SCRIPTS_DOC_ID} of the event's database, whose "sources" map a path "lib/util" as
 * {"lib": {"util": "…"}}; it is read on every call, so scripts see the pulled revision.
 */
public class AppScripts {

    private static final String TAG = AppScripts.class.getSimpleName();

    /**
     * The id (and fp_type) of the app scripts document in the event database.
     */
    public static final String APP_SCRIPTS_DOC_ID = "app_scripts";

    private static final String SOURCES = "sources";

    private static final String PATH_SEPARATOR = "/";

    private static final AppScripts instance = new AppScripts();

    public static AppScripts getInstance() {
        return instance;
    }

    /**
     * Scripts run while an event is active: they are its scripts.
     */
    public static boolean appScriptsEnabled() {
        PrireRoApplication app = PrireRoApplication.getInstance();
        return app != null && app.getActiveEvent() != null;
    }

    /**
     * The document's properties, or null when there is no active event or it has no app scripts.
     */
    private Map<String, Object> getDocument() {
        PrireRoEvent event = appScriptsEnabled() ? PrireRoApplication.getInstance().getActiveEvent() : null;
        return event == null ? null : event.getEventDatabase().getProperties(APP_SCRIPTS_DOC_ID);
    }

    /**
     * The sources as a nested map by path; empty when there are none.
     */
    public Map getSources() {
        Map<String, Object> document = getDocument();
        return document == null ? Collections.emptyMap() : CouchTyper.toMap(document.get(SOURCES));
    }

    /**
     * The revision of the app scripts document; "" when there is none.
     */
    public String getCurrentRevision() {
        Map<String, Object> document = getDocument();
        return document == null ? "" : CouchTyper.toString(document.get("_rev"));
    }

    /**
     * The source of the script at the path ("lib/util").
     *
     * @throws FileNotFoundException when no script is at that path
     */
    public String getJsSourceCode(String jsPath) throws IOException {
        Object node = getSources();
        for (String name : CouchTyper.toString(jsPath).split(PATH_SEPARATOR)) {
            node = node instanceof Map ? ((Map) node).get(name) : null;
        }
        if (!(node instanceof String)) {
            throw new FileNotFoundException("No app script at " + jsPath);
        }
        return (String) node;
    }
}
