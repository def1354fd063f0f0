package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://eval: evaluates a JS snippet given in the parameters.
 */
public class EvalFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
