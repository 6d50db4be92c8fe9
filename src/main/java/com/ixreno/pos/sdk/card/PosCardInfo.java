/*
 * Holds a card's category, type, channel, serial number and attribute bytes, and carries them
 * between processes as an Android Parcelable. writeToParcel and readFromParcel use one field
 * order, and CREATOR depends on it when it fills an empty instance from a Parcel. The copy
 * constructor and copyFrom give the copy its own byte arrays. The field-wise constructor keeps the
 * caller's arrays.
 */
package com.ixreno.pos.sdk.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixreno.pos.sdk.utils.PosUtils;

import java.util.Arrays;

public class PosCardInfo implements Parcelable {
    /**
     * 卡大类
     */
    public int mCategory = 0;
    /**
     * 卡类型
     */
    public int mCardType = 0;
    /**
     * 卡通道
     */
    public int mCardChannel = 0;
    /**
     * 卡序列号
     */
    public byte[] mSerialNum = null;
    /**
     * 卡逻辑信息
     */
    public byte[] mAttribute = null;

    public PosCardInfo() {
    }

    /**
     * Stores both arrays by reference, so later writes to them by the caller show up in this
     * object.
     */
    public PosCardInfo(int category, int cardType, int channel, byte[] serialNum, byte[] attribute) {
        this.mCategory = category;
        this.mCardType = cardType;
        this.mCardChannel = channel;
        this.mSerialNum = serialNum;
        this.mAttribute = attribute;
    }

    /**
     * Each non-null array is copied into a new array of the same length, so the two objects never
     * share a buffer; a null array in the source leaves the field null.
     */
    public PosCardInfo(PosCardInfo userPosCardInfo) {
        this.mCategory = userPosCardInfo.mCategory;
        this.mCardType = userPosCardInfo.mCardType;
        this.mCardChannel = userPosCardInfo.mCardChannel;
        if (userPosCardInfo.mSerialNum != null) {
            this.mSerialNum = Arrays.copyOf(userPosCardInfo.mSerialNum, userPosCardInfo.mSerialNum.length);
        }
        if (userPosCardInfo.mAttribute != null) {
            this.mAttribute = Arrays.copyOf(userPosCardInfo.mAttribute, userPosCardInfo.mAttribute.length);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The three ints go first, then the two arrays; readFromParcel must read in exactly this order
     * or values land in the wrong fields. A null array is written as null and comes back as null.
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
     * Builds an empty instance and lets readFromParcel fill every field, so the reading logic
     * lives in one place.
     */
    public static final Parcelable.Creator<PosCardInfo> CREATOR = new Parcelable.Creator<PosCardInfo>() {
        @Override
        public PosCardInfo createFromParcel(Parcel source) {
            PosCardInfo info = new PosCardInfo();
            info.readFromParcel(source);
            return info;
        }

        @Override
        public PosCardInfo[] newArray(int size) {
            return new PosCardInfo[size];
        }
    };

    /**
     * Unlike the copy constructor, a null array in the source leaves this object's current array
     * in place instead of clearing it.
     */
    public void copyFrom(PosCardInfo user) {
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
     * Byte arrays are rendered as hex through PosUtils.bytesToHexString.
     */
    @Override
    public String toString() {
        String ret = "PosCardInfo:";
        ret += "mCategory= " + mCategory + ", ";
        ret += "mCardType= " + mCardType + ", ";
        ret += "mCardChannel= " + mCardChannel + ", ";
        ret += "mSerialNum= " + PosUtils.bytesToHexString(mSerialNum) + ", ";
        ret += "mAttribute= " + PosUtils.bytesToHexString(mAttribute);
        return ret;
    }
}
