package com.prirero.android.appreload;

import android.content.IntentFilter;

import com.prirero.android.utils.ReloadTriggers;

/**
 * Matches the local reload broadcasts of the given reload triggers: one action per trigger.
 */
public class AppReloadFilter extends IntentFilter {

    /**
     * Prefix of every reload broadcast action; the trigger name follows it.
     */
    public static final String ACTION_PREFIX = "com.prirero.android.appreload#";

    /**
     * @param reloadTriggers the triggers to listen for; null listens for none
     */
    public AppReloadFilter(ReloadTriggers reloadTriggers) {
        super();
        if (reloadTriggers != null) {
            for (String trigger : reloadTriggers) {
                if (trigger != null && !hasAction(getAction(trigger))) {
                    addAction(getAction(trigger));
                }
            }
        }
    }

    /**
     * @return the broadcast action of one reload trigger
     */
    public static String getAction(String trigger) {
        return ACTION_PREFIX + trigger;
    }
}
