/*
 * Gives scripts the active event's activated person as a plain map, merged with extension
 * properties held in a static map that all instances share. It also lets scripts listen for
 * changes to the person's document through JsChangeTracker, keyed by the person's id.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.google.common.base.Verify;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.PrireRoEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Script access to the activated person and its extensions (`ctx.event.actPax`).
 */
public class AsActPax extends JsAwareObject {

    private static final long serialVersionUID = 1L;

    private static final Map<String, Object> extensions = new ConcurrentHashMap<>();

    /**
     * A null value removes the extension, so no key is ever stored mapped to null.
     */
    public static void addActivatedPersonExtensionProperty(String name, Object value) {
        if (value == null) {
            extensions.remove(name);
        } else {
            extensions.put(name, value);
        }
    }

    /**
     * Drops every extension (the engine's shutdown: they are the last event's).
     */
    public static void clearExtensions() {
        extensions.clear();
    }

    public Object toObject() {
        PrireRoEvent event = mApp.getActiveEvent();
        ActivatedPerson person = event == null ? null : event.getActivatedPerson();
        // Works on a fresh copy on each call: with person {name: "A"} and extension name = "B",
        // the result has name "B", because extensions are put last.
        Map<String, Object> properties = person == null ? new HashMap<>() : new HashMap<>(person.asMap());
        properties.putAll(extensions);
        return properties;
    }

    public Object get(String prop) {
        return ((Map) toObject()).get(prop);
    }

    public String addEventListener(String event, @NonNull AsFunction function) {
        // Any event other than "change" fails the check with an exception; the listener fires when
        // the document with the person's id changes.
        Verify.verify("change".equals(event), "Unsupported event: " + event);
        ActivatedPerson person = mApp.getActiveEvent().getActivatedPerson();
        Verify.verifyNotNull(person, "No activated person");
        return JsChangeTracker.getInstance().addJsListener(person.getId(), function);
    }

    public void removeEventListener(String listenerId) {
        JsChangeTracker.getInstance().removeJsListener(listenerId);
    }

    /**
     * Removes every tracker listener keyed to the person's id, whoever added it; does nothing when
     * there is no person.
     */
    public void removeAllEventListeners() {
        ActivatedPerson person = mApp.getActiveEvent().getActivatedPerson();
        if (person != null) {
            JsChangeTracker.getInstance().removeAllDocJsListeners(person.getId());
        }
    }
}
