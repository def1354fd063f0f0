package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://savephoto: saves an image to the device gallery.
 */
public class SavePhotoFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
