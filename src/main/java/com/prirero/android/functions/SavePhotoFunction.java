package com.prirero.android.functions;

import android.os.Environment;

/**
 * Handles prirero://savephoto: saves an image to the device gallery.
 */
public class SavePhotoFunction extends SaveAttachFunction {
    @Override
    protected String getDirectory() {
        return Environment.DIRECTORY_PICTURES;
    }
}
