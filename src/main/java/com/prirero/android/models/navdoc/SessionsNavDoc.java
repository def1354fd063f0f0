package com.prirero.android.models.navdoc;

/**
 * Nav document of the sessions screen (type "sessions").
 */
public class SessionsNavDoc extends NavDoc {
}
