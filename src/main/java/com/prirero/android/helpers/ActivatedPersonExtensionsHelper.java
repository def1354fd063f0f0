/*
 * Loads each named data source into the activated-person extension stores and keeps it fresh.
 * Every source is loaded once right away, and a delayed reload receiver is registered for that
 * source's reload triggers so later broadcasts load it again. The receivers are kept in a static
 * list so clearListeners can unregister all of them.
 */
package com.prirero.android.helpers;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.appscripts.core.context.AsActPax;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivatedPersonExtensionsHelper {
    protected final static ServiceManager mSmgr = ServiceManager.getInstance();
    protected final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
    /**
     * Static and shared across calls; it holds every receiver registered since the last
     * clearListeners.
     */
    protected static List<BroadcastReceiver> singleDsUpdateReceivers = new ArrayList<>();


    /**
     * Each call adds new receivers, so calling it again without clearListeners leaves duplicate
     * receivers that reload the same source more than once.
     */
    public static void updateActivatedPersonExtensionsAndRegisterListeners(Map<String, DataSource> dsValues) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(PrireRoApplication.getInstance());

        for (Map.Entry<String, DataSource> dsEntry : dsValues.entrySet()) {

            final String name = dsEntry.getKey();
            final DataSource dataSource = dsEntry.getValue();
            // The map key is appended to the loader label, so each source is labelled by its
            // extension name.
            final SourceLoader sourceLoader = SourceLoader.forDataSource(dataSource, "activatedPersonExtension/"+name);

            // The first load happens immediately instead of waiting for a reload trigger.
            loadSource(name, sourceLoader, dataSource.isRawResponse());

            // The anonymous receiver captures the same name, loader and raw-response flag, so
            // every reload repeats the initial load exactly.
            BaseAppReloadReceiver singleDsUpdateReceiver = new SimpleDelayedAppReloadReceiver() {
                @Override
                protected void onReloadTriggered() {
                    loadSource(name, sourceLoader, dataSource.isRawResponse());
                }
            };

            singleDsUpdateReceivers.add(singleDsUpdateReceiver);
            broadcastManager.registerReceiver(
                    singleDsUpdateReceiver,
                    new AppReloadFilter(dataSource.getReloadTriggers()));
        }
    }

    /**
     * Results go to two stores, RenderValues and AsActPax, under the same extension name and with
     * the same value.
     */
    protected static void loadSource(String extensionName, SourceLoader sourceLoader, boolean rawResponse) {
        sourceLoader.loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> data) {
                // Null or empty results are ignored, so earlier values stay in place.
                if (data != null && !data.isEmpty()) {
                    // For raw responses, the "rows" entry of each returned map is stored; maps
                    // without it are skipped, and several maps with "rows" each store in turn.
                    if (rawResponse) {
                        for (Map<String, Object> row : data) {
                            if (row.containsKey("rows")) {
                                RenderValues.addActivatedPersonExtensionMapping(extensionName, row.get("rows"));
                                AsActPax.addActivatedPersonExtensionProperty(extensionName, row.get("rows"));
                            }
                        }
                    } else {
                        // Otherwise the whole list of rows is stored as-is.
                        RenderValues.addActivatedPersonExtensionMapping(extensionName, data);
                        AsActPax.addActivatedPersonExtensionProperty(extensionName, data);
                    }
                }
            }
        });
    }

    public static void clearListeners() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(PrireRoApplication.getInstance());

        // Unregisters every receiver added by updateActivatedPersonExtensionsAndRegisterListeners;
        // the list is emptied afterwards so a second call does nothing.
        for (BroadcastReceiver receiver : singleDsUpdateReceivers) {
            broadcastManager.unregisterReceiver(receiver);
        }

        singleDsUpdateReceivers.clear();
    }
}
