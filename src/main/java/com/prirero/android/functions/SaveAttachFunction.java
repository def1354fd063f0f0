package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://saveattach: saves or opens a document attachment.
 */
public class SaveAttachFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
