/*
 * Pairs a byte buffer with a length and carries them across a Parcel by writing the length and
 * then the array, then reading them back in that same order. toString renders the first len bytes
 * as hex.
 */
package com.ixreno.pos.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class PosByteArray implements Parcelable {
    public int len;
    public byte[] buffer;

    public PosByteArray() {
        this.len = 0;
        this.buffer = null;
    }

    public PosByteArray(int len) {
        this.len = len;
        this.buffer = new byte[len];
    }

    /**
     * Keeps the given array reference rather than copying it. Nothing checks len against
     * buffer.length.
     */
    public PosByteArray(byte[] buffer, int len) {
        this.len = len;
        this.buffer = buffer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(len);
        dest.writeByteArray(buffer);
    }

    /**
     * The read order must match writeToParcel: the int comes first, then the array.
     */
    public void readFromParcel(Parcel in) {
        len = in.readInt();
        buffer = in.createByteArray();
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("len= " + len + ", ");
        str.append("buffer= " + PosUtils.bytesToHexString(buffer, 0, len));
        return "PosByteArray:" + str.toString();
    }
}
