package com.prirero.android.appscripts.core.context;

/**
 * Script access to the event's translations (`ctx.event.i18n`).
 */
public class AsInternationalization extends JsAwareObject {

    private static final long serialVersionUID = 1L;
}
