package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.DataSource;

/**
 * Loader for a source type no other loader serves: every load reports an error to the consumer.
 */
public class UnExpectedSourceLoader extends SourceLoader {

    public UnExpectedSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void loadSource(final SourceConsumer sourceConsumer) {
        sourceConsumer.handleError(fillDetails(unexpectedSourceType()));
    }

    @Override
    public <T> void loadTypedSource(TypeReference<? extends T> typeReference, final TypedSourceConsumer<T> sourceConsumer) {
        sourceConsumer.handleError(fillDetails(unexpectedSourceType()));
    }

    private IllegalStateException unexpectedSourceType() {
        return new IllegalStateException("Unexpected source type: " + dataSource.getSourceType());
    }
}
