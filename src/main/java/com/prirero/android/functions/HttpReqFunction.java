/*
 * Runs the HTTP request from the parameters in a SimpleTask and fires the function's Success or
 * Fail nav events. The response map is put into the render values as "response".
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.appscripts.core.context.AsContext;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.io.IOException;
import java.util.Map;

/**
 * Handles prirero://httpreq: makes the HTTP request described by the parameters.
 */
public class HttpReqFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        Map<String, Object> params = getParameters();
        RenderValues renderValues = new RenderValues();
        new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                // The whole parameter map is passed along with "url", so request options come from
                // it too.
                Map<String, Object> response = AsContext.asHttpRequest(CouchTyper.toString(params.get("url")), params);
                // The response is stored before the status check, so Fail events also see it. Only
                // an exception from the request itself leaves "response" unset.
                renderValues.put("response", response);
                int statusCode = CouchTyper.toInt(response.get("statusCode"), 0);
                // Only 2xx counts as success. For example, 404 throws IOException("HTTP 404") and
                // leads to onError, and so does a missing status read as 0.
                if (statusCode < 200 || statusCode >= 300) {
                    throw new IOException("HTTP " + statusCode);
                }
            }

            @Override
            protected void onSuccess() {
                NavEventsUtils.runEvents(getNavEvents(), NavEvent.NavEventType.Success, renderValues);
            }

            @Override
            protected void onError(Throwable throwable) {
                PrireRoLog.w(TAG, "prirero://httpreq failed: " + params.get("url"), throwable);
                NavEventsUtils.runEvents(getNavEvents(), NavEvent.NavEventType.Fail, renderValues);
            }
        }.execute();
    }
}
