package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://playsound: plays a sound.
 */
public class PlaySoundFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
