package com.prirero.android;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.storage.SQLiteStorageEngineFactory;

import org.robolectric.TestLifecycleApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The application of every Robolectric test (robolectric.properties): Couchbase Lite stores through sqlite-jdbc
 * (JdbcStorageEngine) instead of its Android natives, and the Manager closes after each test (it stops CBL's threads).
 * FileProvider's static cache of paths is emptied too: each test's application has other directories. So is the
 * LocalBroadcastManager: the receivers of a test's screens, which no test destroys, hear no later test's broadcasts.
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
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
