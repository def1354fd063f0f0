package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.DataSource;

/**
 * Loads rows from the event's Couchbase Lite database.
 */
public class CouchSourceLoader extends SourceLoader {

    public CouchSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void loadSource(final SourceConsumer sourceConsumer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> void loadTypedSource(TypeReference<? extends T> typeReference, final TypedSourceConsumer<T> sourceConsumer) {
        throw new UnsupportedOperationException();
    }
}
