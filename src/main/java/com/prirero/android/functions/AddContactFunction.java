package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://nativeaddressbook: adds a contact to the device address book.
 */
public class AddContactFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
