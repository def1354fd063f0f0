package com.prirero.android.utils.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A named count-down latch whose timed wait throws when the time runs out.
 */
public class ThrowingCountDownLatch extends CountDownLatch {

    private final String name;

    public ThrowingCountDownLatch(int count, String name) {
        super(count);
        this.name = name;
    }

    public void awaitThrowing(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (!await(timeout, unit)) {
            throw new TimeoutException(name + " not done within " + timeout + " " + unit);
        }
    }
}
