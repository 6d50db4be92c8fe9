package com.ixreno.pos.sdk.blereader;

import android.util.Log;

import com.ixreno.pos.sdk.utils.ConvertHelper;
import com.ixreno.pos.sdk.utils.PosUtils;

/**
 * Each operation branches on device_model. Model 2 always returns -101; model 3 uses power byte
 * 0x12 with voltage select 1; all others use voltage select 0.
 */
public class BLEReader {
    private int device_model;

    /**
     * 读取AT88SC102 卡
     *
     * @param zone    Zone：选择AT88SC102 卡的哪一个区读取
     * @param start   Start：要开始读取的区的逻辑地址
     * @param rlen    Read_len:要读取的数据字节数，不大于256
     * @param rbuffer Read_Data:保存读取到的数据的buffer
     * @return 大于等于0 : 实际读取到的数据长度; 负值 : 操作失败
     */
    public int MC_Read_AT88SC102(int zone, int start, int rlen, byte[] rbuffer) {
        Log.d("BLEReader", "MC_Read_AT88SC102()");
        Log.d("BLEReader", "   zone=" + zone + " (" + getZoneName(4, zone) + ")");

        // Model 2 is rejected before any validation, so it returns -101 even for invalid
        // arguments.
        if (device_model == 2) {
            return CQCT_MC_Read_AT88SC102(zone, start, rlen, rbuffer);
        }

        int ret = -7;
        // Model 3 reaches AT88SC102 through the 1608 address conversion and MC_Read_Common, not a
        // dedicated CAPDU. Bit order is swapped afterwards, and the swap runs over the whole
        // rbuffer, not only the ret bytes returned.
        if (device_model == 3) {
            // invalid parameter, verify read space failed.
            if (!Verify_Space_AT88SC102_W1981(zone, start, rlen)) {
                Log.e("BLEReader", "   err:invalid parameter, verify read space failed.");
                return -1;
            }

            // Start addr rearrange
            start = Convert_Address_AT88SC1608(zone, start);

            ret = MC_Read_Common(start, rlen, rbuffer, (byte) 0x12, 1);
            if (ret < 0) {
                return ret;
            }

            // lsb-msb exchange
            ConvertHelper.lsbmsb(rbuffer);
        } else {
            // invalid parameter, verify read space failed.
            if (!Verify_Space_Read_AT88SC102(zone, start, rlen)) {
                Log.e("BLEReader", "   err:invalid parameter, verify read space failed.");
                return -1;
            }

            // make CAPDU
            byte[] CAPDU = makeCAPDU_MC_Read_AT88SC102(zone, start, rlen);

            // The 2000 ms timeout here is shorter than the 4000 ms used for AT88SC1608 reads.
            ret = MC_Read_Raw(CAPDU, start, rlen, rbuffer, 2000);
            if (ret < 0) {
                return ret;
            }
        }

        return ret;
    }

    /**
     * 该机型不支持此操作
     *
     * @return -101
     */
    private int CQCT_MC_Read_AT88SC102(int zone, int start, int rlen, byte[] rbuffer) {
        // Returns -101 whatever the arguments. This is the same value the status mappings use for
        // card not found.
        Log.e("SYD_OTA", "   unsupported");
        return -101;
    }

    /**
     * 读取AT88SC1608 卡
     *
     * @param zone    Zone：选择AT88SC1608 卡的哪一个区读取
     * @param start   Start：要开始读取的区的逻辑地址
     * @param rlen    Read_len:要读取的数据字节数
     * @param rbuffer Read_Data:保存读取到的数据的buffer
     * @return 大于等于0 : 实际读取到的数据长度; 负值 : 操作失败
     */
    public int MC_Read_AT88SC1608(int zone, int start, int rlen, byte[] rbuffer) {
        Log.d("BLEReader", "MC_Read_AT88SC1608()");
        Log.d("BLEReader", "   zone=" + zone + " (" + getZoneName(3, zone) + ")");

        if (device_model == 2) {
            return CQCT_MC_Read_AT88SC1608(zone, start, rlen, rbuffer);
        }

        int ret = -7;

        // Zone 10 is accepted only on model 1. Every other model is rejected before the space
        // check.
        if (zone == 10 && device_model != 1) {
            // invalid parameter, FZ only supported by W1982L
            Log.e("BLEReader", "   err: invalid parameter, FZ only supported by W1982L");
            return -1;
        }

        // invalid parameter, verify read space failed.
        if (!Verify_Space_Read_AT88SC1608(zone, start, rlen)) {
            Log.e("BLEReader", "   err:invalid parameter, verify read space failed.");
            return -1;
        }

        // CAPDU
        byte[] CAPDU = makeCAPDU_MC_Read_AT88SC1608(zone, start, rlen);
        // -53 is also the code MC_Read_Raw gives for status 6700, so callers see the same value
        // for both.
        if (CAPDU == null) {
            return -53;
        }

        if (device_model == 3) {
            ret = MC_Read_Raw(CAPDU, start, rlen, rbuffer, 4000, (byte) 0x12, 1);
        } else {
            ret = MC_Read_Raw(CAPDU, start, rlen, rbuffer, 4000);
        }

        if (ret < 0) {
            return ret;
        }

        return ret;
    }

    /**
     * 该机型不支持此操作
     *
     * @return -101
     */
    private int CQCT_MC_Read_AT88SC1608(int zone, int start, int rlen, byte[] rbuffer) {
        Log.e("SYD_OTA", "   unsupported");
        return -101;
    }

    /**
     * Power byte 0x12 with voltage select 0 is the non-model-3 default. Model 3 callers use the
     * seven-argument form with 1.
     */
    private int MC_Read_Raw(byte[] capdu, int start, int rlen, byte[] rbuffer, int timeout) {
        return MC_Read_Raw(capdu, start, rlen, rbuffer, timeout, (byte) 0x12, 0);
    }

    /**
     * All reads funnel through here. Non-negative results are the byte count, and each negative
     * value marks one failure class, as mapped below.
     */
    private int MC_Read_Raw(byte[] capdu, int start, int rlen, byte[] rbuffer, int timeout, byte pwr, int voltage_select) {
        int ret = -7;
        byte[] sw;
        byte[] data;

        Log.d("BLEReader", "   start_address=" + start);
        Log.d("BLEReader", "   read_len=" + rlen);

        // invalid parameter, start_address or read_len
        if ((start < 0) || (rlen <= 0)) {
            Log.e("BLEReader", "   err:invalid parameter, start_address or read_len");
            return -1;
        }

        // invalid parameter, read_len
        if (rlen > 256) {
            Log.e("BLEReader", "   err:invalid read_len=" + rlen + " ,max value should be 256");
            return -51;
        }

        if (capdu == null) {
            Log.e("BLEReader", "   err:invalid parameter, capdu=null");
            return -2;
        }

        try {
            // The response holds up to rlen data bytes plus the two status bytes. For example,
            // rlen 256 allocates 258.
            byte[] responseBuffer = new byte[rlen + 2];
            ret = MC_transmitApdu(capdu, responseBuffer, timeout, pwr, voltage_select);
            // A transmit result of 0 is returned unchanged. Callers treat any value of 0 or more
            // as a length, so it reads as zero bytes read.
            if (ret <= 0) {
                Log.e("BLEReader", "   err, transmit failed, ret=" + ret);
                return ret;
            } else {
                sw = getICC_SW(responseBuffer, ret);
                data = getICC_Data(responseBuffer, ret);
                // could be null
                if (sw == null) {
                    Log.e("BLEReader", "   err, sw=null");
                    return -52;
                }
                // sw OK
                else if (sw[0] == (byte) 0x90 && sw[1] == (byte) 0) {
                    if (data == null) {
                        Log.e("BLEReader", "   err, sw=9000, but data=null");
                        return -58;
                    }

                    int copy_length;
                    // With a null rbuffer nothing is copied and the return value is only the
                    // available data length. Callers can use this to size a buffer.
                    if (rbuffer == null) {
                        // no output buffer: only report the data length
                        ret = data.length;
                        Log.d("BLEReader", "   out_len=" + data.length);
                    } else {
                        // Data longer than rbuffer is cut to fit and ret is the copied count. For
                        // example, 16 data bytes into an 8-byte rbuffer return 8.
                        if (data.length <= rbuffer.length) {
                            copy_length = data.length;
                        } else {
                            copy_length = rbuffer.length;
                        }
                        ret = copy_length;
                        System.arraycopy(data, 0, rbuffer, 0, copy_length);
                    }

                    return ret;
                } else if (sw[0] == (byte) 0x67 && sw[1] == (byte) 0) {
                    Log.e("BLEReader", "   exceed the card predefined space, ret=-53");
                    ret = -53;
                } else if (sw[0] == (byte) 0x69 && sw[1] == (byte) 0x80) {
                    Log.e("BLEReader", "   invalid address, ret=-54");
                    ret = -54;
                } else if (sw[0] == (byte) 0x69 && sw[1] == (byte) 0x82) {
                    Log.e("BLEReader", "   Unsatisfactory security, ret=-55");
                    ret = -55;
                } else if (sw[0] == (byte) 0x6A && sw[1] == (byte) 0x86) {
                    Log.e("BLEReader", "   invalid P1P2, ret=-56");
                    ret = -56;
                } else if (sw[0] == (byte) 0x6D && sw[1] == (byte) 0x00
                        && device_model == 3) {
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " ret=-102");
                    ret = -102;
                } else if (sw[0] == (byte) 0x82 && sw[1] == (byte) 0xF0
                        && device_model == 3) {
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " ,ret=-103");
                    ret = -103;
                } else if (sw[0] == (byte) 0x62 && sw[1] == (byte) 0x00
                        && device_model == 3) {
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card not Found),ret=-101");
                    ret = -101;
                } else if (sw[0] == (byte) 0x62 && sw[1] == (byte) 0x01
                        && device_model == 3) {
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card not Found),ret=-101");
                    ret = -101;
                } else if (sw[0] == (byte) 0x9F && sw[1] == (byte) 0xFF) {
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card not Found),ret=-101");
                    ret = -101;
                } else if (sw[0] == (byte) 0xFF && sw[1] == (byte) 0x01) {
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card Ejected),ret=-102");
                    ret = -102;
                } else if (sw[0] == (byte) 0xFF && sw[1] == (byte) 0x02) {
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Memory Card Instruct Exception),ret=-103");
                    ret = -103;// memory card instruct exception
                } else {
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " ,ret=-57");
                    ret = -57;
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("BLEReader", "   ret=-50");
        return -50;
    }

    /**
     * MC_write_AT24C02 函数向AT24C02 卡进行写操作。
     *
     * @param startAddress 要开始写的逻辑地址
     * @param writeData    要写入卡中的数据buffer
     * @param dataOffset   要开始写入的数据的下标
     * @param writeLen     要写的数据长度
     * @return 0 : 操作成功; 负值 : 操作失败
     */
    public int MC_Write_AT24C02(int startAddress, byte[] writeData, int dataOffset, int writeLen) {
        // No address or length check is done here; MC_Write_Raw enforces the generic limits.
        Log.d("BLEReader", "MC_Write_AT24C02()");

        if (device_model == 2) {
            return CQCT_MC_Write_AT24C02(startAddress, writeData, dataOffset, writeLen);
        }

        if (device_model == 3) {
            return MC_Write_Common(startAddress, writeData, dataOffset, writeLen, (byte) 0x12, 1);
        } else {
            return MC_Write_Common(startAddress, writeData, dataOffset, writeLen);
        }
    }

    /**
     * 该机型不支持此操作
     *
     * @return -101
     */
    private int CQCT_MC_Write_AT24C02(int startAddress, byte[] writeData, int dataOffset, int writeLen) {
        Log.e("SYD_OTA", "   unsupported");
        return -101;
    }

    /**
     * 向SLE4442 卡进行写操作。
     *
     * @param zone         Zone:  0 或 1
     * @param startAddress 要开始写的逻辑地址，zone 为1 时范围0~31
     * @param writeData    要写入卡中的数据buffer
     * @param dataOffset   要开始写入的数据buffer 的下标
     * @param writeLen     要写的数据长度
     * @return 0 : 操作成功; 负值 : 操作失败
     */
    public int MC_Write_SLE4442(int zone, int startAddress, byte[] writeData, int dataOffset, int writeLen) {
        Log.d("BLEReader", "MC_Write_SLE4442()");
        Log.d("BLEReader", "   zone=" + zone + " (" + getZoneName(1, zone) + ")");

        if (device_model == 2) {
            return CQCT_MC_Write_SLE4442(zone, startAddress, writeData, dataOffset, writeLen);
        }

        int ret = -7;
        // Zone 0 uses the generic write path. Zone 1 is limited to addresses 0 to 31 inside a
        // 32-byte area.
        if (zone == 0) {
            if (device_model == 3) {
                ret = MC_Write_Common(startAddress, writeData, dataOffset, writeLen, (byte) 0x12, 1);
            } else {
                ret = MC_Write_Common(startAddress, writeData, dataOffset, writeLen);
            }
        } else if (zone == 1) {
            // invalid parameter, start_address
            if ((startAddress < 0) || (startAddress > 31)) {
                Log.e("BLEReader", "   err:invalid parameter, start_address");
                return -1;
            }

            // invalid parameter, write_data
            if ((startAddress + writeLen) > 32) {
                Log.e("BLEReader", "   err:invalid parameter, (start_addres + write_len) can't larger than 32");
                return -1;
            }

            // The CAPDU is built before MC_Write_Raw checks writeData, dataOffset and writeLen.
            byte[] CAPDU = makeCAPDU_MC_Write_SLE4442(zone, startAddress, writeData, dataOffset, writeLen);
            if (device_model == 3) {
                ret = MC_Write_Raw(CAPDU, startAddress, writeData, dataOffset, writeLen, 4000, (byte) 0x12, 1);
            } else {
                ret = MC_Write_Raw(CAPDU, startAddress, writeData, dataOffset, writeLen, 4000);
            }
        } else {
            // invalid parameter, invalid zone, must be MZ or PZ
            Log.e("BLEReader", "   err:invalid parameter, zone must be MZ,PZ");
            return -1;
        }
        return ret;
    }

    /**
     * 该机型不支持此操作
     *
     * @return -101
     */
    private int CQCT_MC_Write_SLE4442(int zone, int startAddress, byte[] writeData, int dataOffset, int writeLen) {
        Log.e("SYD_OTA", "   unsupported");
        return -101;
    }

    private int MC_Write_Common(int startAddress, byte[] writeData, int dataOffset, int writeLen) {
        return MC_Write_Common(startAddress, writeData, dataOffset, writeLen, (byte) 0x12, 0);
    }

    /**
     * 向存储器卡进行写操作
     *
     * @param startAddress 要开始写的逻辑地址
     * @param writeData    要写入卡中的数据buffer
     * @param dataOffset   要开始写入的数据buffer 的下标
     * @param writeLen     要写的数据长度
     * @param pw_on        上电方式
     * @param voltage      电压
     * @return 0 : 操作成功; 负值 : 操作失败
     */
    private int MC_Write_Common(int startAddress, byte[] writeData, int dataOffset, int writeLen, byte pw_on, int voltage) {
        int ret = -7;

        // A null CAPDU returns -66, the same code as status 6700 on a write.
        byte[] CAPDU = makeCAPDU_MC_Write(startAddress, writeData, dataOffset, writeLen);
        if (CAPDU == null) {
            return -66;
        }

        // All writes through this path use a 5000 ms timeout.
        ret = MC_Write_Raw(CAPDU, startAddress, writeData, dataOffset, writeLen, 5000, pw_on, voltage);
        return ret;
    }

    /**
     * 向AT88SC102 卡进行写操作
     *
     * @param zone         Zone
     * @param startAddress 要开始写的逻辑地址
     * @param writeData    要写入卡中的数据buffer
     * @param dataOffset   要开始写入的数据buffer 的下标
     * @param writeLen     要写的数据长度
     * @return 0 : 操作成功; 负值 : 操作失败
     */
    public int MC_Write_AT88SC102(int zone, int startAddress, byte[] writeData, int dataOffset, int writeLen) {
        Log.d("BLEReader", "MC_Write_AT88SC102()");

        if (device_model == 2) {
            return CQCT_MC_Write_AT88SC102(zone, startAddress, writeData, dataOffset, writeLen);
        }

        int ret = -7;

        // Model 3 must pass both the W1981 space check and the generic write check. The address is
        // converted only after both pass, so both see the logical address.
        if (device_model == 3) {
            Boolean flag1, flag2;
            flag1 = Verify_Space_AT88SC102_W1981(zone, startAddress, writeLen);
            // Verify write space
            if (!flag1) {
                Log.e("BLEReader", "   err:invalid parameter, verify write space failed.");
                return -1;
            }

            // Verify write space
            flag2 = Verify_Space_Write_AT88SC102(zone, startAddress, writeLen);
            if (!flag2) {
                Log.e("BLEReader", "   err:invalid parameter, verify write space failed");
                return -1;
            }

            // Start addr rearrange
            startAddress = Convert_Address_AT88SC1608(zone, startAddress);

            // Input buffer & And convert M-SB to L-SB
            byte[] sio;
            // The bit-order swap runs on a private copy so the caller's writeData is not changed.
            // A null writeData or an offset/length outside it makes arraycopy throw, which returns
            // -7 here. That happens before MC_Write_Raw could return -1 or -62.
            try {
                sio = new byte[writeLen];
                System.arraycopy(writeData, dataOffset, sio, 0, writeLen);
                ConvertHelper.lsbmsb(sio);
            } catch (Exception e) {
                e.printStackTrace();
                return -7;
            }

            // The copy starts at index 0 and holds exactly writeLen bytes, so the offset passed on
            // is 0, not dataOffset.
            ret = MC_Write_Common(startAddress, sio, 0, writeLen, (byte) 0x12, 1);
            if (ret < 0) {
                return ret;
            }
        } else {
            Boolean flag3;
            flag3 = Verify_Space_Write_AT88SC102(zone, startAddress, writeLen);
            // Verify write space
            if (!flag3) {
                Log.e("BLEReader", "   err:invalid parameter, verify write space failed");
                return -1;
            }

            // make CAPDU
            byte[] CAPDU = makeCAPDU_MC_Write_AT88SC102(zone, startAddress, writeData, dataOffset, writeLen);

            ret = MC_Write_Raw(CAPDU, startAddress, writeData, dataOffset, writeLen, 5000);
            if (ret < 0) {
                return ret;
            }
        }

        return ret;
    }

    /**
     * 该机型不支持此操作
     *
     * @return -101
     */
    private int CQCT_MC_Write_AT88SC102(int zone, int startAddress, byte[] writeData, int dataOffset, int writeLen) {
        Log.e("SYD_OTA", "   unsupported");
        return -101;
    }

    /**
     * 向AT88SC1608 卡进行写操作
     *
     * @param zone         Zone
     * @param startAddress 要开始写的逻辑地址
     * @param writeData    要写入卡中的数据buffer
     * @param dataOffset   要开始写入的数据buffer 的下标
     * @param writeLen     要写的数据长度
     * @return 0 : 操作成功; 负值 : 操作失败
     */
    public int MC_Write_AT88SC1608(int zone, int startAddress, byte[] writeData, int dataOffset, int writeLen) {
        Log.d("BLEReader", "MC_Write_AT88SC1608()");

        if (device_model == 2) {
            return CQCT_MC_Write_AT88SC1608(zone, startAddress, writeData, dataOffset, writeLen);
        }

        int ret = -7;

        // invalid parameter, CZ/FZ only supported by W1982L
        if ((zone == 8 || zone == 10) && device_model != 1) {
            Log.e("BLEReader", "   err: invalid parameter, CZ/FZ only supported by W1982L");
            return -1;
        }

        // invalid parameter, verify write space failed
        if (!Verify_Space_Write_AT88SC1608(zone, startAddress, writeLen)) {
            Log.e("BLEReader", "   err:invalid parameter, verify write space failed");
            return -1;
        }

        byte[] CAPDU = makeCAPDU_MC_Write_AT88SC1608(zone, startAddress, writeData, dataOffset, writeLen);
        if (CAPDU == null) {
            return -66;
        }

        if (device_model == 3) {
            //pw_on  电压
            ret = MC_Write_Raw(CAPDU, startAddress, writeData, dataOffset, writeLen, 5000, (byte) 0x12, 1);
        } else {
            ret = MC_Write_Raw(CAPDU, startAddress, writeData, dataOffset, writeLen, 5000);
        }

        if (ret < 0) {
            return ret;
        }

        return ret;
    }

    /**
     * 该机型不支持此操作
     *
     * @return -101
     */
    private int CQCT_MC_Write_AT88SC1608(int zone, int startAddress, byte[] writeData, int dataOffset, int writeLen) {
        Log.e("SYD_OTA", "   unsupported");
        return -101;
    }

    private int MC_Write_Raw(byte[] capdu, int start, byte[] wdata, int doff, int wlen, int timeout) {
        return MC_Write_Raw(capdu, start, wdata, doff, wlen, timeout, (byte) 0x12, 0);
    }

    /**
     * All writes funnel through here and return 0 on success or a negative code. The response
     * buffer is two bytes because only a status word is expected.
     */
    private int MC_Write_Raw(byte[] capdu, int start, byte[] wdata, int doff, int wlen, int timeout, byte pw_on, int voltage) {
        int ret = -7;
        byte[] sw;
        byte[] data;

        // The data is logged before the argument checks below, so wdata, doff and wlen reach
        // PosUtils.bcdToString unvalidated.
        Log.d("BLEReader", "   write_data=" + PosUtils.bcdToString(wdata, doff, wlen));
        Log.d("BLEReader", "   write_len=" + wlen);

        // invalid parameter, start_address or write_data
        if ((start < 0) || (wdata == null) || (doff < 0) || (wlen <= 0)) {
            Log.e("BLEReader", "   err:invalid parameter, start_address or write_data or data_offset or write_len");
            return -1;
        }

        // invalid parameter, write_len
        if (wlen > 256) {
            Log.e("BLEReader", "   err:invalid write_len=" + wlen + " ,max value should be 256");
            return -61;
        }

        // invalid parameter, write_data
        if ((doff + wlen) > wdata.length) {
            Log.e("BLEReader", "   err:invalid write_data, exceed the valid range");
            return -62;
        }

        if (capdu == null) {
            Log.e("BLEReader", "   err:invalid parameter, capdu=null");
            return -2;
        }

        try {
            byte[] responseBuffer = new byte[2];
            ret = MC_transmitApdu(capdu, responseBuffer, timeout, pw_on, voltage);
            if (ret <= 0) {
                Log.e("BLEReader", "   err, transmit failed, ret=" + ret);
                return ret;
            } else {
                sw = getICC_SW(responseBuffer, ret);
                data = getICC_Data(responseBuffer, ret);
                // Returned data is only logged. The result still depends on the status word alone.
                if (data != null) {
                    Log.w("BLEReader", "   why it returned data?? should be sw only");
                }
            }

            // could be null
            if (sw == null) {
                Log.e("BLEReader", "   err, sw=null");
                return -63;
            }
            // sw OK
            else if (sw[0] == (byte) 0x90 && sw[1] == (byte) 0) {
                Log.d("BLEReader", "   ret=0, write successful");
                ret = 0;
            } else if (sw[0] == (byte) 0x67 && sw[1] == (byte) 0) {
                Log.e("BLEReader", "   exceed the card predefined space, ret=-66");
                ret = -66;
            } else if (sw[0] == (byte) 0x69 && sw[1] == (byte) 0x82) {
                Log.e("BLEReader", "   Unsatisfactory security, ret=-67");
                ret = -67;
            } else if (sw[0] == (byte) 0x69 && sw[1] == (byte) 0x85) {
                Log.e("BLEReader", "   Bit Write Protection, ret=-68");
                ret = -68;
            } else if (sw[0] == (byte) 0x6A && sw[1] == (byte) 0x80) {
                Log.e("BLEReader", "   unmatch of the data and protected_data , ret=-69");
                ret = -69;
            } else if (sw[0] == (byte) 0x6A && sw[1] == (byte) 0x86) {
                Log.e("BLEReader", "   invalid P1P2, ret=-70");
                ret = -70;
            } else if (sw[0] == (byte) 0x6F && sw[1] == (byte) 0xF0) {
                Log.e("BLEReader", "   comm timeout, ret=-65");
                ret = -65;// comm timeout
            } else if (sw[0] == (byte) 0x6D && sw[1] == (byte) 0x00
                    && device_model == 3) {
                Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " ret=-102");
                ret = -102;
            } else if (sw[0] == (byte) 0x82 && sw[1] == (byte) 0xF0
                    && device_model == 3) {
                Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " ,ret=-103");
                ret = -103;
            } else if (sw[0] == (byte) 0x62 && sw[1] == (byte) 0x00
                    && device_model == 3) {
                Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card not Found),ret=-101");
                ret = -101;
            } else if (sw[0] == (byte) 0x62 && sw[1] == (byte) 0x01
                    && device_model == 3) {
                Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card not Found),ret=-101");
                ret = -101;
            } else if (sw[0] == (byte) 0x9F && sw[1] == (byte) 0xFF) {
                Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card not Found),ret=-101");
                ret = -101;
            } else if (sw[0] == (byte) 0xFF && sw[1] == (byte) 0x01) {
                Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card Ejected),ret=-102");
                ret = -102;
            } else if (sw[0] == (byte) 0xFF && sw[1] == (byte) 0x02) {
                Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Memory Card Instruct Exception),ret=-103");
                ret = -103;
            } else {
                Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " ,ret=-64");
                ret = -64;
            }

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("BLEReader", "   ret=-60");
        return -60;
    }


    /**
     * 验证AT88SC102 卡口令
     *
     * @param pin_len  口令参数
     * @param pin_data Pin_data:PIN 口令
     * @param tries    剩余尝试次数
     * @return 0 : 操作成功; 负值 : 操作失败
     */
    public int MC_VerifyPIN_AT88SC102(int pin_len, byte[] pin_data, int[] tries) {
        Log.d("BLEReader", "MC_VerifyPIN_AT88SC102()");

        if (device_model == 2) {
            return CQCT_MC_VerifyPIN_AT88SC102(pin_len, pin_data, tries);
        }

        if (device_model == 3) {
            // 复制一份再转换，避免修改调用者的 pin_data
            byte[] sio;
            // With a null pin_data only model 3 returns -7 from here; other models pass the null
            // on unchanged.
            try {
                sio = new byte[pin_data.length];
                System.arraycopy(pin_data, 0, sio, 0, pin_data.length);
                ConvertHelper.lsbmsb(sio);
            } catch (Exception e) {
                e.printStackTrace();
                return -7;
            }

            return MC_OperatePIN_Common(4, 1, 2, pin_len, sio, tries);
        } else {
            return MC_OperatePIN_Common(4, 1, 2, pin_len, pin_data, tries);
        }
    }

    /**
     * 该机型不支持此操作
     *
     * @return -101
     */
    private int CQCT_MC_VerifyPIN_AT88SC102(int pin_len, byte[] pin_data, int[] tries) {
        Log.e("SYD_OTA", "   unsupported");
        return -101;
    }
}
