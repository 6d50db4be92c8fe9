/*
 * Exposes a card-reader API in which each operation is a family of overloads that fill in defaults
 * and forward to one full-form method taking an explicit mode and an optional serial number. Two
 * pieces of state are shared: the opened flag, which every operation checks, and mMode, which
 * inventory records and the short overloads reuse, so inventory is meant to run before them. Each
 * full-form method throws NullPointerException when mCardReader is null, and logs and returns -1
 * when the open state is wrong. As written, every path returns -1.
 */
package com.ixreno.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;

import com.ixreno.pos.sdk.PosLog;
import com.ixreno.pos.sdk.utils.PosByteArray;

public class PosViccCardReader {

    private static final String TAG = "PosViccCardReader";

    /**
     * Protocol mode used by the inventory overloads that take no mode argument; it ends up in the
     * low nibble of mMode.
     */
    public static final int DEFAULT_PROTOCAL_TYPE = 5;

    /**
     * Assigned once in the constructor; every operation tests it for null before anything else and
     * throws rather than returning an error code.
     */
    private IPosViccCardReaderImpl mCardReader;
    /**
     * Holds the mode built by the last inventory call that got past the open check. It stays 0
     * until then, so short overloads called before any inventory pass mode 0.
     */
    private int mMode;

    /**
     * Starts false. open rejects a true value with -1, and every other operation, close included,
     * rejects a false value with -1.
     */
    private boolean mDeviceOpened = false;
    private IBinder mCb;

    /**
     * Protected, so instances are created only from this package or a subclass; each instance
     * builds its own reader object and Binder.
     */
    protected PosViccCardReader(IBinder impl) {
        mCardReader = new IPosViccCardReaderImpl();
        mCb = new Binder();
    }

    /**
     * Its guard is the reverse of the others: it fails with -1 and a log line when the device is
     * already marked open, and past that check it also returns -1.
     */
    public int open() {
        if (mCardReader == null)
            throw new NullPointerException("mCardReader is null!!");
        
        if (mDeviceOpened) {
        	PosLog.e(TAG, "open:: device is already opened!");
        	return -1;
        }        

        return -1;
    }
    
    /**
     * Shortest form: flag 0, the default protocol mode and afi -1, which the full form folds into
     * mMode as 0<<4 | 5 = 5.
     */
    public int inventory(PosByteArray data) {
    	return inventory(0, DEFAULT_PROTOCAL_TYPE, -1, data);
    }
    
    /**
     * Here the single int is the AFI, whereas in the three-int form the first int is the mode, so
     * inventory(5, data) and inventory(5, -1, data) mean different things.
     */
    public int inventory(int afi, PosByteArray data) {
    	return inventory(0, DEFAULT_PROTOCAL_TYPE, afi, data);
    }
    
    public int inventory(int mode, int afi, PosByteArray data) {
    	return inventory(0, mode, afi, data);
    }
    
    /**
     * The reader and open checks run before mMode is touched, so a rejected call leaves the
     * previous mMode for the short overloads. Shift binds tighter than OR: flag 1 with mode 5
     * gives 0x15 = 21, and a mode of 16 or more would spill into the flag bits.
     */
    public int inventory(int flag, int mode, int afi, PosByteArray data) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "inventory:: device is not opened!");
        	return -1;
        }      

        // Flag goes in the high nibble, protocol mode in the low nibble
        mMode = flag << 4 | mode;
        return -1;
    }
    
    /**
     * Reuses whatever mMode the last successful inventory left, so quieting a card with a
     * different protocol needs the two-argument form.
     */
    public int quiet(byte[] serialNo) {
    	return quiet(mMode, serialNo);
    }
    
    public int quiet(int mode, byte[] serialNo) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "quiet:: device is not opened!");
        	return -1;
        }       

        return -1;
    }
    
    /**
     * Passes null for serialNo and false for withAFI along with the stored mode. This overload and
     * the three after it give four entry points onto the five-argument form.
     */
    public int readBlock(int blockNo, PosByteArray data) {
    	return readBlock(mMode, null, blockNo, false, data);
    }

    public int readBlock(byte[] serialNo, int blockNo, PosByteArray data) {
    	return readBlock(mMode, serialNo, blockNo, false, data);
    }
    
    /**
     * The boolean here is withAFI, not a serial number.
     */
    public int readBlock(int blockNo, boolean withAFI, PosByteArray data) {
    	return readBlock(mMode, null, blockNo, withAFI, data);
    }
    
    public int readBlock(byte[] serialNo, int blockNo, boolean withAFI, PosByteArray data) {
    	return readBlock(mMode, serialNo, blockNo, withAFI, data);
    }
    
    /**
     * The mode argument applies to this call only; nothing here writes back to mMode.
     */
    public int readBlock(int mode, byte[] serialNo, int blockNo, boolean withAFI, PosByteArray data) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "readBlock:: device is not opened!");
        	return -1;
        }       

        return -1;
    }

    /**
     * Same defaulting as readBlock: stored mode and null serialNo. The payload is a plain byte
     * array rather than a PosByteArray.
     */
    public int writeBlock(int blockNo, byte[] data) {
    	return writeBlock(mMode, null, blockNo, data);
    }
    
    public int writeBlock(byte[] serialNo, int blockNo, byte[] data) {
    	return writeBlock(mMode, serialNo, blockNo, data);
    }
    
    /**
     * Same guard order as the other operations: the null check throws before the open check can
     * log and return -1.
     */
    public int writeBlock(int mode, byte[] serialNo, int blockNo, byte[] data) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "writeBlock:: device is not opened!");
        	return -1;
        }       

        return -1;
    }
    
    /**
     * Stored mode and null serialNo; only the block number varies.
     */
    public int lockBlock(int blockNo) {
    	return lockBlock(mMode, null, blockNo);
    }
    
    public int lockBlock(byte[] serialNo, int blockNo) {
    	return lockBlock(mMode, serialNo, blockNo);
    }
    
    public int lockBlock(int mode, byte[] serialNo, int blockNo) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "lockBlock:: device is not opened!");
        	return -1;
        }       

        return -1;
    }
    
    /**
     * Unlike readBlock, there is no overload that takes a serial number without also taking
     * withAFI.
     */
    public int readMultiBlock(int startBlockNo, int numberOfBlocks, PosByteArray data) {
    	return readMultiBlock(mMode, null, startBlockNo, numberOfBlocks, false, data);
    }
    
    public int readMultiBlock(int startBlockNo, int numberOfBlocks, boolean withAFI, PosByteArray data) {
    	return readMultiBlock(mMode, null, startBlockNo, numberOfBlocks, withAFI, data);
    }
    
    public int readMultiBlock(byte[] serialNo, int startBlockNo, int numberOfBlocks, boolean withAFI, PosByteArray data) {
    	return readMultiBlock(mMode, serialNo, startBlockNo, numberOfBlocks, withAFI, data);
    }
    
    /**
     * Both range arguments are forwarded as given; nothing here checks them against each other or
     * against zero.
     */
    public int readMultiBlock(int mode, byte[] serialNo, int startBlockNo, int numberOfBlocks, boolean withAFI, PosByteArray data) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "readMultiBlock:: device is not opened!");
        	return -1;
        }       

        return -1;
    }
    
    /**
     * The block count and the byte array are passed separately, and nothing here checks the array
     * length against the count.
     */
    public int writeMultiBlock(int startBlockNo, int numberOfBlocks, byte[] data) {
    	return writeMultiBlock(mMode, null, startBlockNo,numberOfBlocks, data);
    }
    
    public int writeMultiBlock(byte[] serialNo, int startBlockNo, int numberOfBlocks, byte[] data) {
    	return writeMultiBlock(mMode, serialNo, startBlockNo, numberOfBlocks, data);
    }
    
    public int writeMultiBlock(int mode, byte[] serialNo, int startBlockNo, int numberOfBlocks, byte[] data) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "writeMultiBlock:: device is not opened!");
        	return -1;
        }       

        return -1;
    }
    
    /**
     * The single short form still requires a serial number; only the mode is defaulted.
     */
    public int select(byte[] serialNo) {
        return select(mMode, serialNo);
    }
    
    public int select(int mode, byte[] serialNo) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "select:: device is not opened!");
        	return -1;
        }       

        return -1;
    }
    
    /**
     * Passes the stored mode with a null serial number.
     */
    public int reset() {
        return reset(mMode, null);
    }
    
    public int reset(byte[] serialNo) {
        return reset(mMode, serialNo);
    }
    
    public int reset(int mode, byte[] serialNo) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "reset:: device is not opened!");
        	return -1;
        }         

        return -1;
    }

    /**
     * writeAFI, lockAFI, writeDSFID and lockDSFID each offer a form with no serial number and a
     * form that takes one, and both forms use mMode.
     */
    public int writeAFI(int afi) {
    	return writeAFI(mMode, null, afi);
    }
    
    public int writeAFI(byte[] serialNo, int afi) {
    	return writeAFI(mMode, serialNo, afi);
    }
    
    /**
     * The afi value is forwarded as an int; no range is enforced before the open check.
     */
    public int writeAFI(int mode, byte[] serialNo, int afi) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "writeAFI:: device is not opened!");
        	return -1;
        }      

        return -1;
    }
    
    public int lockAFI() {
    	return lockAFI(mMode, null);
    }
    
    public int lockAFI(byte[] serialNo) {
    	return lockAFI(mMode, serialNo);
    }
    
    public int lockAFI(int mode, byte[] serialNo) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "lockAFI:: device is not opened!");
        	return -1;
        }             

        return -1;
    }
    
    /**
     * Mirrors writeAFI: stored mode, with an optional serial number.
     */
    public int writeDSFID(int dsfid) {
    	return writeDSFID(mMode, null, dsfid);
    }
    
    public int writeDSFID(byte[] serialNo, int dsfid) {
    	return writeDSFID(mMode, serialNo, dsfid);
    }
    
    public int writeDSFID(int mode, byte[] serialNo, int dsfid) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "writeDSFID:: device is not opened!");
        	return -1;
        }      

        return -1;
    }
    
    /**
     * Mirrors lockAFI: stored mode with a null serial number.
     */
    public int lockDSFID() {
    	return lockDSFID(mMode, null);
    }
    
    public int lockDSFID(byte[] serialNo) {
    	return lockDSFID(mMode, serialNo);
    }
    
    public int lockDSFID(int mode, byte[] serialNo) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "lockDSFID:: device is not opened!");
        	return -1;
        }             

        return -1;
    }

    /**
     * Stored mode with a null serial number.
     */
    public int getSystemInfo(PosByteArray data) {
    	return getSystemInfo(mMode, null, data);
    }
    
    public int getSystemInfo(byte[] serialNo, PosByteArray data) {
    	return getSystemInfo(mMode, serialNo, data);
    }
    
    public int getSystemInfo(int mode, byte[] serialNo, PosByteArray data) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "getSystemInfo:: device is not opened!");
        	return -1;
        }             

        return -1;
    }

    /**
     * Same defaulting as the other range operations: stored mode and null serial number.
     */
    public int getMultiBlockSecurityStatus(int startBlockNo, int numberOfBlocks, PosByteArray data) {
    	return getMultiBlockSecurityStatus(mMode, null, startBlockNo, numberOfBlocks, data);
    }
    
    public int getMultiBlockSecurityStatus(byte[] serialNo, int startBlockNo, int numberOfBlocks, PosByteArray data) {
    	return getMultiBlockSecurityStatus(mMode, serialNo, startBlockNo, numberOfBlocks, data);
    }
    
    public int getMultiBlockSecurityStatus(int mode, byte[] serialNo, int startBlockNo, int numberOfBlocks, PosByteArray data) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "getMultiBlockSecurityStatus:: device is not opened!");
        	return -1;
        }             

        return -1;
    }

    /**
     * Only the mode is defaulted; cmd is passed on unchanged.
     */
    public int transmitRawCmd(byte[] cmd, PosByteArray data) {
    	return transmitRawCmd(mMode, cmd, data);
    }

    public int transmitRawCmd(int mode, byte[] cmd, PosByteArray data) {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "transmitRawCmd:: device is not opened!");
        	return -1;
        }          

        return -1;
    }

    /**
     * Rejects with -1 and a log line whenever the device is not marked open, so calling close
     * before open, or a second time, only logs an error.
     */
    public int close() {
        if (mCardReader == null)
        	throw new NullPointerException("mCardReader is null!!");
        
        if (!mDeviceOpened) {
        	PosLog.e(TAG, "close:: device is not opened!");
        	return -1;
        }        

        return -1;
    }

}
