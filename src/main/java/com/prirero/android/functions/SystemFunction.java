package com.prirero.android.functions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

/**
 * Handles a URI of any scheme other than prirero (and prirero:// with no authority): hands it to the system.
 */
public class SystemFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUri.getUriString())));
    }

    /**
     * Starts the system activity of the intent from the app, logging when none answers it.
     */
    static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PrireRoApplication.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PrireRoLog.w(TAG, "No activity for " + intent, e);
        }
    }
}
