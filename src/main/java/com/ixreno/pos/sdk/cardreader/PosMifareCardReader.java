package com.ixreno.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;

import com.ixreno.pos.sdk.PosLog;
import com.ixreno.pos.sdk.utils.PosByteArray;
import com.ixreno.pos.sdk.utils.PosUtils;

/**
 * Thin wrapper over IPosMifareCardReaderImpl. Every method except open() first throws
 * NullPointerException if the impl is missing. It then logs and returns -1 (or null) while the
 * reader is not opened. open() does the reverse and rejects a reader that is already opened.
 */
public class PosMifareCardReader {

    private static final String TAG = "PosMifareCardReader";

    /**
     * Each card type is a distinct single bit: 0x01, 0x02, 0x04, 0x08.
     */
    public static final int CARD_TYPE_MIFARE_ULTRALIGHT = 0x01;
    public static final int CARD_TYPE_MIFARE_CLASSIC = 0x02;
    public static final int CARD_TYPE_MIFARE_PLUS = 0x04;
    public static final int CARD_TYPE_MIFARE_DESFIRE = 0x08;

    /**
     * A and B equal the ASCII codes of 'A' and 'B', and AES and TDES equal 'S' and 'T'. Only the
     * two classic values are listed for read, write and operate.
     */
    public static final int AUTH_KEY_TYPE_CLASSIC_A = 0x41;
    public static final int AUTH_KEY_TYPE_CLASSIC_B = 0x42;
    public static final int AUTH_KEY_TYPE_AES = 0x53;
    public static final int AUTH_KEY_TYPE_TDES = 0x54;

    /**
     * These equal the ASCII codes of '-', '+' and '>'.
     */
    public static final int OPERATE_BLK_TYPE_SUBSTRACT = 0x2D;
    public static final int OPERATE_BLK_TYPE_ADD = 0x2B;
    public static final int OPERATE_BLK_TYPE_TRANSFER = 0x3E;

    private IPosMifareCardReaderImpl mCardReader;
    /**
     * Starts false in the constructor. open() refuses while it is true, and every other method
     * refuses while it is false.
     */
    private boolean mDeviceOpened;
    private IBinder mCb;

    protected PosMifareCardReader(IBinder iPosManagerImpl_onInit_result) {
        mCardReader = new IPosMifareCardReaderImpl();
        mDeviceOpened = false;
        // A new local Binder owned by this instance, not the binder passed to the constructor.
        mCb = new Binder();
    }

    /**
     * open mifare card reader
     * @return  0: success
     *          -1: failed
     */
    public int open() {
        // Defaults to Mifare Classic, the card type that the block read, write and operate calls
        // are described for.
        return open(CARD_TYPE_MIFARE_CLASSIC);
    }

    /**
     * open mifare card reader
     * @return  0: success
     *          -1: failed
     */
    public int open(int cardType) {
        // A missing impl throws instead of returning -1, so callers cannot confuse it with a state
        // failure.
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        // A second open is rejected rather than reopening; call close() first.
        if(mDeviceOpened) {
            PosLog.e(TAG, "open:: device is already opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;
    }

    /**
     * detect mifare card
     * @return result of operation
     * @see PosPiccCardReader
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

    /**
     * Transmit the APDU command to the card.
     * @param apduCommand   apdu command to be transmitted
     * @param apduResult    apdu result of the transmitted apdu command
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int transmitApdu(byte[] apduCommand, PosByteArray apduResult) {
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
     *  transmit Raw command to the card
     * @param cmd
     * @param result
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int transmitRawCmd(byte[] cmd, PosByteArray result) {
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
     * authenticate mifare card via auth key
     * @param keyType   key type
     * @param blkNoOrSecNo block no or sector no
     * @param authKey   authentication key
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int auth(int keyType, int blkNoOrSecNo, byte[] authKey) {
        // A null authData means no additional authentication data is sent.
        return auth(keyType, blkNoOrSecNo, authKey, null);
    }

    /**
     * authenticate mifare card via auth key and additional data
     * @param keyType   key type
     * @param blkNoOrSecNo block no or sector no
     * @param authKey   authentication key
     * @param authData  additional authentication data, may be null
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int auth(int keyType, int blkNoOrSecNo, byte[] authKey, byte[] authData) {
        // Checks run in the same order as every other method: impl presence, then open state.
        // Nothing goes to the card when either check fails.
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "auth:: device is not opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;
    }

    /**
     * read Mifare classic block data
     * @param blkNo first block number to be read
     * @param blkData block data of the first block number
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int read(int blkNo, PosByteArray blkData) {
        // Passes keyType 0, which is neither AUTH_KEY_TYPE_CLASSIC_A (0x41) nor
        // AUTH_KEY_TYPE_CLASSIC_B (0x42), and a block count of 16.
        return read(0, blkNo, 16, blkData);
    }

    /**
     * read Mifare classic block data
     * @param blkNo block number to be read
     * @param blkCnt block count of the first block number
     * @param blkData block data of the first block number
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int read(int blkNo, int blkCnt, PosByteArray blkData) {
        // Uses the same keyType 0 default as the two-argument read.
        return read(0, blkNo, blkCnt, blkData);
    }

    /**
     * read Mifare classic block number
     * @param keyType   key type, use the constants AUTH_KEY_TYPE_CLASSIC_A and AUTH_KEY_TYPE_CLASSIC_B
     * @param blkNo first block number
     * @param blkCnt block numbers to be read
     * @param blkData block data of the first block number
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int read(int keyType, int blkNo, int blkCnt, PosByteArray blkData) {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "read:: device is not opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;

    }

    /**
     * write Mifare classic 16 bytes data
     * @param blkNo block number to be accessed
     * @param blkData block data to be written on the block number
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int write(int blkNo, byte[] blkData) {
        // Writes with keyType 0, which matches neither classic key constant.
        return write(0, blkNo, blkData);
    }

    /**
     * write Mifare classic 16 bytes data
     * @param keyType   key type, use the constants AUTH_KEY_TYPE_CLASSIC_A and AUTH_KEY_TYPE_CLASSIC_B
     * @param blkNo block number to be accessed
     * @param blkData block data to be written on the block number
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int write(int keyType, int blkNo, byte[] blkData) {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "write:: device is not opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;
    }

    /**
     * operate Mifare classic 4 bytes operand
     * @param opType block operation type, use the constants OPERATE_BLK_TYPE_ADD, OPERATE_BLK_TYPE_SUBSTRACT,
     *               OPERATE_BLK_TYPE_TRANSFER
     * @param blkNo block number to be accessed
     * @param dstBlkNo destination block number to be accessed
     * @param operand    4 bytes operand to be operated
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int operate(int opType, int blkNo, int dstBlkNo, int operand) {
        // PosUtils.intToBytesBe turns the int operand into bytes. Both operate overloads then
        // reach the five-argument form with keyType 0.
        byte byteOperand[] = PosUtils.intToBytesBe(operand);
        return operate(opType, 0, blkNo, dstBlkNo, byteOperand);
    }

    /**
     * operate Mifare classic 4 bytes operand
     * @param opType block operation type, use the constants OPERATE_BLK_TYPE_ADD,
     *               OPERATE_BLK_TYPE_SUBSTRACT, OPERATE_BLK_TYPE_TRANSFER
     * @param blkNo block number to be accessed
     * @param dstBlkNo destination block number to be accessed
     * @param operand    4 bytes operand to be operated
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int operate(int opType, int blkNo, int dstBlkNo, byte[] operand) {
        return operate(opType, 0, blkNo, dstBlkNo, operand);
    }


    /**
     * operate Mifare classic 4 bytes operand
     * @param opType block operation type, use the constants OPERATE_BLK_TYPE_ADD, OPERATE_BLK_TYPE_SUBSTRACT,
     *               OPERATE_BLK_TYPE_TRANSFER
     * @param keyType key type, use the constants AUTH_KEY_TYPE_CLASSIC_A and AUTH_KEY_TYPE_CLASSIC_B
     * @param blkNo block number to be accessed
     * @param dstBlkNo destination block number to be accessed
     * @param operand    4 bytes operand to be operated
     * @return the Result of operation
     * @see PosPiccCardReader
     */
    public int operate(int opType, int keyType, int blkNo, int dstBlkNo, byte[] operand) {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        if(!mDeviceOpened) {
            PosLog.e(TAG, "operate:: device is not opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;
    }

    /**
     * Remove a Mifare card
     * @return 0:success
     *          -1:failed
     */
    public int removeCard() {
        // Both timeouts default to -1. The one-argument overload keeps -1 only for the
        // milliseconds part.
        return removeCard(-1, -1);
    }

    /**
     * Remove a Mifare card
     * @param timeoutSec specify timeout value in second
     * @return 0:success
     *          -1:failed
     */
    public int removeCard(int timeoutSec) {
        return removeCard(timeoutSec, -1);
    }

    /**
     * Remove a Mifare card
     * @param timeoutSec specify timeout value in second
     * @param timeoutMs specify timeout value in millisecond
     * @return 0:success
     *          -1:failed
     */
    public int removeCard(int timeoutSec, int timeoutMs) {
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
     * Close Mifare card reader
     * @return 0:success
     *           -1:failed
     */
    public int close() {
        if(mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        // Closing a reader that was never opened, or is already closed, logs and returns -1
        // instead of succeeding silently.
        if(!mDeviceOpened) {
            PosLog.e(TAG, "close:: device is not opened!");
            return -1;
        }

        int retVal = -1;
        return retVal;
    }
}
