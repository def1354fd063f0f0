package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://postnotification: posts an in-app notification.
 */
public class PostInAppNotificationFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
