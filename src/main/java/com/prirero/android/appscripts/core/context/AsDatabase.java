package com.prirero.android.appscripts.core.context;

import com.prirero.android.appscripts.core.AsFunction;

import java.nio.charset.CharacterCodingException;
import java.util.Map;

/**
 * Script access to the event database (`ctx.event.db`), CouchDB style.
 */
public class AsDatabase extends JsAwareObject {

    private static final long serialVersionUID = 1L;

    public String getName() {
        throw new UnsupportedOperationException();
    }

    public String getUrl() throws CharacterCodingException {
        throw new UnsupportedOperationException();
    }

    public String addDocListener(String docId, AsFunction listener) {
        throw new UnsupportedOperationException();
    }

    public void removeDocListener(String listenerId) {
        throw new UnsupportedOperationException();
    }

    public String addFpTypeListener(String fpType, AsFunction listener) {
        throw new UnsupportedOperationException();
    }

    public void removeFpTypeListener(String listenerId) {
        throw new UnsupportedOperationException();
    }

    public void saveAttachment(Map doc, Map attachment, AsFunction callBack) {
        throw new UnsupportedOperationException();
    }

    public void request(Object params, AsFunction callBack) {
        throw new UnsupportedOperationException();
    }

    public void get(String docId, Map<?, ?> params, AsFunction callBack) {
        throw new UnsupportedOperationException();
    }

    public void insert(Map doc, Map<?, ?> params, AsFunction callBack) {
        throw new UnsupportedOperationException();
    }

    public void destroy(String docId, Map<?, ?> params, AsFunction callBack) {
        throw new UnsupportedOperationException();
    }

    public void view(String designDoc, String viewName, Map<?, ?> params, AsFunction callBack) {
        throw new UnsupportedOperationException();
    }

    public void list(String designDoc, String viewName, String listFunction, Map<?, ?> params, AsFunction callBack) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public String addEventListener(String event, AsFunction listener) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public void removeEventListener(String listenerId) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public void removeAllEventListeners() {
        throw new UnsupportedOperationException();
    }
}
