package com.prirero.android.appscripts.core.context;

/**
 * Script access to local notifications (`ctx.event.localNotifications`).
 */
public class AsLocalNotifications extends JsAwareObject {

    private static final long serialVersionUID = 1L;
}
