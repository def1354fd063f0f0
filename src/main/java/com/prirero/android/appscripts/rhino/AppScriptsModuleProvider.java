/*
 * Supplies CommonJS module source to Rhino's require from the AppScripts store, keyed by module
 * id. Both loadSource overloads end in getModule. getModule uses the store's current revision as
 * the validator: if the caller's cached validator equals it, the cached script is reused;
 * otherwise the source is fetched again and tagged with the new revision.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.models.AppScripts;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;

public class AppScriptsModuleProvider implements ModuleSourceProvider {

    private final static String MODULE_EXPORTS_PREFIX = "module.exports = ";

    protected final AppScripts appScripts;

    public AppScriptsModuleProvider(AppScripts appScripts) {
        this.appScripts = appScripts;
    }

    @Override
    public ModuleSource loadSource(String moduleId, Scriptable paths, Object validator) throws IOException, URISyntaxException {
        return getModule(moduleId, validator);
    }

    @Override
    public ModuleSource loadSource(URI uri, URI baseUri, Object validator) throws IOException, URISyntaxException {
        return getModule(uri.toString(), validator);
    }

    protected ModuleSource getModule(String moduleId, Object oldSourcesRevision) throws IOException, URISyntaxException {
        String currentSourcesRevision = appScripts.getCurrentRevision();

        ModuleSource source;

        // The validator passed in is the revision stored with the ModuleSource returned earlier,
        // so an unchanged revision lets the caching script provider skip reloading and
        // recompiling.
        if (currentSourcesRevision.equals(oldSourcesRevision)) {
            source = ModuleSourceProvider.NOT_MODIFIED;
        } else {
            String sourceOfRequiredJsScript = appScripts.getJsSourceCode(moduleId);
            String sourceOfExportedJsScript;
            // Ids starting with "lib" are loaded verbatim and must set their exports themselves.
            // Every other id has its whole source assigned to module.exports, so source "function
            // () {}" for id "onSave" is loaded as "module.exports = function () {}".
            if (!isTopLevelAppScriptFunction(moduleId)) {
                sourceOfExportedJsScript = sourceOfRequiredJsScript;
            } else {
                sourceOfExportedJsScript = MODULE_EXPORTS_PREFIX + sourceOfRequiredJsScript;
            }

            Reader srcReader = new StringReader(sourceOfExportedJsScript);

            // The current revision becomes this source's validator and is handed back on the next
            // load of the same module.
            source = new ModuleSource(srcReader, null, new URI(moduleId).resolve(""), new URI(moduleId), currentSourcesRevision);
        }

        return source;
    }

    /**
     * Just follow the convention to process them differently:
     * what register in appscripts
     * vs
     * what are the normal js scripts require by appscripts registration functions.
     */
    private boolean isTopLevelAppScriptFunction(String moduleId) {
        return !moduleId.startsWith("lib");
    }

}
