package com.jallarix.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Composes the sound for a text as a WAV file in the cache directory, one beep per character: a
 * digit sounds at a pitch that rises with its value, any other character (such as "F" for a
 * failed check) as a longer low tone, with a short gap after each.
 */
public class AudioComposeHelper {

    private static final int RATE = 16000;

    private final Context mContext;
    private final String mText;

    public AudioComposeHelper(Context context, String text) {
        mContext = context;
        mText = text;
    }

    /**
     * The composed file, or null when the text is empty or the file cannot be written.
     */
    public File getAudioFile() {
        if (mText == null || mText.isEmpty()) {
            return null;
        }
        int total = 0;
        for (int i = 0; i < mText.length(); i++) {
            total += toneSamples(mText.charAt(i)) + RATE / 20;
        }
        byte[] pcm = new byte[total * 2];
        int pos = 0;
        for (int i = 0; i < mText.length(); i++) {
            char c = mText.charAt(i);
            double freq = Character.isDigit(c) ? 440 * Math.pow(2, (c - '0') / 12.0) : 220;
            int n = toneSamples(c);
            for (int s = 0; s < n; s++) {
                short v = (short) (Math.sin(2 * Math.PI * freq * s / RATE) * 12000);
                pcm[pos++] = (byte) v;
                pcm[pos++] = (byte) (v >> 8);
            }
            pos += RATE / 20 * 2;
        }
        File file = new File(mContext.getCacheDir(), "audio_compose.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wavHeader(pcm.length));
            out.write(pcm);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    private static int toneSamples(char c) {
        return Character.isDigit(c) ? RATE * 180 / 1000 : RATE * 400 / 1000;
    }

    private static byte[] wavHeader(int dataLength) {
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, 36 + dataLength);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, RATE);
        putInt(h, 28, RATE * 2);
        h[32] = 2;
        h[34] = 16;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
