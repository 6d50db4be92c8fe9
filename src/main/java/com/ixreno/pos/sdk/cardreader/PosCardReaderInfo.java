/*
 * Describes a card reader device by category, type, channel, serial number and attribute bytes,
 * and passes it between processes as an Android Parcelable. The write and read methods share one
 * field order: three ints, then two byte arrays. CREATOR relies on that order when it rebuilds an
 * instance from an empty one. PosIccCardReaderBLE fills only the attribute field of this type,
 * with the card's stored ATR bytes.
 */
package com.ixreno.pos.sdk.cardreader;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixreno.pos.sdk.utils.PosUtils;

import java.util.Arrays;

public class PosCardReaderInfo implements Parcelable {
    /**
     * 设备大类
     */
    public int mCategory = 0;
    /**
     * 设备类型
     */
    public int mCardType = 0;
    /**
     * 设备通道
     */
    public int mCardChannel = 0;
    /**
     * 设备序列号
     */
    public byte[] mSerialNum = null;
    /**
     * 设备逻辑信息
     */
    public byte[] mAttribute = null;

    public PosCardReaderInfo() {
    }

    /**
     * Creates a blank instance and hands it to readFromParcel, so parcel reading happens in one
     * method.
     */
    public static final Parcelable.Creator<PosCardReaderInfo> CREATOR = new Parcelable.Creator<PosCardReaderInfo>() {
        @Override
        public PosCardReaderInfo createFromParcel(Parcel source) {
            PosCardReaderInfo info = new PosCardReaderInfo();
            info.readFromParcel(source);
            return info;
        }

        @Override
        public PosCardReaderInfo[] newArray(int size) {
            return new PosCardReaderInfo[size];
        }
    };

    /**
     * Keeps the passed arrays by reference, so the caller must not reuse them if this object
     * should stay unchanged.
     */
    public PosCardReaderInfo(int Category, int CardType, int Channel, byte[] SerialNum, byte[] Attribute) {
        this.mCategory = Category;
        this.mCardType = CardType;
        this.mCardChannel = Channel;
        this.mSerialNum = SerialNum;
        this.mAttribute = Attribute;
    }

    /**
     * Each non-null array gets its own copy, while null arrays stay null.
     */
    public PosCardReaderInfo(PosCardReaderInfo user) {
        this.mCategory = user.mCategory;
        this.mCardType = user.mCardType;
        this.mCardChannel = user.mCardChannel;
        if (user.mSerialNum != null) {
            this.mSerialNum = Arrays.copyOf(user.mSerialNum, user.mSerialNum.length);
        }
        if (user.mAttribute != null) {
            this.mAttribute = Arrays.copyOf(user.mAttribute, user.mAttribute.length);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The ints must precede the arrays here and in readFromParcel, or fields are read shifted. A
     * null array survives the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCategory);
        dest.writeInt(mCardType);
        dest.writeInt(mCardChannel);
        dest.writeByteArray(mSerialNum);
        dest.writeByteArray(mAttribute);
    }

    public void readFromParcel(Parcel source) {
        mCategory = source.readInt();
        mCardType = source.readInt();
        mCardChannel = source.readInt();
        mSerialNum = source.createByteArray();
        mAttribute = source.createByteArray();
    }

    /**
     * A null array in the source leaves this object's existing array untouched, which differs from
     * the copy constructor.
     */
    public void copyFrom(PosCardReaderInfo user) {
        this.mCategory = user.mCategory;
        this.mCardType = user.mCardType;
        this.mCardChannel = user.mCardChannel;
        if (user.mSerialNum != null) {
            this.mSerialNum = Arrays.copyOf(user.mSerialNum, user.mSerialNum.length);
        }
        if (user.mAttribute != null) {
            this.mAttribute = Arrays.copyOf(user.mAttribute, user.mAttribute.length);
        }
    }

    /**
     * Serial number and attribute bytes are printed as hex strings via PosUtils.
     */
    @Override
    public String toString() {
        String ret = "PosCardReaderInfo:";
        ret += "mCategory= " + mCategory + ", ";
        ret += "mCardType= " + mCardType + ", ";
        ret += "mCardChannel= " + mCardChannel + ", ";
        ret += "mSerialNum= " + PosUtils.bytesToHexString(mSerialNum) + ", ";
        ret += "mAttribute= " + PosUtils.bytesToHexString(mAttribute);
        return ret;
    }
}
