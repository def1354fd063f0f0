// Stand-in for ReactiveCache (io.reactivecache2), not served: only the members PrireRo calls.
package io.reactivecache2;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import io.rx_cache2.RxCacheException;

/**
 * A cache on disk: each key's value is one JSON file in the cache directory (the library serialises through a
 * Jolyglot speaker; this stand-in through Jackson).
 */
public class ReactiveCache {
    private final File cacheDirectory;
    private final ObjectMapper mapper = new ObjectMapper();

    private ReactiveCache(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public <T> ProviderBuilder<T> provider() {
        return new ProviderBuilder<>(this);
    }

    synchronized Object load(String key) throws IOException {
        File file = fileOf(key);
        if (!file.exists()) {
            throw new RxCacheException("The Loader provided did not return any data and there is not data to load from the Cache " + key);
        }
        // Jackson reads into plain maps, lists, strings and numbers, so a saved object comes back
        // as a map rather than its own class; the library stores the class name with each record
        // and rebuilds that type.
        return mapper.readValue(file, Object.class);
    }

    synchronized void save(String key, Object value) throws IOException {
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            throw new IOException("Unable to create the cache directory " + cacheDirectory);
        }
        mapper.writeValue(fileOf(key), value);
    }

    synchronized void evict(String key) {
        File file = fileOf(key);
        if (file.exists() && !file.delete()) {
            throw new RxCacheException("Unable to evict " + key);
        }
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDirectory, name + ".json");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the cache over a directory.
     */
    public static class Builder {
        public ReactiveCache using(File cacheDirectory) {
            return new ReactiveCache(cacheDirectory);
        }
    }

    /**
     * Names the key of a provider.
     */
    public static class ProviderBuilder<T> {
        private final ReactiveCache reactiveCache;

        ProviderBuilder(ReactiveCache reactiveCache) {
            this.reactiveCache = reactiveCache;
        }

        public Provider<T> withKey(Object key) {
            return new Provider<>(reactiveCache, String.valueOf(key));
        }
    }
}
