package com.prirero.android.adapters.recyclerviews;

import java.util.Map;

/**
 * A list that loads its next page when scrolled to the end.
 */
public interface EndlessScroll {

    /**
     * True while a load runs; no further page is asked for then.
     */
    boolean isBusy();

    /**
     * Loads the page described by params (the last block's "next_page") and appends it.
     */
    void loadMore(Map<String, Object> params);
}
