/*
 * Runs a stored script named by the "path" parameter, passing the optional "params" map, and only
 * logs failures.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Map;

public class RunScriptFunction extends PrireRoFunction {
    @Override
    public void execute(final Fragment mFrg) {
        // Expects a parameter map to be present, since its entries are read without a null check.
        Map<String, Object> queryParams = getParameters();
        final String pathToJs = CouchTyper.toString(queryParams.get("path"));
        // A missing "params" entry becomes a null map handed to the executor.
        Map<String, Object> params = CouchTyper.toNullableMap(queryParams.get("params"));

        try {
            // Loading the source can throw IOException, which the catch below logs; the script
            // then never runs.
            String scriptSource = AppScripts.getInstance().getJsSourceCode(pathToJs);
            // The path is also passed along, and it appears in the error messages logged below.
            AsExecutor.getInstance().runScript(scriptSource, params, pathToJs, new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(final Object result) {
                    //do nothing
                }

                @Override
                public void onErrorResult(Throwable error) {
                    PrireRoLog.e(TAG, "Error at running prirero://runscript (" + pathToJs + ")", error);
                }
            });
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to execute prirero://runscript (" + pathToJs + ")", e);
        }

    }
}
