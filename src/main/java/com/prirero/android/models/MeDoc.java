package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.tasks.LocalDbTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The app database's document of the device's account: its email account, its installed events and the landing
 * event.
 */
public class MeDoc extends PrireRoDocument {

    private static final long serialVersionUID = 1L;

    private static MeDoc cachedMeDocument;

    @JsonProperty("events")
    private Map<String, PrireRoEvent> events = new LinkedHashMap<>();

    @JsonProperty("landing_event")
    private String landingEvent;

    /**
     * Reads the document from the app database, off the calling thread.
     */
    public static Single<MeDoc> get() {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the document from the app database on the calling thread.
     */
    public static MeDoc getMeDocSync() throws LocalDbTask.LocalDbException {
        throw new UnsupportedOperationException();
    }

    /**
     * The document as last read, or null before the first read.
     */
    public static MeDoc getCachedMeDocument() {
        return cachedMeDocument;
    }

    /**
     * The installed events.
     */
    public Map<String, PrireRoEvent> getEvents() {
        return events;
    }

    /**
     * The id of the event the app opens on start, or null.
     */
    public String getLandingEvent() {
        return landingEvent;
    }

    /**
     * The installed events with that event id, in the order of {@link #getEvents()}.
     */
    public List<PrireRoEvent> getEventsByEventId(String eventId) {
        List<PrireRoEvent> found = new ArrayList<>();
        for (PrireRoEvent event : events.values()) {
            if (eventId != null && eventId.equals(event.getEventId())) {
                found.add(event);
            }
        }
        return found;
    }

    /**
     * The installed event with that activation code, or null.
     */
    public PrireRoEvent getEvent(String actcode) {
        for (PrireRoEvent event : events.values()) {
            if (actcode != null && actcode.equals(event.getActcode())) {
                return event;
            }
        }
        return null;
    }

    /**
     * Stores the signed-in email account and its token in the document.
     */
    public Completable storeEmailAccount(String email, String token) {
        throw new UnsupportedOperationException();
    }
}
