package com.prirero.android.appscripts.core.context.cache.cacheresult;

import java.io.File;
import java.io.InputStream;

/**
 * View of cached data (string, object, file)
 */
@SuppressWarnings("unused")
public interface CacheResult {
    @Deprecated
    String uri();

    String string() throws IllegalArgumentException;

    boolean isString();

    boolean isObject();

    Object object() throws IllegalArgumentException;

    /**
     * Returns NULL for non-files. Never throws
     */
    @Deprecated
    File file();

    /**
     * Returns input stream based on the cached data. Use of this method is not recommended
     * @return InputStream based on cached data
     */
    @Deprecated
    InputStream binary() throws IllegalArgumentException;

    /**
     * @return <code>true</code> if no data extracted and <code>false</code> otherwise
     */
    boolean isNull();
}
