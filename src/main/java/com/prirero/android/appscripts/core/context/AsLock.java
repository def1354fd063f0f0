package com.prirero.android.appscripts.core.context;

/**
 * Script access to the event's lock (`ctx.event.lock`).
 */
public class AsLock extends JsAwareObject {

    private static final long serialVersionUID = 1L;
}
