/*
 * Reads a cached file as UTF-8 text, as a JSON-parsed object or as a raw stream, and, unlike the
 * base class, returns its real URI and File. from() checks the file first and returns the shared
 * empty result for one that is not valid, so callers never get a DiskCacheResult for an invalid
 * file.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import android.support.annotation.NonNull;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.prirero.android.helpers.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DiskCacheResult extends SingleParseCacheResult<File> {
    public static final CacheResult emptyCacheResult = new NullCacheResult();

    private DiskCacheResult(File cachedFile) {
        super(cachedFile, "file-based-cache");
    }

    public static CacheResult from(File cachedFile) {
        return FileHelper.isValid(cachedFile) ? new DiskCacheResult(cachedFile) : emptyCacheResult;
    }

    @Override
    protected String readAsString() throws IOException {
        return Files.toString(cacheSource, Charsets.UTF_8);
    }

    @Override
    protected Object readAsObject() throws IOException {
        return getObjectMapper().readValue(cacheSource, Object.class);
    }

    @Override
    public String uri() {
        return cacheSource.toURI().toString();
    }

    @Override
    public File file() {
        return cacheSource;
    }

    @NonNull
    @Override
    protected FileInputStream readAsInputStream() throws FileNotFoundException {
        return new FileInputStream(cacheSource);
    }

    @Override
    public boolean isNull() {
        // Identity check against the shared empty result, which from() hands out in place of a
        // DiskCacheResult for invalid files.
        return this == emptyCacheResult;
    }

    @Override
    public String toString() {
        return "DiskCacheResult: " + cacheSource.toString();
    }
}
