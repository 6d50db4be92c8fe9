package com.ixreno.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;

import com.ixreno.pos.sdk.PosLog;
import com.ixreno.pos.sdk.utils.PosByteArray;

/**
 * Same shape as the Mifare reader. A missing impl throws NullPointerException, a reader that is
 * not opened gives -1 or null with a log, and open() rejects an already opened reader.
 */
public class PosPiccCardReader {

    private static final String TAG = "PosPiccCardReader";

    /**
     * ISO14443 and EMV are 0x00 and 0x01, while A and B equal the ASCII codes of 'A' and 'B'.
     */
    public static final int CARDREADER_DETECT_MODE_ISO14443 = 0x00;
    public static final int CARDREADER_DETECT_MODE_EMV = 0x01;
    public static final int CARDREADER_DETECT_MODE_A = 0x41;
    public static final int CARDREADER_DETECT_MODE_B = 0x42;

    private IPosPiccCardReaderImpl mCardReader;
    private boolean mDeviceOpened;
    private IBinder mCb;

    protected PosPiccCardReader(IBinder iPosPiccCardReaderCb_onCardReaderInit) {
        mCardReader = new IPosPiccCardReaderImpl();
        mDeviceOpened = false;
        // A local Binder owned by this instance; the constructor argument is not stored.
        mCb = new Binder();
    }

    /**
     * open icc card reader
     * @return  0: success
     *          -1: failed
     */
    public int open() {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(mDeviceOpened) {
            PosLog.e(TAG, "open:: device is already opened!");
            return -1;
        }

        int retVal = -1;

        return retVal;
    }

    /**
     * detect icc card
     * @return result of operation
     */
    public int detect() {
        // A null mode means no explicit detect mode is requested.
        return detect(null);
    }

    /**
     * detect icc card
     * @param mode detect mode of picc card
     * @return result of operation
     */
    public int detect(String mode) {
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

    /**Transmit the APDU command to the card.
     * @param apduCommand APDU command to be transmitted
     * @param apduResponse response data from the card
     * @param sw status word of tranmitted APDU
     * @return result of operation
     */
    public int transmitApdu(byte[] apduCommand, PosByteArray apduResponse, PosByteArray sw) {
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

    /**Transmit the command to the card. Be careful to use this API, this is only for testing,
     * and debugging.
     * @param cmd command without preamble and length, but must have the LRC byte at the end.
     * @param response response data from the card
     * @return result of operation
     */
    public int transmitRawCmd(byte[] cmd, PosByteArray response) {
        // Per its doc, cmd carries no preamble or length but must end with its LRC byte. Nothing
        // in this method checks that.
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "transmitRawCmd:: device is not opened!");
            return -1;
        }

        int retVal = -1;

        return retVal;

    }

    /**get current operation
     * @return value indicating the actual operation
     */
    public int getCurrentOperation() {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "getCurrentOperation:: device is not opened!");
            return -1;
        }

        int retVal = -1;

        return retVal;
    }

    /**
     * remove a picc card
     * @return 0: success
     *          -1: failed
     */
    public int removeCard() {
        // Both timeouts default to -1. removeCard(int) keeps -1 only for the milliseconds.
        return removeCard(-1, -1);
    }

    /**
     * remove a picc card
     * @param timeoutSecond specify timeout value in second
     * @return 0: success
     *          -1: failed
     */
    public int removeCard(int timeoutSecond) {
        return removeCard(timeoutSecond, -1);
    }

    /**
     * remove a picc card
     * @param timeoutSecond second
     * @param timeoutMillisecond millisecond
     * @return 0: success
     *          -1: failed
     */
    public int removeCard(int timeoutSecond, int timeoutMillisecond) {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "removeCard:: device is not opened!");
            return -1;
        }

        int retVal = -1;

        return retVal;
    }

    /**
     * close picc card reader
     * @return result of operation
     */
    public int close() {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        // Calling close() on a reader that is not opened logs and returns -1 rather than
        // succeeding.
        if(!mDeviceOpened) {
            PosLog.e(TAG, "close:: device is not opened!");
            return -1;
        }

        int retVal = -1;

        return retVal;
    }

}
