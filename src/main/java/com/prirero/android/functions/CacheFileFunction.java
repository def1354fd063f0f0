package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://cachefile: downloads a URL into the file cache.
 */
public class CacheFileFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
