package com.prirero.android.api;

/**
 * A local key-value store kept beside an event (its settings, such as the chosen filters).
 */
public class KeyValueDb {

    /**
     * Stores the value's JSON under the key.
     */
    public void put(String key, Object value) throws KeyValueDbException {
        throw new UnsupportedOperationException();
    }

    /**
     * A failure of the key-value store.
     */
    public static class KeyValueDbException extends Exception {

        private static final long serialVersionUID = 1L;

        public KeyValueDbException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
