/*
 * Drives a contact chip card through the BLEReader singleton and maps its raw results to 0 or
 * negative error codes. An opened flag gates every operation after open. The ATR buffer carries
 * state between calls: open and detect clear it, reset fills it, and getCardReaderInfo reads it
 * back. To see the card's answer-to-reset bytes, a caller needs open, then reset, then
 * getCardReaderInfo, with no detect in between.
 */
package com.ixreno.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ixreno.pos.sdk.PosLog;
import com.ixreno.pos.sdk.blereader.BLEReader;
import com.ixreno.pos.sdk.utils.PosByteArray;

import java.util.Arrays;

public class PosIccCardReaderBLE {
    private final static String TAG = "SDK";
    private static final String __PREFIX__ = ">> PosIccCardReader::";
    private static final String __PREFIX_LOW__ = "   ++ drv::";
    private IPosIccCardReaderImpl mCardReader;
    private IBinder mCb;
    private boolean mDeviceOpened = false;
    /**
     * Byte 0 stores the ATR length and bytes 1 to 99 the ATR itself, so at most 99 ATR bytes fit.
     */
    private byte[] ATR = new byte[100];

    protected PosIccCardReaderBLE(IBinder cb) {
        Log.d(TAG, __PREFIX__ + "new, sdk=1.0.2.20190618.1");
        mCardReader = new IPosIccCardReaderImpl();
        mDeviceOpened = false;
        mCb = new Binder();
    }

    public int open() {
        return open(17);
    }

    /**
     * Clears the ATR buffer and sets the opened flag without checking whether the reader was
     * already open, so a second call just resets that state.
     */
    public int open(int channel) {
        Log.d(TAG, __PREFIX__ + "open");
        if (mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }

        PosLog.w(TAG, "won't check device is opened or not.");

        Arrays.fill(ATR, (byte) 0);
        mDeviceOpened = true;
        return 0;
    }

    /**
     * @return 0 = 读卡器响应正常, 其他返回值 = 错误码.
     */
    public int detect() {
        if (mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (mDeviceOpened == false) {
            PosLog.e(TAG, "detect:: device is not opened!");
            return -1;
        }
        int ret;
        // Clearing here discards any ATR stored by an earlier reset, so getCardReaderInfo returns
        // null after detect.
        Arrays.fill(ATR, (byte) 0);
        int res;

        // Calls ICC_Reset without output buffers, so no ATR is kept. Results 1 to 5 and -100 count
        // as a responding reader (0); any other result becomes -1010.
        res = BLEReader.getInstance().ICC_Reset(null, null);

        switch (res) {
            default:
                ret = -1010;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case -100:
                ret = 0;
                break;
        }
        return ret;
    }

    public int reset() {
        Log.d(TAG, __PREFIX__ + "reset");
        if (mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (mDeviceOpened == false) {
            PosLog.e(TAG, "reset:: device is not opened!");
            return -1;
        }

        int ret;

        Arrays.fill(ATR, (byte) 0);
        int res;
        byte[] pucAtr = new byte[100];
        int[] pdwAtrLen = new int[1];

        // Only result 5 counts as success here; every other value, including those detect accepts,
        // makes reset return -1011.
        res = BLEReader.getInstance().ICC_Reset(pucAtr, pdwAtrLen);

        switch (res) {
            default:
                ret = -1011;
                break;
            case 5:
                // ATR[0] holds the length, the ATR bytes follow
                try {
                    // For example, with pdwAtrLen[0] = 19, ATR[0] becomes 19 and pucAtr[0..18]
                    // land in ATR[1..19]. A length above 99 makes the copy throw, and the method
                    // returns -1012.
                    ATR[0] = (byte) pdwAtrLen[0];
                    System.arraycopy(pucAtr, 0, ATR, 1, pdwAtrLen[0]);
                    ret = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = -1012;
                }
                break;
        }
        return ret;
    }

    /**
     * 返回一个标识卡片特征字节(ATR)的缓存区
     */
    public PosCardReaderInfo getCardReaderInfo() {
        Log.d(TAG, __PREFIX__ + "getCardReaderInfo");
        if (mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (mDeviceOpened == false) {
            PosLog.e(TAG, "getCardReaderInfo:: device is not opened!");
            return null;
        }

        int atrLen;
        byte[] AttrTemp;
        PosCardReaderInfo CardReaderInfo = null;

        // Masking with 0xff reads the length byte as unsigned, from 0 to 255. A zero length, as
        // after open or detect, makes the method return null.
        atrLen = 0xff & ATR[0];
        if(atrLen > 0) {

            AttrTemp = null;
            try {
                AttrTemp = new byte[atrLen];
                // If the length is over 99, the copy throws and the exception is only printed, so
                // the returned info carries a zero-filled attribute array of that length.
                System.arraycopy(ATR, 1, AttrTemp, 0, atrLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the attribute field is filled: category, type and channel are 0 and the serial
            // number is null.
            CardReaderInfo = new PosCardReaderInfo(0, 0, 0, null, AttrTemp);
        }

        return CardReaderInfo;
    }

    public void setTransmitApduTimeout(long timeout) {
        Log.d(TAG, __PREFIX__ + "setTransmitApduTimeout");
        if (mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (mDeviceOpened == false) {
            PosLog.e(TAG, "setTransmitApduTimeout:: device is not opened!");
            return;
        }
    }

    public void setTransmitApduGetRspType(int type) {

        Log.d(TAG, __PREFIX__ + "setTransmitApduGetRspType");
        if (mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (mDeviceOpened == false) {
            PosLog.e(TAG, "setTransmitApduGetRspType:: device is not opened!");
            return;
        }
    }

    /**
     * 遵循IS07816-4规则对智能卡进行数据交换， command/response结构都为T=0
     * <br/>
     * 处理结果:
     * 0 成功
     * 其他 失败, 返回底层返回值
     *
     * @param commandApdu 一条完整的数据或命令序列, 例如 "00A4040510FF04"
     * @param outRsp      接收APDU指令执行后返回的数据内容, 不包含sw
     * @param oSw         APDU指令返回的2个字节的状态字
     * @return
     */
    public int transmitApdu(byte[] commandApdu, PosByteArray outRsp, PosByteArray oSw) {
        Log.d(TAG, __PREFIX__ + "transmitApdu");
        if (mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (mDeviceOpened == false) {
            PosLog.e(TAG, "transmitApdu:: device is not opened!");
            return -1;
        }
        if (commandApdu == null) {
            throw new NullPointerException("inBuf is null!!");
        }
        int ret = 0;
        // The response buffer holds up to 300 bytes, including the two status-word bytes.
        byte[] pdwRspAPDU = new byte[300];

        ret = BLEReader.getInstance().ICC_transmitApdu(commandApdu, pdwRspAPDU);

        // A result of at least 2 is taken as the full response length, with the status word in its
        // last two bytes. For example, ret = 5 gives a 3-byte outRsp, a status word from indices 3
        // and 4, and a return of 0. Smaller results are returned unchanged as the error.
        if (ret >= 2) {
            if (outRsp != null) {
                outRsp.len = ret-2;
                // When only the status word came back, len is 0 and outRsp.buffer is left as the
                // caller supplied it.
                if (outRsp.len > 0) {
                    outRsp.buffer = new byte[outRsp.len];
                    System.arraycopy(pdwRspAPDU, 0, outRsp.buffer, 0, outRsp.len);
                }
            }

            if (oSw != null) {
                oSw.len = 2;
                oSw.buffer = new byte[oSw.len];
                oSw.buffer[0] = pdwRspAPDU[ret - 2];
                oSw.buffer[1] = pdwRspAPDU[ret - 1];
            }

            ret = 0;
        } else {
            PosLog.d(TAG, "   ------\n   ret=" + ret);
        }
        return ret;
    }

    public int close() {
        Log.d(TAG, __PREFIX__ + "close");
        if (mCardReader == null) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (mDeviceOpened == false) {
            PosLog.e("PosIccCardReader", "close:: device is not opened!");
            return -1;
        }

        // Only the flag is cleared, so a second close returns -1.
        mDeviceOpened = false;
        return 0;
    }
}
