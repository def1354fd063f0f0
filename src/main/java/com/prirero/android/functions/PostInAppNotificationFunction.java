/*
 * Broadcasts an in-app notification named by "name", with the "data" parameter as a map, through
 * AppReloadFilter using the application instance.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.helpers.CouchTyper;

import java.util.Map;

/**
 * Handles prirero://postnotification: posts an in-app notification.
 */
public class PostInAppNotificationFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        Map<String, Object> params = getParameters();
        // The call returns once the broadcast is handed over; nothing here waits for or checks
        // delivery.
        AppReloadFilter.broadcastInAppNotification(PrireRoApplication.getInstance(),
                CouchTyper.toString(params.get("name")), CouchTyper.toNullableMap(params.get("data")));
    }
}
