package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.DataSource;

/**
 * Loads the rows that the data source lists itself.
 */
public class EnumSourceLoader extends SourceLoader {

    public EnumSourceLoader(DataSource dataSource) {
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
