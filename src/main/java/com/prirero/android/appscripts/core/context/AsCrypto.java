package com.prirero.android.appscripts.core.context;

/**
 * Script access to cryptographic helpers (`ctx.app.crypto`).
 */
public class AsCrypto extends JsAwareObject {

    private static final long serialVersionUID = 1L;
}
