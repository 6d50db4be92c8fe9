package com.ixreno.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;

import com.ixreno.pos.sdk.PosLog;
import com.ixreno.pos.sdk.utils.PosByteArray;

/**
 * SID reader wrapper with the same rules: NullPointerException for a missing impl, -1 or null
 * while not opened, and open() refusing a second open.
 */
public class PosSidCardReader {

    private static final String TAG = "PosSidCardReader";

    private IPosSidCardReaderImpl mCardReader;
    private boolean mDeviceOpened;
    private IBinder mCb;

    protected PosSidCardReader(IBinder iPosSidCardReaderCb_onCardReaderInit) {
        mCardReader = new IPosSidCardReaderImpl();
        mDeviceOpened = false;
        // A local Binder owned by this instance; the constructor argument is not stored.
        mCb = new Binder();
    }

    /**
     * open sid card reader
     * @return 0: success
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
     * detect sid
     * @return result of operation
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

    /**Transmit the command to the card. Be careful to use this API, this is only for testing,
     * and debugging.
     * @param cmd command to be transmitted
     * @param response information of response
     * @return result of operation
     * @see PosSidCardReader
     */
    public int transmitCmd(byte[] cmd, PosByteArray response) {
        // transmitCmd and transmitRawCmd both take a command, fill a PosByteArray and need an
        // opened reader.
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "transmitCmd:: device is not opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;
    }

    /**
     *  transmit Raw command to the SID
     * @param cmd
     * @param response
     * @return the Result of operation
     */
    public int transmitRawCmd(byte[] cmd, PosByteArray response) {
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

    /**
     * remove card
     * @return 0: success
     *          -1: failed
     */
    public int removeCard() {
        // Only the no-argument and two-argument overloads exist here. This one passes -1 for both
        // the seconds and milliseconds timeouts.
        return removeCard(-1, -1);
    }

    /**
     * remove card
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
     * close sid card reader
     * @return result of operation
     */
    public int close() {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        // Closing a reader that is not opened logs and returns -1.
        if(!mDeviceOpened) {
            PosLog.e(TAG, "close:: device is not opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;
    }

}
