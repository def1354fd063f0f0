package com.prirero.android.appscripts.core.context;

import com.prirero.android.appscripts.core.AsFunction;

/**
 * Script access to the activated person and its extensions (`ctx.event.actPax`).
 */
public class AsActPax extends JsAwareObject {

    private static final long serialVersionUID = 1L;

    public static void addActivatedPersonExtensionProperty(String name, Object value) {
        throw new UnsupportedOperationException();
    }

    public Object toObject() {
        throw new UnsupportedOperationException();
    }

    public Object get(String prop) {
        throw new UnsupportedOperationException();
    }

    public String addEventListener(String event, AsFunction function) {
        throw new UnsupportedOperationException();
    }

    public void removeEventListener(String listenerId) {
        throw new UnsupportedOperationException();
    }

    public void removeAllEventListeners() {
        throw new UnsupportedOperationException();
    }
}
