package com.prirero.android;

import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.storage.SQLiteStorageEngineFactory;

import org.robolectric.TestLifecycleApplication;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * The application of every Robolectric test (robolectric.properties): Couchbase Lite stores through sqlite-jdbc
 * (JdbcStorageEngine) instead of its Android natives, and the Manager closes after each test (it stops CBL's threads).
 */
public class TestApp extends PrireRoApplication implements TestLifecycleApplication {

    @Override
    protected Manager openManager() throws IOException {
        return new Manager(new AndroidContext(this) {
            @Override
            public SQLiteStorageEngineFactory getSQLiteStorageEngineFactory() {
                return JdbcStorageEngine::new;
            }
        }, Manager.DEFAULT_OPTIONS);
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        if (getManager() != null) {
            getManager().close();
        }
    }
}
