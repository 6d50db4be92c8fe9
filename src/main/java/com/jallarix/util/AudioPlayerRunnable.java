/*
 * Plays one audio file, built by AudioComposeHelper from the context and money string, on whatever
 * thread calls run. run loops while flag is true: its first pass builds the file, prepares a
 * MediaPlayer and starts it. The completion and error listeners release that player and clear
 * flag, which ends the loop. A missing file ends the loop at once, and releasePlayer lets another
 * caller reset and free the player early.
 */
package com.jallarix.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

public class AudioPlayerRunnable implements Runnable {

	private MediaPlayer mMediaPlayer;
	private String mMoney;
	/**
	 * The listener callbacks write this flag and the loop in run reads it, so volatile makes the
	 * change visible to the looping thread.
	 */
	private volatile boolean flag;
	private Context mContext;

	public AudioPlayerRunnable(Context context, String money) {
		mMoney = money;
		mContext = context;
		mMediaPlayer = null;
		flag = true;
	}

	public void run() {

		File file;

		try {
			// Keeps the thread alive until playback completes or fails.
			while (flag) {

				// Only the first pass builds and starts the player; later passes just re-check
				// flag until a listener clears it.
				if (mMediaPlayer == null) {
					AudioComposeHelper audioCompose = new AudioComposeHelper(mContext, mMoney);
					file = audioCompose.getAudioFile();
					if (file == null) {
						break;
					}

					mMediaPlayer = new MediaPlayer();

					mMediaPlayer.reset();

					mMediaPlayer.setDataSource(file.getPath());

					mMediaPlayer.prepare();
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								mp.reset();
								mp.release();
							} catch (Throwable e) {
								e.printStackTrace();
							} finally {
								flag = false;
							}
						}
					});

					mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							try {
								mp.reset();
								mp.release();
							} catch (Throwable e) {
								e.printStackTrace();
							} finally {
								flag = false;
							}
							// Returning false tells MediaPlayer the error was not handled, so it
							// also invokes the completion listener.
							return false;
						}
					});

					mMediaPlayer.start();
				}

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void releasePlayer() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
