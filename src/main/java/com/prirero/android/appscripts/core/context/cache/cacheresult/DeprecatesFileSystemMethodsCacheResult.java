/*
 * Base for cache results with no file system backing. uri, file and binary each log a deprecation
 * error to the script console and return null, and subclasses may override them.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import com.prirero.android.appscripts.rhino.AsConsole;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.InputStream;

public abstract class DeprecatesFileSystemMethodsCacheResult implements CacheResult {
    @Deprecated
    @Override
    public String uri() {
        PrireRoLog.e(AsConsole.TAG, "cacheResult.uri() is deprecated. Null is returned.");
        return null;
    }

    @Deprecated
    @Override
    public File file() {
        PrireRoLog.e(AsConsole.TAG, "cacheResult.file() is deprecated. Null is returned.");
        return null;
    }

    @Deprecated
    @Override
    public InputStream binary() throws IllegalArgumentException {
        PrireRoLog.e(AsConsole.TAG, "cacheResult.binary() is deprecated. Null is returned.");
        return null;
    }
}
