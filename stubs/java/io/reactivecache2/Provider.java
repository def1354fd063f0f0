// Stand-in for ReactiveCache's Provider (io.reactivecache2), not served: only the members PrireRo calls.
package io.reactivecache2;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;

/**
 * The cache entry of one key: read it, replace it with the value a Single emits, or evict it.
 */
public class Provider<T> {
    private final ReactiveCache reactiveCache;
    private final String key;

    Provider(ReactiveCache reactiveCache, String key) {
        this.reactiveCache = reactiveCache;
        this.key = key;
    }

    /**
     * Emits the cached value, or fails with RxCacheException when the key holds nothing.
     */
    @SuppressWarnings("unchecked")
    public Single<T> read() {
        return Single.fromCallable(() -> (T) reactiveCache.load(key));
    }

    /**
     * Stores the value the upstream Single emits, replacing any earlier one, and passes it on.
     */
    public SingleTransformer<T, T> replace() {
        return upstream -> upstream.doOnSuccess(value -> reactiveCache.save(key, value));
    }

    public Completable evict() {
        return Completable.fromAction(() -> reactiveCache.evict(key));
    }
}
