/*
 * Records a shared NavDoc by its id and title, read when the event is built; a null navDoc throws.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.navdoc.NavDoc;

/**
 * A document nav was shared.
 */
public class ShareDocumentEvent extends AnalyticsEvent {

    public ShareDocumentEvent(NavDoc navDoc) {
        super("share_document");
        putProperty("nav_id", navDoc.getId());
        putProperty("title", navDoc.getTitle());
    }
}
