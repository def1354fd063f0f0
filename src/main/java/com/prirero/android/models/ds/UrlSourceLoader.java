package com.prirero.android.models.ds;

import com.prirero.android.api.UrlLoader;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import java.io.InputStream;
import java.util.Map;

/**
 * Loads rows from a URL: the params' "url", a Mustache template rendered with the params and the additional render
 * mapping, whose JSON answer is the source.
 */
public class UrlSourceLoader extends FetchingSourceLoader {

    public UrlSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Object fetch() throws Exception {
        Map<String, Object> params = CouchTyper.toMap(dataSource.getParams(), CouchTyper.FAIL.SKIP);
        RenderValues renderValues = new RenderValues();
        renderValues.putAll(params);
        if (additionalRenderMapping != null) {
            renderValues.putAll(additionalRenderMapping);
        }
        String url = MustacheHelper.execute(CouchTyper.toString(params.get("url"), ""), renderValues);
        try (InputStream body = new UrlLoader(url).getInputStream()) {
            return ObjectMapperFactory.getObjectMapper().readValue(body, Object.class);
        }
    }
}
