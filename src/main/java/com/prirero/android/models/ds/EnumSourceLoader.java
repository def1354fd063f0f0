package com.prirero.android.models.ds;

import com.prirero.android.models.DataSource;

/**
 * Loads the rows that the data source lists itself: its params' "values".
 */
public class EnumSourceLoader extends FetchingSourceLoader {

    public EnumSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Object fetch() {
        if (dataSource.getParams() == null || !dataSource.getParams().containsKey("values")) {
            throw new IllegalStateException("An enum source lists no \"values\"");
        }
        return dataSource.getParams().get("values");
    }
}
