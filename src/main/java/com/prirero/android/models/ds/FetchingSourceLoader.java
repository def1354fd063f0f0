package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A loader that fetches its source's answer off the main thread and hands it, as rows or converted to T, to the
 * consumer on the main thread.
 */
abstract class FetchingSourceLoader extends SourceLoader {

    FetchingSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    /**
     * The source's answer: rows, a map with "rows", or one object.
     */
    protected abstract Object fetch() throws Exception;

    /**
     * The answer that typed loads convert; the same as {@link #fetch()} unless a loader says otherwise.
     */
    protected Object fetchTyped() throws Exception {
        return fetch();
    }

    @Override
    public void loadSource(final SourceConsumer sourceConsumer) {
        Single.fromCallable(this::fetch)
                .subscribeOn(Schedulers.io())
                .map(this::parseRawResponse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sourceConsumer::handleSource, e -> sourceConsumer.handleError(fillDetails(e)));
    }

    @Override
    public <T> void loadTypedSource(TypeReference<? extends T> typeReference, final TypedSourceConsumer<T> sourceConsumer) {
        Single.fromCallable(this::fetchTyped)
                .subscribeOn(Schedulers.io())
                .<T>map(result -> ObjectMapperFactory.getObjectMapper().convertValue(result, typeReference))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sourceConsumer::handleTypedSource, e -> sourceConsumer.handleError(fillDetails(e)));
    }
}
