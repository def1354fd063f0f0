package com.prirero.android.functions;

import android.support.v4.app.Fragment;

/**
 * Handles prirero://tweet: composes a tweet.
 */
public class TweetFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        throw new UnsupportedOperationException();
    }
}
