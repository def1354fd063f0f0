package com.prirero.android.appscripts.core.context;

/**
 * Script access to Mustache rendering (`ctx.event.mustache`).
 */
public class AsMustache extends JsAwareObject {

    private static final long serialVersionUID = 1L;
}
