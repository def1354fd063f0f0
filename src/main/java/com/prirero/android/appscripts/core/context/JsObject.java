package com.prirero.android.appscripts.core.context;

import java.io.Serializable;

/**
 * Marker for the Java objects that scripts reach through a JS engine adapter.
 */
public interface JsObject extends Serializable {
}
