package com.prirero.android.appscripts.core.context;

/**
 * Script access to the device (`ctx.device`).
 */
public class AsDevice extends JsAwareObject {

    private static final long serialVersionUID = 1L;
}
