package com.prirero.android.models;

import com.prirero.android.api.PrireRoDocument;

/**
 * The attendee document of the person an event was activated for.
 */
public class ActivatedPerson extends PrireRoDocument {

    private static final long serialVersionUID = 1L;
}
