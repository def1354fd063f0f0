/*
 * Vibrates the device for the "duration" parameter, in milliseconds.
 */
package com.prirero.android.functions;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.CouchTyper;

import java.util.Map;

/**
 * Handles prirero://vibrate: vibrates the device.
 */
public class VibrateFunction extends PrireRoFunction {
    private static final long DEFAULT_DURATION_MS = 500;

    @Override
    public void execute(Fragment mFrg) {
        Map<String, Object> params = getParameters();
        // No parameters, or a missing duration, fall back to 500 ms; e.g. {"duration": 200}
        // vibrates for 200 ms.
        long duration = params == null ? DEFAULT_DURATION_MS : CouchTyper.toLong(params.get("duration"), DEFAULT_DURATION_MS);
        Vibrator vibrator = (Vibrator) PrireRoApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator service returns null here, and then nothing happens.
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }
}
