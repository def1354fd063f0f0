package com.prirero.android.appscripts.core.context;

/**
 * Script access to date and time helpers (`ctx.event.datetime`).
 */
public class AsDatetime extends JsAwareObject {

    private static final long serialVersionUID = 1L;
}
