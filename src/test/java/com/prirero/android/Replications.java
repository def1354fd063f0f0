package com.prirero.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.couchbase.lite.replicator.Replication;

import java.util.function.BooleanSupplier;

/**
 * Waits for Couchbase Lite replications in tests (the main looper is idled meanwhile, should CBL post to it).
 */
public final class Replications {

    private static final long TIMEOUT_MS = 30_000;

    private Replications() {
    }

    /**
     * Until a one-time replication has stopped.
     */
    public static void awaitStopped(Replication replication) throws InterruptedException {
        Thread.sleep(50);
        await(() -> !replication.isRunning()
                && replication.getStatus() != Replication.ReplicationStatus.REPLICATION_ACTIVE, "replication to stop");
    }

    /**
     * Until the condition holds.
     */
    public static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
