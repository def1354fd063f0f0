package com.prirero.android.services;

import android.content.Intent;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.replicator.Replication;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.model.AsRadar;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts and stops the app's background work: the event database's replications and the beacons dispatcher.
 * The active event's database is pulled continuously from its server ({@link #startEventReplication}) while the app is
 * awake; {@link #sleep()} stops that pull and {@link #wakeUp()} starts it again.
 */
public class ServiceManager {
    private static final String TAG = ServiceManager.class.getSimpleName();

    private static final ServiceManager instance = new ServiceManager();

    private PrireRoEvent replicatedEvent;
    private Replication eventReplication;
    private boolean sleeping;
    private volatile BeaconsDispatcher beaconsDispatcher;

    public static ServiceManager getInstance() {
        return instance;
    }

    /**
     * True while the app is in the background and its replications sleep.
     */
    public synchronized boolean isSleeping() {
        return sleeping;
    }

    /**
     * The app went to the background: the event database's continuous pull stops until {@link #wakeUp()}.
     */
    public synchronized void sleep() {
        sleeping = true;
        stopEventReplication();
    }

    /**
     * The app came back: the event database's continuous pull starts again.
     */
    public synchronized void wakeUp() throws IOException {
        sleeping = false;
        if (replicatedEvent != null && eventReplication == null) {
            eventReplication = startPull(replicatedEvent, true, null);
        }
    }

    /**
     * Pulls the event's database continuously from its server ({@link PrireRoEvent#getDbUrl()}) into the local event
     * database, in place of the pull of an event before. While sleeping it only remembers the event.
     *
     * @return the started replication, or null while sleeping
     */
    public synchronized Replication startEventReplication(PrireRoEvent event) throws IOException {
        stopEventReplication();
        replicatedEvent = event;
        if (!sleeping) {
            eventReplication = startPull(event, true, null);
        }
        return eventReplication;
    }

    /**
     * Stops the event database's continuous pull, if one runs.
     */
    public synchronized void stopEventReplication() {
        if (eventReplication != null) {
            eventReplication.stop();
            eventReplication = null;
        }
    }

    /**
     * The event database's continuous pull, or null when none runs.
     */
    public synchronized Replication getEventReplication() {
        return eventReplication;
    }

    /**
     * Starts a one-time pull of exactly these documents of the active event's database.
     */
    public Replication startDocsReplication(HashSet<String> docIds) throws CouchbaseLiteException, IOException {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        if (event == null) {
            synchronized (this) {
                event = replicatedEvent;
            }
        }
        if (event == null) {
            throw new IOException("No active event to replicate documents of");
        }
        return startPull(event, false, new ArrayList<>(docIds));
    }

    /**
     * Pulls the event's whole database once from its server and waits until the pull ends.
     */
    public void pullEventDatabase(PrireRoEvent event) throws IOException, InterruptedException {
        Replication pull = startPull(event, false, null);
        do {
            Thread.sleep(50);
        } while (pull.isRunning() || pull.getStatus() == Replication.ReplicationStatus.REPLICATION_ACTIVE);
        if (pull.getLastError() != null) {
            throw new IOException("The pull of the event " + event.getEventId() + " failed", pull.getLastError());
        }
    }

    private static Replication startPull(PrireRoEvent event, boolean continuous, List<String> docIds)
            throws IOException {
        if (event.getDbUrl() == null) {
            throw new IOException("The event " + event.getEventId() + " has no database URL");
        }
        URL remote;
        try {
            remote = new URL(event.getDbUrl());
        } catch (MalformedURLException e) {
            throw new IOException("Bad database URL of the event " + event.getEventId(), e);
        }
        Database database = event.getEventDatabase().getDatabase();
        Replication pull = database.createPullReplication(remote);
        pull.setContinuous(continuous);
        if (docIds != null) {
            pull.setDocIds(docIds);
        }
        if (event.getServerAuthKey() != null) {
            Map<String, Object> headers = Collections.singletonMap("Authorization", "Bearer " + event.getServerAuthKey());
            pull.setHeaders(headers);
        }
        CountDownLatch leftInitialState = new CountDownLatch(1);
        pull.addChangeListener(change -> {
            if (change.getError() != null) {
                PrireRoLog.w(TAG, "Pull of " + database.getName() + ": " + change.getError());
            }
            if (change.getTransition() != null) {
                leftInitialState.countDown();
            }
        });
        pull.start();
        try {
            // A one-time pull is running (or already done) when it is handed out.
            if (!continuous && !leftInitialState.await(10, TimeUnit.SECONDS)) {
                throw new IOException("The pull of " + database.getName() + " did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        PrireRoLog.d(TAG, (continuous ? "Continuous pull of " : "One-time pull of ") + database.getName()
                + (docIds != null ? " docs " + docIds : "") + " from " + remote);
        return pull;
    }

    public boolean isBeaconsDispatcherStarted() {
        return beaconsDispatcher != null;
    }

    public boolean isBeaconsDispatcherStopped() {
        return beaconsDispatcher == null;
    }

    public void startBeaconsDispatcherService() {
        PrireRoApplication app = PrireRoApplication.getInstance();
        app.startService(new Intent(app, BeaconsDispatcherService.class));
    }

    public void stopBeaconsDispatcherService() {
        PrireRoApplication app = PrireRoApplication.getInstance();
        app.stopService(new Intent(app, BeaconsDispatcherService.class));
    }

    /**
     * The running beacons dispatcher, or null.
     */
    public BeaconsDispatcher getBeaconsDispatcherService() {
        return beaconsDispatcher;
    }

    void setBeaconsDispatcherService(BeaconsDispatcher dispatcher) {
        beaconsDispatcher = dispatcher;
    }

    /**
     * Ranges beacons and scans Bluetooth LE for the radars of scripts.
     */
    public interface BeaconsDispatcher {
        void startRangingRadar(AsRadar radar);

        void stopRangingRadar(AsRadar radar);

        void startBluetoothLowEnergyScan(AsRadar radar);

        void stopBluetoothLowEnergyScan(AsRadar radar);
    }
}
