package com.jallarix.util;

import android.content.Context;

/**
 * Plays one composed announcement at a time: each startPlay stops the one still playing and plays
 * the new text on its own thread (AudioPlayerRunnable).
 */
public class AudioPlayer {

    private static AudioPlayer instance;
    private AudioPlayerRunnable mRunnable;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public synchronized void startPlay(Context context, String text) {
        if (mRunnable != null) {
            mRunnable.releasePlayer();
        }
        mRunnable = new AudioPlayerRunnable(context.getApplicationContext(), text);
        new Thread(mRunnable).start();
    }
}
