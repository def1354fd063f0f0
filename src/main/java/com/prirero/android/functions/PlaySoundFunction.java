/*
 * Plays the sound at the "url" parameter with a new MediaPlayer that frees itself when done.
 */
package com.prirero.android.functions;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

/**
 * Handles prirero://playsound: plays a sound.
 */
public class PlaySoundFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        String url = CouchTyper.toString(getParameters().get("url"));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(PrireRoApplication.getInstance(), Uri.parse(url));
        } catch (IOException | RuntimeException e) {
            PrireRoLog.e(TAG, "Unable to play " + url, e);
            player.release();
            return;
        }
        // prepareAsync returns at once; playback starts when the player is prepared, and it is
        // released on completion.
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(MediaPlayer::release);
        player.prepareAsync();
    }
}
