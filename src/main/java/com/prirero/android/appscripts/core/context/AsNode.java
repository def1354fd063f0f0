package com.prirero.android.appscripts.core.context;

/**
 * Script access to the event's node (`ctx.event.node`).
 */
public class AsNode extends JsAwareObject {

    private static final long serialVersionUID = 1L;
}
