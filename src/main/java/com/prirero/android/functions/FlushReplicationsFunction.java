/*
 * Restarts the replications of the app's active event through ServiceManager so pending changes
 * sync now.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

/**
 * Handles prirero://flushreplications: makes pending replications run now.
 */
public class FlushReplicationsFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        // Only the active event is restarted; with no active event nothing happens.
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        if (event != null) {
            try {
                ServiceManager.getInstance().startEventReplication(event);
            } catch (IOException e) {
                PrireRoLog.e(TAG, "Unable to restart the replications of " + event, e);
            }
        }
    }
}
