package com.ixreno.pos.sdk.blereader;

import android.util.Log;
import com.ixreno.pos.sdk.utils.PosUtils;
import java.util.Arrays;

public class BLEReader {
    private int device_model;

    private boolean config_auto_connect;

    private final byte[] CMD_RESET;
    private final byte[] CMD_RESET_1981;

    private int g_CardType; // cardtype for ICC_RESET
    private byte[] g_atr; // will be updated by ICC_RESET
    private int g_atrlen; // will be updated by ICC_RESET

    private Event eventgroup_readable;
    private Event eventgroup_writable;

    private int g_protocol_mode;

    private byte[] g_data;
    private byte[] g_sw;


    public int ICC_Reset(byte[] atr, int[] atrlen) {
        onFirstConnected();
        Log.d("BLEReader", "ICC_Reset()");

        // The stored ATR is emptied first, so any failure below, including the CQ path, leaves
        // g_atrlen at 0.
        Arrays.fill(g_atr, (byte)0x00);
        g_atrlen = 0;

        if(device_model == 2){ //CQ
            return CQCT_ICC_Reset(atr, atrlen);
        }else {
            byte[] recv_data = new byte[128];
            int queue_len;
            if (device_model == 3) {
                // Model 3 resets in protocol mode 3 with header byte 0x12 and an XOR checksum.
                // Other models use mode 2 without one.
                queue_len = Raw_transmitApdu(CMD_RESET_1981, recv_data, 3, (byte) 0x12, 1);
            } else {
                queue_len = Raw_transmitApdu(CMD_RESET, recv_data, 2);
            }

            if (queue_len <= 0) {
                Log.e("BLEReader", "   err, transmit failed, ret=" + queue_len);
                return queue_len;
            }

            byte[] sw;
            byte[] data;

            if (device_model == 3) {
                int ret = Analysis_RawResponse_1981(recv_data, queue_len);
                if (ret != 0) {
                    return ret;
                }

                sw = g_sw;
                data = g_data;
            } else if (recv_data[0] == 0x21) {
                sw = getNAD_SW(recv_data, queue_len);
                data = getNAD_Data(recv_data, queue_len);

            } else {
                sw = getICC_SW(recv_data, queue_len);
                data = getICC_Data(recv_data, queue_len);
            }

            // The copy is cut to the caller's buffer: 20 ATR bytes into a 16-byte atr copy 16 and
            // set atrlen[0] to 16. The internal copy is capped the same way by g_atr.
            if (data != null && atr != null && atrlen != null && atrlen.length >= 1) {
                if (data.length <= atr.length) {
                    atrlen[0] = data.length;
                } else {
                    atrlen[0] = atr.length;
                }
                System.arraycopy(data, 0, atr, 0, atrlen[0]);
            }
            if (data != null) {
                if (data.length <= g_atr.length) {
                    g_atrlen = data.length;
                } else {
                    g_atrlen = g_atr.length;
                }
                System.arraycopy(data, 0, g_atr, 0, g_atrlen);
            }

            int ret;

            if (sw == null) {
                Log.e("BLEReader", "   err, sw=null, ret=-100");
                ret = -100;
            } else if (sw[0] != (byte) 0x90 || sw[1] != 0x00) {

                if (sw[0] == 0x6D && sw[1] == 0x00 && device_model == 3) {
                    ret = -102;
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " ,ret=" + ret);
                } else if (sw[0] == (byte) 0x82 && sw[1] == (byte) 0xF0 && device_model == 3) {
                    ret = -103;
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " ,ret=" + ret);
                } else if (sw[0] == 0x62 && sw[1] == 0x00 && device_model == 3) {
                    ret = -101;
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card not Found),ret=" + ret);
                } else if (sw[0] == 0x62 && sw[1] == 0x01 && device_model == 3) {
                    ret = -101;
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card not Found),ret=" + ret);
                } else if (sw[0] == (byte) 0x9F && sw[1] == (byte) 0xFF) {
                    ret = -101;
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card not Found),ret=" + ret);
                } else if (sw[0] == (byte) 0xFF && sw[1] == 0x01) {
                    ret = -102;
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Card Ejected),ret=" + ret);
                } else if (sw[0] == (byte) 0xFF && sw[1] == 0x02) {
                    ret = -103;
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " (Memory Card Instruct Exception),ret=" + ret);
                } else {
                    ret = -100;
                    Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", sw[0], sw[1]) + " ,ret=" + ret);
                }
            } else if (data != null) {
                String str_data = PosUtils.bcdToString(data);
                if (device_model == 3) {
                    if (str_data.equalsIgnoreCase("A2131091")) {
                        ret = 1;
                    } else if (str_data.equalsIgnoreCase("240C010A")) {
                        ret = 2;
                    } else if (str_data.equalsIgnoreCase("240C160A")) {
                        ret = 6;
                    } else if (str_data.equalsIgnoreCase("2CAA55A0")) {
                        ret = 3;
                    } else if (str_data.toUpperCase().startsWith("F0F0")) {
                        ret = 4;
                    } else if (str_data.equalsIgnoreCase("2CAA88A1")) {
                        ret = 7;
                    } else if (data.length > 0) {
                        // For a contact ATR the first byte (TS) must be 3B or 3F, or the result is
                        // -100.
                        if (data[0] == 0x3B || data[0] == 0x3F) {
                            ret = 5; // contact card ATR
                        } else {
                            ret = -100;
                            Log.w("BLEReader", "   invalid ATR, TS must be 3B or 3F");
                        }
                    } else {
                        ret = -100;
                    }
                } else if (recv_data[0] != 0x21) {
                    if (data.length > 0) {
                        if (data[0] == 0x3B || data[0] == 0x3F) {
                            ret = 5; // contact card ATR
                        } else {
                            ret = -100;
                            Log.w("BLEReader", "   invalid ATR, TS must be 3B or 3F");
                        }
                    } else {
                        ret = -100;
                    }
                } else {
                    if (str_data.equalsIgnoreCase("A2131091")) {
                        ret = 1;
                    } else if (str_data.equalsIgnoreCase("240C010A")) {
                        ret = 2;
                    } else if (str_data.equalsIgnoreCase("240C160A")) {
                        ret = 6;
                    } else if (str_data.equalsIgnoreCase("2CAA55A0")) {
                        ret = 3;
                    } else if (str_data.equalsIgnoreCase("F0F0")) {
                        ret = 4;
                    } else if (str_data.equalsIgnoreCase("2CAA88A1")) {
                        ret = 7;
                    } else {
                        Log.w("BLEReader", "   fix one bug of BLE Reader, sometime it send duplicated data for Reset");
                        str_data = str_data.toUpperCase();
                        // Prefix matching lets a reply holding the pattern more than once still
                        // classify, e.g. "A2131091A2131091" gives 1.
                        if (str_data.startsWith("A2131091")) {
                            ret = 1;
                        } else if (str_data.startsWith("240C010A")) {
                            ret = 2;
                        } else if (str_data.startsWith("240C160A")) {
                            ret = 6;
                        } else if (str_data.startsWith("2CAA55A0")) {
                            ret = 3;
                        } else if (str_data.startsWith("F0F0")) {
                            ret = 4;
                        } else if (str_data.startsWith("2CAA88A1")) {
                            ret = 7;
                        } else {
                            ret = -100;
                        }
                    }
                }
                Log.d("BLEReader", "   card_type=" + ret + " ,atr=" + str_data);
            } else {
                ret = -100;
                Log.e("BLEReader", "   err, sw=9000, but atr=null, ret=" + ret);
            }
            // Only a reset that reaches here updates g_CardType. Early returns for a failed
            // transmit or a failed 1981 parse leave the previous value.
            g_CardType = ret;
            return ret;
        }
    }
    /**
     * Returns -101 without writing atr or atrlen.
     */
    private int CQCT_ICC_Reset(byte[] atr, int[] atrlen) {

        Log.e("SYD_OTA", "   unsupported");
        return -101;
    }


    public synchronized int ICC_transmitApdu(byte[] cmd, byte[] recv_buf) {
        onFirstConnected();
        if (device_model == 3){
            // Model 3 APDUs use an 8000 ms response wait, mode 3, header 0x12 and an XOR checksum.
            int ret = Raw_transmitApdu(cmd, recv_buf,8000, 3,(byte) 0x12, 1);

            if (ret<0) {
                return ret;
            }
            // 61xx: fetch the remaining response with GET RESPONSE
            if(ret==2&&recv_buf[0]==0x61){
                // Only an exact two-byte 61xx reply triggers one GET RESPONSE, with Le taken from
                // xx. Its result overwrites recv_buf and is returned as is.
                byte[] getresp = new byte[]{0x00,(byte) 0xC0,0x00,0x00,0x00,};
                getresp[4] = recv_buf[1];
                ret = Raw_transmitApdu(getresp, recv_buf,8000, 3,(byte) 0x12, 1);
            }
            return ret;
        }else if(device_model == 2){
            return CQCT_ICC_transmitApdu(cmd, recv_buf); //CQ
        }else{
            return Raw_transmitApdu(cmd, recv_buf, 1);
        }
    }
    private int CQCT_ICC_transmitApdu(byte[] cmd, byte[] recv_buf) {

            Log.e("SYD_OTA", "   unsupported");
            return -101;
    }

    /**
     * Every MC overload sends in protocol mode 3.
     */
    private synchronized int MC_transmitApdu(byte[] data, byte[] sw) {
        onFirstConnected();
        return Raw_transmitApdu(data, sw, 3);
    }

    private synchronized int MC_transmitApdu(byte[] data, byte[] sw, int timeout_ms) {
        onFirstConnected();
        return Raw_transmitApdu(data, sw, timeout_ms, 3);
    }
    private synchronized int MC_transmitApdu(byte[] data, byte[] sw, int timeout_ms, byte byte1, int packtype) {
        onFirstConnected();
        return Raw_transmitApdu(data, sw, timeout_ms, 3,byte1,packtype);
    }

    /**
     * The shorter overloads fill in a 4000 ms wait, header byte 0x12 and packet type 0, which
     * means no checksum.
     */
    private synchronized int Raw_transmitApdu(byte[] data, byte[] sw, int protocol_mode) {
        return Raw_transmitApdu(data, sw, 4 * 1000, protocol_mode);
    }
    private synchronized int Raw_transmitApdu(byte[] data, byte[] sw, int protocol_mode, byte byte1, int packtype) {
        return Raw_transmitApdu(data, sw, 4 * 1000, protocol_mode,byte1,packtype);
    }
    private synchronized int Raw_transmitApdu(byte[] data/*[in]*/, byte[] sw/*[out]*/, int timeout_ms/*[in]*/, int protocol_mode/*[in]*/) {
        return Raw_transmitApdu(data,sw,timeout_ms,protocol_mode,(byte)0x12,0);
    }
    /* Raw transmit command, sent in slices of 20 bytes
     * return the len of response (sw[])
     * return negative for error
     * return 0 when sw is null (response is not read)
     */

    private synchronized int Raw_transmitApdu(byte[] data/*[in]*/, byte[] sw/*[out]*/, int timeout_ms/*[in]*/, int protocol_mode/*[in]*/,byte byte1/*[in]*/,int packtype/*[in]*/) {
        // Results: the response length, 0 when sw is null, -1 for null data or a bad mode, -40/-41
        // on read, -42 for a small buffer, -43/-44 on write, or a nonzero value from sendData.
        if (data == null) {
            Log.e("BLEReader", "Raw_transmitApdu(): null");
            return -1;
        }

        // The chosen mode is kept in g_protocol_mode and read while building the header below.
        if (protocol_mode == 1 || protocol_mode == 2 || protocol_mode == 3 || protocol_mode == 5) {
            g_protocol_mode = protocol_mode;
            // ok
        } else {
            Log.e("BLEReader", "Raw_transmitApdu(): invalid protocol_mode=" + protocol_mode);
            return -1;
        }

        Log.i("BLEReader", "Raw_transmitApdu(): to=" + timeout_ms + "\n   T--> " + PosUtils.bcdToString(data));

        byte[] sendData = data;
        // Packet type 1 appends one XOR byte over the payload. It goes into a new array, so the
        // header step below can change it without touching data.
        if(packtype == 1){ //包发送校验
            sendData = new byte[data.length+ 1];
            System.arraycopy(data, 0, sendData, 0, data.length);
            sendData[data.length] = ByteUtil.doXOR(data);
        }


        int g_ret = 0;

        int offset = 0;
        int part_no = 0;
        byte[] UartSendBlock = new byte[20];
        int[] g_eventgroup_readable = new int[1];

        // must clear the queue before eventgroup_readable.Clear_Events() and sendData();
        UartRecvBuffer_Reset();

        // Clearing after the buffer reset and before the first slice keeps a readable event or
        // bytes from an earlier exchange from being taken as this response.
        eventgroup_readable.Clear_Events();
        do {
            if (offset >= sendData.length) {
                // Loop for wait receive the result
                Log.d("BLEReader", "      wait readable");
                // timeout_ms bounds only the wait for the whole response, not the slice writes. On
                // expiry a reconnect is started when config_auto_connect is set, and -40 is still
                // returned.
                if (eventgroup_readable.Retrieve_Events(-1 /*not use*/,
                        g_eventgroup_readable, timeout_ms) != 0) {
                    Log.e("BLEReader", "   Raw_transmitApdu() recv timeout, ret=-40");
                    if(config_auto_connect){
                        Log.d("BLEReader", "   will reConnect");
                        reConnect();
                    }
                    return -40;
                }

                if ((g_eventgroup_readable[0] & 1) == 1) {
                    // ok

                    // Read the recv data finished
                    if (sw == null) {
                        // A null sw still waits for the response to complete, then discards it and
                        // reports length 0.
                        return 0;
                    }

                    int queue_len;
                    if(packtype == 1){ //xor
                        // With packet type 1 the last received byte is the checksum and is left
                        // out of the length copied to sw.
                        queue_len = UartRecvBuffer_getReadableLen()-1;//去掉XOR
                    }else {
                        queue_len = UartRecvBuffer_getReadableLen();
                    }

                    // A response longer than sw is not copied at all and returns -42, so the
                    // caller gets nothing rather than a truncated result.
                    if (queue_len > sw.length) {
                        g_ret = -42;
                        Log.e("BLEReader", "   Raw_transmitApdu() recv buffer too small, buffer_len="
                                + sw.length + ", expect " + queue_len);
                        Log.e("BLEReader", "   UartRecvBuffer=" + PosUtils.bcdToString(
                                UartRecvBuffer_getBuffer(),0,queue_len));
                        return g_ret;
                    }


                    System.arraycopy(UartRecvBuffer_getBuffer(), 0,
                            sw, 0, queue_len);

                    g_ret = queue_len;
                    Log.i("BLEReader", "   C<-- " + PosUtils.bcdToString(sw,0,queue_len));


                } else {
                    // error
                    Log.e("BLEReader",
                            "   Raw_transmitApdu() recv unknown event, return_event="
                                    + g_eventgroup_readable[0]);
                    return -41;
                }
                break;
            }

            int rel_head_len = 0;
            if (offset == 0 && g_protocol_mode==5) {
                // raw mode: no packet header
            } else if (offset == 0) {
                // 0) packet header: packet_len[2] (big endian)
                if (g_protocol_mode == 1) {
                    ByteUtil.makeShort(sendData.length, UartSendBlock, 0, UartSendBlock.length);
                    rel_head_len = 2;
                } else if (g_protocol_mode == 2 || g_protocol_mode == 3) {
                    if(device_model == 3){
                        UartSendBlock[0] = byte1;
                        if(packtype==1){
                            // length excludes the XOR byte, which also covers the header
                            ByteUtil.makeShort(sendData.length-1, UartSendBlock, 1, UartSendBlock.length);
                            // For model 3 with a checksum, the trailing XOR byte is folded with
                            // the three header bytes, so the check covers header and payload. The
                            // length field excludes that byte. This writes into the private copy
                            // made above, never the caller's array.
                            sendData[sendData.length-1] = (byte)(sendData[sendData.length-1]^UartSendBlock[0]^UartSendBlock[1]^UartSendBlock[2]);
                        }else{
                            ByteUtil.makeShort(sendData.length, UartSendBlock, 1, UartSendBlock.length);
                        }
                    }else{
                        // header: command byte + length[2]
                        UartSendBlock[0] = byte1;
                        ByteUtil.makeShort(sendData.length, UartSendBlock, 1, UartSendBlock.length);
                    }
                    rel_head_len = 3;
                }
            }

            int write_len;
            // The first slice gives up 2 header bytes (mode 1) or 3 (modes 2 and 3); later slices
            // carry 20 payload bytes. Example: 40 bytes in mode 3 go as 17, then 20, then 3, in
            // three slices. Mode 5 sends 20 per slice with no header.
            if (sendData.length - offset <= UartSendBlock.length - rel_head_len/*head*/) {
                // last block
                write_len = sendData.length - offset;
            } else {
                write_len = UartSendBlock.length
                        - (rel_head_len/*head*/);
            }
            System.arraycopy(sendData, offset,
                    UartSendBlock, rel_head_len/*head*/, write_len);

            offset += write_len;
            int total_write_len = rel_head_len/*head*/ + write_len;

            Log.d("BLEReader", "      slice #" + (part_no++) + ":  L("
                    + (total_write_len) + ")");

            // Clear before write
            eventgroup_writable.Clear_Events();

            // Each slice must be acknowledged on eventgroup_writable before the next is built. The
            // wait is a fixed 100 ms, whatever timeout_ms is, and a miss returns -43.
            g_ret = sendData(UartSendBlock, total_write_len);
            if (g_ret != 0) {
                Log.e("BLEReader", "   Raw_transmitApdu() failed, ret=" + g_ret);
                return g_ret;
            }

            // Retrieve write result
            if (eventgroup_writable.Retrieve_Events(-1 /*not use*/,
                    g_eventgroup_readable, 100) != 0) {
                g_ret = -43;
                Log.e("BLEReader", "   Raw_transmitApdu() write timeout, ret=" + g_ret);
                return g_ret;
            }
            if ((g_eventgroup_readable[0] & 1) == 1) {
                // ok
            } else {
                // error
                Log.e("BLEReader", "   Raw_transmitApdu() recv unknown event, return_event="
                        + g_eventgroup_readable[0]);
                return -44;
            }
        } while (true);

        return g_ret;
    }

    private byte[] makeCAPDU_MC_Read(int offset, int len)
    {
        try {
            if(device_model==3) {
                if (len>256){
                    // one byte length: at most 256 bytes per read
                    return null;
                }else {
                    byte[] command = new byte[5];
                    command[0] = 0x00;
                    command[1] = (byte) 0xB0;
                    // The offset fills bytes 2 and 3 of the command.
                    ByteUtil.makeShort(offset, command, 2, command.length);
                    // A one-byte Le of 0x00 requests 256 bytes, so len 0 and len 256 build the
                    // same command.
                    if(len==256){
                        command[4] = (byte)0x00;
                    }else {
                        command[4] = (byte)len;
                    }

                    return command;
                }
            }else {
                // Other models use a two-byte length in bytes 4 and 5, so this form has no
                // 256-byte limit.
                byte[] command = new byte[6];
                command[0] = 0x00;
                command[1] = (byte) 0xB0;
                ByteUtil.makeShort(offset, command, 2, command.length);
                ByteUtil.makeShort(len, command, 4, command.length);
                return command;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only card types 1 and 2 produce a command; any other returns null. Type 1 uses class byte
     * 0x80 with the low byte of password2 as the last byte.
     */
    private byte[] makeCAPDU_MC_Read_SLE4442(int card_type, int password1, int password2)
    {
        Exception localException;
        switch (card_type)
        {
            case 1:
                try
                {
                    byte[] command = new byte[5];
                    command[0] = -128;
                    command[1] = (byte) 0xB0;
                    command[2] = 0;
                    command[3] = 0;
                    command[4] = (byte) password2;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }
            case 2:
                try
                {
                    byte[] command = new byte[5];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 1;
                    command[3] = 0;
                    command[4] = 4;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }
            default:
                return null;
        }
        localException.printStackTrace();
        return null;
    }
    /**
     * The command length depends on card_type, from 3 to 6 bytes. byte1 and byte2 are cut to their
     * low 8 bits, and an unlisted type returns null.
     */
    private byte[] makeCAPDU_MC_Read_AT88SC102(int card_type, int byte1, int byte2)
    {
        Exception localException;
        switch (card_type)
        {
            case 0:
                try
                {
                    byte[] command = new byte[5];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 0;
                    command[3] = 0;
                    command[4] = 2;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 1:
                try
                {
                    byte[] command = new byte[6];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 0;
                    command[3] = 2;
                    command[4] = (byte) byte1;
                    command[5] = (byte) byte2;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 7:
                try
                {
                    byte[] command = new byte[5];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 2;
                    command[3] = (byte) byte1;
                    command[4] = (byte) byte2;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 2:
                try
                {
                    byte[] command = new byte[5];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 0;
                    command[3] = 0;
                    command[4] = 3;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 3:
                try
                {
                    byte[] command = new byte[5];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 0;
                    command[3] = 0;
                    command[4] = 4;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 4:
                try
                {
                    byte[] command = new byte[6];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 0;
                    command[3] = 14;
                    command[4] = (byte) byte1;
                    command[5] = (byte) byte2;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 5:
                try
                {
                    byte[] command = new byte[5];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 1;
                    command[3] = (byte) byte1;
                    command[4] = (byte) byte2;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 6:
                try
                {
                    byte[] command = new byte[4];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 3;
                    command[3] = 1;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 8:
                try
                {
                    byte[] command = new byte[4];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 3;
                    command[3] = 2;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 9:
                try
                {
                    byte[] command = new byte[3];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 4;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 10:
                try
                {
                    byte[] command = new byte[3];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 5;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            case 11:
                try
                {
                    byte[] command = new byte[6];
                    command[0] = 0;
                    command[1] = (byte) 0xB0;
                    command[2] = 0;
                    command[3] = 6;
                    command[4] = 16;
                    command[5] = 2;
                    return command;
                }
                catch (Exception e)
                {
                    localException = e;
                    break;
                }

            default:
                return null;
        }
        localException.printStackTrace();
        return null;
    }


}
