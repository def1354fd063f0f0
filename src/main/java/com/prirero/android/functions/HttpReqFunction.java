package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://httpreq: makes the HTTP request described by the parameters.
 */
public class HttpReqFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
