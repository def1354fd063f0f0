/*
 * Empty cache result: every accessor returns null or false and isNull returns true, without
 * logging anything. DiskCacheResult shares one instance for invalid files.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import java.io.File;
import java.io.InputStream;

public class NullCacheResult implements CacheResult {

    /**
     * Package-private, so instances come only from this package, such as DiskCacheResult's shared
     * empty result.
     */
    NullCacheResult() {}

    @Override
    public String uri() {
        return null;
    }

    @Override
    public String string() {
        return null;
    }

    @Override
    public boolean isObject() {
        return false;
    }

    @Override
    public boolean isString() {
        return false;
    }

    @Override
    public Object object() {
        return null;
    }

    @Override
    public File file() {
        return null;
    }

    @Override
    public InputStream binary() {
        return null;
    }

    @Override
    public boolean isNull() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
