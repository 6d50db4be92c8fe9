/*
 * Gives the magnetic stripe reader open, detect, getCardReaderInfo, getTraceData and close, each
 * guarded by the mDeviceOpened flag. All open overloads funnel into the three-argument form: plain
 * data by default, encrypted data when track validity flags are passed. The field's initializer is
 * its only assignment, so open returns -1 and every other method stops at the opened check.
 */
package com.ixreno.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;

import com.ixreno.pos.sdk.PosLog;

/**
 * 磁条卡读卡器: 当前各操作均不可用, 返回 -1 或 null.
 */
public class PosMagCardReader {
	private static final String TAG = "PosMagCardReader";
	public static final int CARDREADER_DATA_TYPE_PLAIN = 0x01; // 明文
	public static final int CARDREADER_DATA_TYPE_ENCRYPT = 0x02; // 密文
	public static final int CARDREADER_TRACE_INDEX_0 = 0; // 对应卡磁道0
	public static final int CARDREADER_TRACE_INDEX_1 = 1; // 对应卡磁道1
	public static final int CARDREADER_TRACE_INDEX_2 = 2; // 对应卡磁道2
	public static final int CARDREADER_TRACE_INDEX_3 = 3; // 对应卡磁道3
	private IPosMagCardReaderImpl mCardReader = new IPosMagCardReaderImpl();
	private IBinder mCb;
	private boolean mDeviceOpened = false;

	/**
	 * 构造函数
	 */
	protected PosMagCardReader(IBinder cb) {
		mCb = new Binder();
	}

	/**
	 * Uses plain data with both track validity flags set to -1.
	 */
	public int open() {
		return open(CARDREADER_DATA_TYPE_PLAIN, -1, -1);
	}

	/**
	 * @param trackValidityTrace1. 为1代表1道读到的数据有效,为0代表1道读到的数据无效
	 * @param trackValidityTrace2. 为1代表2道读到的数据有效,为0代表2道读到的数据无效
	 */
	public int open(int trackValidityTrace1, int trackValidityTrace2) {
		// Passing track validity flags selects encrypted data.
		return open(CARDREADER_DATA_TYPE_ENCRYPT, trackValidityTrace1, trackValidityTrace2);
	}

	public int open(int dataType, int trackValidityTrace1, int trackValidityTrace2) {
		if (mCardReader == null) {
			throw new NullPointerException("mCardReader is null!!");
		}
		// A call while the flag is set is rejected with -1 before anything else runs.
		if (mDeviceOpened) {
			PosLog.e(TAG, "open:: device is already opened!");
			return -1;
		}

		int ret = -1;
		return ret;
	}

	/**
	 * Returns -1 both when the device is closed and past the check.
	 */
	public int detect() {
		if (mCardReader == null) {
			throw new NullPointerException("mCardReader is null!!");
		}
		if (!mDeviceOpened) {
			PosLog.e(TAG, "detect:: device is not opened!");
			return -1;
		}

		int ret = -1;
		return ret;
	}

	/**
	 * 获取卡槽相关信息
	 */
	public PosCardReaderInfo getCardReaderInfo() {
		if (mCardReader == null) {
			throw new NullPointerException("mCardReader is null!!");
		}
		if (!mDeviceOpened) {
			PosLog.e(TAG, "getCardReaderInfo:: device is not opened!");
			return null;
		}

		PosCardReaderInfo userCardReaderInfo = null;
		return userCardReaderInfo;
	}

	/**
	 * 获取磁道信息
	 */
	public byte[] getTraceData(int TrackIndex) {
		// Returns null whether or not the device is open, whatever TrackIndex is given.
		if (mCardReader == null) {
			throw new NullPointerException("mCardReader is null!!");
		}
		if (!mDeviceOpened) {
			PosLog.e(TAG, "getTraceData:: device is not opened!");
			return null;
		}

		byte[] userTraceData = null;
		return userTraceData;
	}

	/**
	 * Returns -1 in both paths and never clears mDeviceOpened.
	 */
	public int close() {
		if (mCardReader == null) {
			throw new NullPointerException("mCardReader is null!!");
		}
		if (!mDeviceOpened) {
			PosLog.e(TAG, "close:: device is not opened!");
			return -1;
		}

		int ret = -1;
		return ret;
	}

}
