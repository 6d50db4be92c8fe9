package com.ixreno.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;

import com.ixreno.pos.sdk.PosLog;
import com.ixreno.pos.sdk.utils.PosByteArray;

/**
 * PSAM reader wrapper with the same null-then-open-state checks as the other readers. The
 * exception is getNumberOfSlots(), which runs neither check.
 */
public class PosPsamCardReader {

    private static final String TAG = "PosPsamCardReader";

    private IPosPsamCardReaderImpl mCardReader;
    private boolean mDeviceOpened;

    private IBinder mCb;

    /**
     * The slot open() uses when no slot is given.
     */
    public static final int DEFAULT_SLOT = 0x01;

    protected PosPsamCardReader(IBinder iPosPsamCardReaderCb_onCardReaderInit) {
        mCardReader = new IPosPsamCardReaderImpl();
        mDeviceOpened = false;
        mCb = new Binder();
    }

    /**
     * open icc card reader
     * @return 0: success
     *          -1: failed
     */
    public int open() {
        // Protocol 17 is the default for both open() and open(int slot).
        return open(DEFAULT_SLOT, 17);
    }

    /**
     * open psam card reader
     * @param slot slot id used to open card reader
     * @return 0: success
     *          -1: failed
     *
     */
    public int open(int slot) {
        return open(slot, 17);
    }

    /**
     * open psam card reader
     * @param slot slot id used to open card reader
     * @param protocol protocol type used to open card reader
     * @return 0: success
     *          -1: failed
     *
     */
    public int open(int slot, int protocol) {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(mDeviceOpened) {
            PosLog.e(TAG, "open:: device is already opened!");
            return -1;
        }

        int retVal = -1;

        // mDeviceOpened stays false on this path, so every method guarded by it keeps refusing.
        mDeviceOpened = false;
        return retVal;
    }

    /**
     * detect psam
     * @return result of operation
     * @see PosPsamCardReader
     */
    public int detect() {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "detect:: device is not opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;
    }

    /**
     * reset psam
     * @return result of operation
     * @see PosPsamCardReader
     */
    public int reset() {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "mIsOpened:: device is not opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;
    }

    /**
     * Get information of the card reader, see PosCardReaderInfo for the
     * detail information.
     * @return information of the card reader, or null
     * @see PosCardReaderInfo
     */
    public PosCardReaderInfo getCardReaderInfo() {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "getCardReaderInfo:: device is not opened!");
            return null;
        }

        PosCardReaderInfo cardReaderInfo = null;
        return cardReaderInfo;
    }

    /**
     * Set timeout used to transmit APDU command to card
     * @param transmitApduTimeout specify timeout used to transmit APDU command to card
     * @see PosPsamCardReader
     */
    public void setTransmitApduTimeout(long transmitApduTimeout) {
        // A void setter cannot report failure. When the reader is not opened it only logs and
        // returns.
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "setTransmitApduTimeout:: device is not opened!");
            return;
        }
    }

    /**
     * set response type of transmit APDU command to card
     * @param transmitApduGetRspType response type of transmit APDU command to card
     * @see PosPsamCardReader
     */
    public void setTransmitApduGetRspType(int transmitApduGetRspType) {
        // Like the timeout setter, a call before open() is only logged and the caller gets no
        // signal.
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "setTransmitApduGetRspType:: device is not opened!");
            return;
        }
    }

    /**
     * Transmit the APDU command to the card.
     * @param apduCommand apdu command to be transmitted
     * @param apduRespnse apdu result of the transmitted apdu command
     * @param sw status word of tranmitted APDU
     * @return result of operation
     * @see PosPsamCardReader
     */
    public int transmitApdu(byte[] apduCommand, PosByteArray apduRespnse, PosByteArray sw) {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "transmitApdu:: device is not opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;
    }

    /**
     * close psam card reader
     * @return result of operation
     * @see PosPsamCardReader
     */
    public int close() {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "close:: device is not opened!");
            return -1;
        }

        int retVal = -1;

        return retVal;
    }

    /**
     * switch to other slot
     * @param slot slot id to be determined
     * @param isColdReset whether to do a cold reset
     * @return result of operation
     * @see PosPsamCardReader
     */
    public int switchSlot(int slot, int isColdReset) {
        // The same null check as elsewhere, written without braces.
        if(mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");

        if(!mDeviceOpened) {
            PosLog.e(TAG, "switchSlot:: device is not opened!");
            return -1;
        }

        int retVal = -1;

        return retVal;
    }

    /**
     * get number of slots.
     * @return number of slots
     * @see PosPsamCardReader
     */
    public int getNumberOfSlots() {
        // Runs no null or open-state check, so it can be called before open(). It returns -1 here.
        int slotsNum = -1;

        return slotsNum;
    }
}
