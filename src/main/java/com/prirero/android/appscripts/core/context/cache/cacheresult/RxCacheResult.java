/*
 * Cache result whose source is an RxJava Single, either read from the script cache provider for a
 * key or supplied by cacheUri's callbacks. Each accessor blocks on the Single. Strings are kept as
 * they are or serialized to JSON, and objects are parsed from JSON strings. An RxCacheException,
 * alone or inside a CompositeException, yields null, and other composite failures are rethrown.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prirero.android.functions.RxCache;

import io.reactivex.Single;
import io.reactivex.exceptions.CompositeException;
import io.rx_cache2.RxCacheException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class RxCacheResult extends SingleParseCacheResult<Single<?>> implements CacheResult {

    private RxCacheResult(String cacheKey) {
        // Takes the provider's read Single, which is only subscribed when an accessor calls
        // blockingGet.
        super(RxCache.Scripts.getCacheProvider(cacheKey).read(), cacheKey);
    }

    private RxCacheResult(Single<?> cacheSource, String cacheKeyForDebug) {
        super(cacheSource, cacheKeyForDebug);
    }

    @Override
    protected String readAsString() throws JsonProcessingException {
        String convertedToStringObject = null;
        try {
            Object cachedObject = cacheSource.blockingGet();

            // A String is returned unchanged, and any other value, such as a Map, is serialized
            // with the shared mapper. A failed serialization surfaces as a JsonProcessingException
            // and makes isString false.
            if (cachedObject instanceof String) {
                convertedToStringObject = (String) cachedObject;
            } else {
                convertedToStringObject = getObjectMapper().writeValueAsString(cachedObject);
            }
        } catch (RxCacheException e) {
        } catch (CompositeException ce) {
            convertedToStringObject = handleCompositeException(ce);
        }

        return convertedToStringObject;
    }



    @Nullable
    private <T> T handleCompositeException(CompositeException ce) {
        // Matches the exact class only, so a subclass of RxCacheException does not count.
        boolean hasRxCacheException = StreamSupport.stream(ce.getExceptions())
                .map(Object::getClass)
                .anyMatch(klazz -> klazz == RxCacheException.class);

        if (hasRxCacheException) {
            Timber.e(ce);
            return null;
        }
        else {
            throw ce;
        }
    }

    @Override
    protected Object readAsObject() throws IOException {

        Object convertedToMapObject;
        try {
            convertedToMapObject = cacheSource.blockingGet();

            // A cached JSON string is parsed; for example, the string {"a":1} becomes a Map
            // holding a=1. Values that are not strings are returned as stored.
            if (convertedToMapObject instanceof String) {
                convertedToMapObject = getObjectMapper().readValue((String) convertedToMapObject, Object.class);
            }

        } catch (RxCacheException e) {
            convertedToMapObject = null;
        } catch (IllegalArgumentException iae) {
            throw new IOException(iae);
        } catch (CompositeException ce) {
            convertedToMapObject = handleCompositeException(ce);
        }
        return convertedToMapObject;
    }

    @Override
    public boolean isNull() {
        boolean empty = true;
        try {
            // An RxCacheException counts as empty; any other exception propagates.
            empty = cacheSource.blockingGet() == null;
        } catch (RxCacheException e) {
        }
        return empty;
    }

    @Override
    public ByteArrayInputStream readAsInputStream() throws JsonProcessingException {
        byte[] bytes = getObjectMapper().writeValueAsBytes(cacheSource.blockingGet());
        return new ByteArrayInputStream(bytes);
    }

    public static RxCacheResult from(String cacheKey) {
        return new RxCacheResult(cacheKey);
    }

    public static RxCacheResult from(Single<?> cacheSource, String cacheKeyForDebug) {
        return new RxCacheResult(cacheSource, cacheKeyForDebug);
    }
}
