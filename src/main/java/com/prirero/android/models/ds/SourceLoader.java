/*
 * Base for data source loaders and the factory that picks one by the source's type. Callers get a
 * loader from forDataSource, which also records the navDoc id and an optional render mapping, then
 * receive results through a SourceConsumer, a TypedSourceConsumer or the Single from load.
 * Subclasses share parseRawResponse, which turns raw responses into a list of maps, and
 * fillDetails, which wraps any failure with the navDoc id and data source.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.DataSource;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public abstract class SourceLoader {
    protected static final String TAG = SourceLoader.class.getSimpleName();

    /**
     * Builds the loader, sets its navDoc id, then stores the render mapping on that same instance
     * and returns it.
     */
    public static SourceLoader forDataSource(DataSource nullableDataSource, Map<String, Object> additionalRenderMapping, String navDocId) throws IllegalStateException {
        return forDataSource(nullableDataSource, navDocId).withAdditionalRenderMapping(additionalRenderMapping);
    }

    public static SourceLoader forDataSource(DataSource nullableDataSource, String navDocId) throws IllegalStateException {
        final SourceLoader newSourceLoader = forDataSource(nullableDataSource);
        newSourceLoader.setNavDocId(navDocId);
        return newSourceLoader;
    }

    /**
     * A null data source throws IllegalStateException; a source type with no case here gets an
     * UnExpectedSourceLoader instead of failing.
     */
    protected static SourceLoader forDataSource(DataSource nullableDataSource) throws IllegalStateException {
        final SourceLoader sourceLoader;
        if (nullableDataSource != null) {
            switch (nullableDataSource.getSourceType()) {
                case JavaScript:
                    sourceLoader = new JavaScriptSourceLoader(nullableDataSource);
                    break;
                case Enum:
                    sourceLoader = new EnumSourceLoader(nullableDataSource);
                    break;
                case Couch:
                    sourceLoader = new CouchSourceLoader(nullableDataSource);
                    break;
                case URL:
                    sourceLoader = new UrlSourceLoader(nullableDataSource);
                    break;
                default:
                    sourceLoader = new UnExpectedSourceLoader(nullableDataSource);
            }
        } else {
            throw new IllegalStateException("Source loading error, no DataSource found");
        }
        return sourceLoader;
    }

    protected final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    protected final DataSource dataSource;
    protected String navDocId;

    /**
     * Stays null unless withAdditionalRenderMapping is called.
     */
    protected Map<String, Object> additionalRenderMapping;

    protected SourceLoader(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public abstract void loadSource(final SourceConsumer sourceConsumer);

    public abstract <T> void loadTypedSource(TypeReference<? extends T> dsTypeReference, final TypedSourceConsumer<T> sourceConsumer);

    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> parseRawResponse(Object rawResponse) {
        List<Map<String, Object>> finalResult;
        if (rawResponse == null) {
            finalResult = Collections.emptyList();
        } else {
            // The map is used only to look for a rows key; without one, the whole response is read
            // as the list.
            final Map<String, Object> resultMap = CouchTyper.toMap(rawResponse, CouchTyper.FAIL.SKIP);

            final List<Map<String, Object>> resultList;

            if (resultMap.containsKey("rows")) {
                Object rows = resultMap.get("rows");
                resultList = CouchTyper.toListWithoutNulls(rows);
            } else {
                resultList = CouchTyper.toListWithoutNulls(rawResponse);
            }

            finalResult = new ArrayList<>();
            for (Map<String, Object> item : resultList) {
                if (!item.containsKey("value") || item.containsKey("doc")) {
                    finalResult.add(item);
                    continue;
                }
                // When the value does not yield a map and the conversion returns null, the row is
                // dropped.
                Map<String, Object> valueMap = CouchTyper.toNullableMap(item.get("value"));
                if (valueMap != null) {
                    finalResult.add(valueMap);
                }
            }
        }
        return finalResult;
    }

    /**
     * Keeps the values that loaders render their params with, besides the params themselves.
     */
    public SourceLoader withAdditionalRenderMapping(Map<String, Object> additionalRenderMapping) {
        this.additionalRenderMapping = additionalRenderMapping;
        return this;
    }

    public void setNavDocId(String navDocId) {
        this.navDocId = navDocId;
    }

    /**
     * Unwraps one level of ExecutionException to keep the real cause, then wraps it in an
     * IOException whose message names the navDoc id and data source; any other throwable becomes
     * the cause as it is.
     */
    protected Throwable fillDetails(Throwable e) {
        final Throwable unwrappedEx = e instanceof ExecutionException ? e.getCause() : e;
        return new IOException(
                "Unable to load source for navDoc's id: " + this.navDocId + ", from data source" + this.dataSource,
                unwrappedEx);
    }

    /**
     * Adapts loadTypedSource to a Single; Single.create runs its subscribe body once per
     * subscriber, so each subscription starts a new load.
     */
    public <T> Single<T> load(final TypeReference<? extends T> typeReference) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull final SingleEmitter<T> emitter) throws Exception {
                loadTypedSource(typeReference, new TypedSourceConsumer<T>() {
                    @Override
                    public void onTypedSourceLoaded(T data) {
                        if (data != null) emitter.onSuccess(data);
                    }

                    @Override
                    protected void onError(Throwable throwable) {
                        // The inherited error handling, including the debug toast, runs before the
                        // error is passed downstream.
                        super.onError(throwable);
                        emitter.onError(throwable);
                    }
                });
            }
        });
    }
}
