package com.prirero.android.models;

import java.io.IOException;
import java.util.Map;

/**
 * The active event's app scripts: their sources as a nested map by path, and its revision.
 */
public class AppScripts {

    private static final String TAG = AppScripts.class.getSimpleName();

    private static final AppScripts instance = new AppScripts();

    public static AppScripts getInstance() {
        return instance;
    }

    public static boolean appScriptsEnabled() {
        throw new UnsupportedOperationException();
    }

    public Map getSources() {
        throw new UnsupportedOperationException();
    }

    public String getCurrentRevision() {
        throw new UnsupportedOperationException();
    }

    public String getJsSourceCode(String jsPath) throws IOException {
        throw new UnsupportedOperationException();
    }
}
