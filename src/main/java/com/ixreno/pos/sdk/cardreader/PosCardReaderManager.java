package com.ixreno.pos.sdk.cardreader;

// Written for this project from its callers: the SDK's PosCardReaderManager was not in the tree.

import android.content.Context;

/**
 * Hands out the card readers of the BLE reader. Its one reader, for memory cards, goes through
 * BLEReader, which already holds the application (BLEReader.setApplication), so the context is
 * not kept.
 */
public class PosCardReaderManager {
    private static PosCardReaderManager sDefault;
    private PosMemoryCardReaderBLE mMemoryCardReader;

    private PosCardReaderManager() {
    }

    public static synchronized PosCardReaderManager getDefault(Context context) {
        if (sDefault == null) {
            sDefault = new PosCardReaderManager();
        }
        return sDefault;
    }

    public synchronized PosMemoryCardReaderBLE getMemoryCardReader() {
        if (mMemoryCardReader == null) {
            mMemoryCardReader = new PosMemoryCardReaderBLE();
        }
        return mMemoryCardReader;
    }
}
