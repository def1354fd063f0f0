/*
 * Base for cache results that convert their source at most once per form. string() and object() go
 * through getAsString and getAsObject, which call the subclass reader and keep its result, so
 * later calls and the isString/isObject checks reuse it. An IOException from a reader becomes
 * false in the is-checks and an IllegalArgumentException carrying the debug key in the accessors.
 * binary() is not cached and reads afresh on each call.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.io.InputStream;

public abstract class SingleParseCacheResult<T> extends DeprecatesFileSystemMethodsCacheResult implements CacheResult {
    
    protected final T cacheSource;
    private final String cacheKeyForDebug;
    /**
     * Memoized conversions, where null means not read yet, so a reader that returns null runs
     * again on the next call.
     */
    private String objectAsString;
    private Object convertedToObject;

    public SingleParseCacheResult(T cacheSource, String cacheKeyForDebug) {
        this.cacheSource = cacheSource;
        this.cacheKeyForDebug = cacheKeyForDebug;
    }

    @Override
    public String string() throws IllegalArgumentException {
        try {
            return getAsString();
        } catch (IOException e) {
            String msg = "Unable to convert cache to String, key: " + cacheKeyForDebug;
            throw new IllegalArgumentException(msg, e);
        }
    }

    @Override
    public boolean isString() {
        // Reads and keeps the value as a side effect, so a following string() call does not read
        // again.
        boolean convertibleToString = true;
        try {
            getAsString();
        } catch (IOException e) {
            convertibleToString = false;
        }
        return convertibleToString;
    }

    public String getAsString() throws IOException {
        if (objectAsString == null) {
            objectAsString = readAsString();
        }
        return objectAsString;
    }

    @Override
    public Object object() throws IllegalArgumentException {
        try {
            return getAsObject();
        } catch (IOException e) {
            String msg = "Unable to convert cache to Object, key: " + cacheKeyForDebug + ", origin is ";
            throw new IllegalArgumentException(msg, e);
        }
    }

    @Override
    public boolean isObject() {
        boolean convertableToObject = true;
        try {
            getAsObject();
        } catch (IOException e) {
            convertableToObject = false;
        }
        return convertableToObject;
    }

    public Object getAsObject() throws IOException {
        if (convertedToObject == null) {
            convertedToObject = readAsObject();
        }
        return convertedToObject;
    }

    @Override
    public InputStream binary() throws IllegalArgumentException {
        try {
            return readAsInputStream();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to convert cache to InputStream", e);
        }
    }

    /**
     * Shared mapper from ObjectMapperFactory, used by subclasses for JSON reading and writing.
     */
    protected ObjectMapper getObjectMapper() {
        return ObjectMapperFactory.getObjectMapper();
    }

    protected abstract InputStream readAsInputStream() throws IOException;

    protected abstract String readAsString() throws IOException;

    protected abstract Object readAsObject() throws IOException;
    
}
