/*
 * Opens the tweet web-intent URL with the given fields through SystemFunction.startActivity.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.prirero.android.helpers.CouchTyper;

import java.util.Map;

/**
 * Handles prirero://tweet: composes a tweet.
 */
public class TweetFunction extends PrireRoFunction {
    private static final String TWEET_URL = "https://twitter.com/intent/tweet";

    @Override
    public void execute(Fragment mFrg) {
        Map<String, Object> params = getParameters();
        Uri.Builder tweet = Uri.parse(TWEET_URL).buildUpon();
        // Only these four keys are copied, each encoded by appendQueryParameter, and null
        // parameters or missing keys are skipped. For example, text "Hi" alone gives
        // ".../intent/tweet?text=Hi".
        for (String key : new String[]{"text", "url", "hashtags", "via"}) {
            if (params != null && params.get(key) != null) {
                tweet.appendQueryParameter(key, CouchTyper.toString(params.get(key)));
            }
        }
        SystemFunction.startActivity(new Intent(Intent.ACTION_VIEW, tweet.build()));
    }
}
