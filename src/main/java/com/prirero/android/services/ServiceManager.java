package com.prirero.android.services;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.replicator.Replication;
import com.prirero.android.appscripts.core.model.AsRadar;

import java.io.IOException;
import java.util.HashSet;

/**
 * Starts and stops the app's background work: the event database's replications and the beacons dispatcher.
 */
public class ServiceManager {
    private static final String TAG = ServiceManager.class.getSimpleName();

    private static final ServiceManager instance = new ServiceManager();

    public static ServiceManager getInstance() {
        return instance;
    }

    /**
     * True while the app is in the background and its replications sleep.
     */
    public boolean isSleeping() {
        throw new UnsupportedOperationException();
    }

    /**
     * Starts a one-time pull of exactly these documents of the event database.
     */
    public Replication startDocsReplication(HashSet<String> docIds) throws CouchbaseLiteException, IOException {
        throw new UnsupportedOperationException();
    }

    public boolean isBeaconsDispatcherStarted() {
        throw new UnsupportedOperationException();
    }

    public boolean isBeaconsDispatcherStopped() {
        throw new UnsupportedOperationException();
    }

    public void startBeaconsDispatcherService() {
        throw new UnsupportedOperationException();
    }

    public void stopBeaconsDispatcherService() {
        throw new UnsupportedOperationException();
    }

    /**
     * The running beacons dispatcher, or null.
     */
    public BeaconsDispatcher getBeaconsDispatcherService() {
        throw new UnsupportedOperationException();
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
