package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.analytics.properties.LoginProperty;

/**
 * A login attempt from an activation page: its type, the app branding and whether it succeeded.
 */
public class LoginEvent extends AnalyticsEvent {

    public LoginEvent(ActivationInfo.Type type, String branding, LoginProperty.State state) {
        super("login");
        putProperty("type", type);
        putProperty("branding", branding);
        putProperty("state", state);
    }
}
