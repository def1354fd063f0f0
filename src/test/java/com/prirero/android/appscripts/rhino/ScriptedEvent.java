package com.prirero.android.appscripts.rhino;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.PrireRoEvent;

import org.junit.rules.ExternalResource;

import java.util.HashMap;
import java.util.Map;

/**
 * An active event whose app scripts document the test writes into its local database, and a fresh script engine:
 * re-initialised before the test and killed after it, as the app does, so no engine thread outlives it; then
 * forgotten, so that the next test's first AsExecutor.getInstance() starts one as at the app's start.
 */
public class ScriptedEvent extends ExternalResource {

    private PrireRoEvent event;

    @Override
    protected void before() {
        event = new PrireRoEvent();
        event.setEventId("fair");
        PrireRoApplication.getInstance().setActiveEvent(event);
        AsExecutor.reInitInstance();
    }

    @Override
    protected void after() {
        AsExecutor.killInstance();
        RhinoAsExecutor.instance = null;
        PrireRoApplication.getInstance().setActiveEvent(null);
    }

    /**
     * Stores (or replaces) the app scripts document with these sources, as nested maps by path.
     */
    public void writeScripts(Map<String, Object> sources) throws Exception {
        PrireRoDatabase db = event.getEventDatabase();
        Map<String, Object> doc = new HashMap<>();
        Map<String, Object> stored = db.getProperties(AppScripts.APP_SCRIPTS_DOC_ID);
        doc.put("_id", AppScripts.APP_SCRIPTS_DOC_ID);
        doc.put("fp_type", AppScripts.APP_SCRIPTS_DOC_ID);
        doc.put("sources", sources);
        if (stored == null) {
            db.create(doc);
        } else {
            doc.put("_rev", stored.get("_rev"));
            db.update(doc);
        }
    }

    /**
     * Runs the app script at the path as the app does (its source read from the event's data), waiting up to 5 s.
     */
    public Object run(String path, Map<String, Object> params) throws Throwable {
        String source = AppScripts.getInstance().getJsSourceCode(path);
        return AsExecutor.getInstance().runScriptSynchronously(source, params, path, 5);
    }
}
