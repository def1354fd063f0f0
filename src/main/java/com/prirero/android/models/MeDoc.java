package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The app database's document of the device's account: its email account, its installed events and the landing
 * event. It is the document {@value #DOC_ID} of the app database ({@link PrireRoApi#APP_DATABASE_NAME}).
 */
public class MeDoc extends PrireRoDocument {

    private static final long serialVersionUID = 1L;

    private static final String TAG = MeDoc.class.getSimpleName();

    public static final String DOC_ID = "me";

    private static final int READ_ERROR = 1201;
    private static final int WRITE_ERROR = 1202;

    private static MeDoc cachedMeDocument;

    @JsonProperty("account_email")
    private String accountEmail;

    @JsonProperty("account_token")
    private String accountToken;

    @JsonProperty("events")
    private Map<String, PrireRoEvent> events = new LinkedHashMap<>();

    @JsonProperty("landing_event")
    private String landingEvent;

    /**
     * Reads the document from the app database, off the calling thread.
     */
    public static Single<MeDoc> get() {
        return Single.fromCallable(MeDoc::getMeDocSync).subscribeOn(Schedulers.io());
    }

    /**
     * Reads the document from the app database on the calling thread; a new, empty one before anything was stored.
     */
    public static synchronized MeDoc getMeDocSync() throws LocalDbTask.LocalDbException {
        MeDoc meDoc;
        try {
            PrireRoDatabase database = PrireRoDatabase.open(PrireRoApi.APP_DATABASE_NAME);
            if (database.getProperties(DOC_ID) == null) {
                meDoc = new MeDoc();
                meDoc.setId(DOC_ID);
            } else {
                meDoc = database.get(MeDoc.class, DOC_ID);
            }
        } catch (IOException | RuntimeException e) {
            throw new LocalDbTask.LocalDbException(READ_ERROR, "general.operation_failed", e);
        }
        cachedMeDocument = meDoc;
        return meDoc;
    }

    /**
     * The document as last read, or null before the first read.
     */
    public static MeDoc getCachedMeDocument() {
        return cachedMeDocument;
    }

    /**
     * The email of the signed-in account, or null.
     */
    public String getAccountEmail() {
        return accountEmail;
    }

    /**
     * The token of the signed-in account, or null.
     */
    public String getAccountToken() {
        return accountToken;
    }

    /**
     * The installed events, by {@link #getEventKey(PrireRoEvent)}.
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
        return Completable.fromAction(() -> {
            accountEmail = email;
            accountToken = token;
            save();
        });
    }

    /**
     * Adds the event to the installed events (replacing one of the same key) and stores the document.
     */
    public Completable storeEvent(PrireRoEvent event) {
        return Completable.fromAction(() -> {
            events.put(getEventKey(event), event);
            save();
        });
    }

    /**
     * Makes the event of that id the landing event (null: none) and stores the document.
     */
    public Completable storeLandingEvent(String eventId) {
        return Completable.fromAction(() -> {
            landingEvent = eventId;
            save();
        });
    }

    /**
     * The key of an event in {@link #getEvents()}: its activation code, or its event id when it has none.
     */
    public static String getEventKey(PrireRoEvent event) {
        return event.getActcode() != null ? event.getActcode() : event.getEventId();
    }

    /**
     * Stores this document as the app database's current revision, and caches it.
     */
    private void save() throws LocalDbTask.LocalDbException {
        synchronized (MeDoc.class) {
            try {
                PrireRoDatabase database = PrireRoDatabase.open(PrireRoApi.APP_DATABASE_NAME);
                if (isNew()) {
                    database.create(this);
                } else {
                    database.update(this);
                }
            } catch (IOException | RuntimeException e) {
                PrireRoLog.e(TAG, "The account document was not stored", e);
                throw new LocalDbTask.LocalDbException(WRITE_ERROR, "general.operation_failed", e);
            }
            cachedMeDocument = this;
        }
    }
}
