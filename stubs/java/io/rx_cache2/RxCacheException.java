// Stand-in for RxCache's RxCacheException (io.rx_cache2), not served: only the members PrireRo calls.
package io.rx_cache2;

/**
 * Raised when a provider is read and the cache holds nothing under its key.
 */
public class RxCacheException extends RuntimeException {

    public RxCacheException(String message) {
        super(message);
    }
}
