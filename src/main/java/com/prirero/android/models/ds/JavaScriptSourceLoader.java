/*
 * Loads a data source by running its JavaScript: the script text is read by its path, run with the
 * data source's params, and the result becomes either a list of row maps or a Jackson-converted
 * typed value. Conversion runs on the computation scheduler, and the consumer is called on the
 * Android main thread. Failures from reading or running the script reach the consumer as an
 * IOException that names the navDoc id and data source.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class JavaScriptSourceLoader extends SourceLoader {

    public JavaScriptSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void loadSource(final SourceConsumer sourceConsumer) {
        try {
            // Reading the script can throw IOException before any stream exists, so the catch
            // below handles it instead of the subscribe error callback.
            final String jsSource = AppScripts.getInstance().getJsSourceCode(this.dataSource.getJsPath());
            AsExecutor.getInstance()
                    .performScript(jsSource, this.dataSource.getParams(), this.dataSource.getJsPath())
                    .observeOn(Schedulers.computation())
                    .map(this::parseRawResponse)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sourceConsumer::handleSource, e -> sourceConsumer.handleError(fillDetails(e)));
        } catch (IOException e) {
            sourceConsumer.handleError(fillDetails(e));
        }
    }

    @Override
    public <T> void loadTypedSource(TypeReference<? extends T> typeReference, final TypedSourceConsumer<T> sourceConsumer) {
        try {
            final String jsSource = AppScripts.getInstance().getJsSourceCode(this.dataSource.getJsPath());
            AsExecutor.getInstance()
                    .performScript(jsSource, this.dataSource.getParams(), this.dataSource.getJsPath())
                    .observeOn(Schedulers.computation())
                    .<T>map(resultObj -> {
                        final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                        // convertValue maps the raw script result, such as a map or list, onto the
                        // requested type; a mismatch throws IllegalArgumentException, which fails
                        // the stream and reaches handleError.
                        return mapper.convertValue(resultObj, typeReference);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sourceConsumer::handleTypedSource, e -> sourceConsumer.handleError(fillDetails(e)));
        } catch (IOException e) {
            sourceConsumer.handleError(fillDetails(e));
        }
    }
}
