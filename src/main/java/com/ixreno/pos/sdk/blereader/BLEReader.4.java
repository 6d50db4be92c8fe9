package com.ixreno.pos.sdk.blereader;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.util.Log;
import com.ixreno.pos.sdk.utils.PosUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps one BLE card reader. device_model selects the command set: 1 uses the system-info and
 * protocol-version commands, 3 uses the 1981 APDUs, and 2 returns -101 for most queries.
 */
public class BLEReader {

    private BluetoothGatt mBluetoothGatt;
    private WDBluetoothDevice mDevice;
    private int device_model;
    private boolean config_auto_connect;

    private final byte[] CMD_GET_SYSTEM_INFO;
    private final byte[] CMD_SET_PROTOCOL_VERSION;
    private final byte[] CMD_SET_BLE_PARAMETER;
    private final byte[] CMD_GET_DEBUGLOG;
    /** 获取电量 Get battery level */
    private final byte[] CMD_GET_BATTERY_LEVEL_1981;
    /** 获取固件信息 Obtain firmware information */
    private final byte[] CMD_GET_FIRMWARE_VERSION_1981;
    private final byte[] CMD_GET_USN_1981;

    private String mDeviceBleName;

    /** 当前卡类型 */
    private int g_CardType;
    /** 固件版本 */
    private int g_FirmwareVersion;
    private String g_FirmwareVersionString;
    /** 用户标识号  */
    private String g_USN;
    /** MAC地址 MacAddress */
    private String g_macaddress;

    private boolean g_HaveSetProvotolVersion;
    private boolean g_HaveCallback_SetBLEParameter;

    private byte[] g_atr;
    private int g_atrlen;

    private IBLEReader_Callback callback;

    private byte[] g_uart_recv_buffer;
    private int g_uart_recv_buffer_readable_len;
    private int g_uart_recv_buffer_expected_len;

    private byte[] g_data;
    private byte[] g_sw;

    /**
     * Looks up the BluetoothGatt "refresh" method reflectively. Any lookup or invocation failure
     * is logged and yields false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0]))
                        .booleanValue();
                return bool;
            } else {
                Log.w("BLEReader","refresh method not supported!!!");
            }
        }
        catch (Exception localException) {
            localException.printStackTrace();
            Log.e("BLEReader","An exception occured while refreshing device");
        }
        return false;
    }
    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    private List<BluetoothGattService> getSupportedGattServices() {
        // Returns null before a GATT connection exists, so callers must check for null.
        if (mBluetoothGatt == null)
            return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Only the lengths are cleared. Old bytes stay in the buffer and are overwritten by later
     * appends.
     */
    private void UartRecvBuffer_Reset()
    {
        g_uart_recv_buffer_readable_len = 0;
        g_uart_recv_buffer_expected_len = 0;
    }
    /**
     * Copies data from offset onward into the receive buffer, truncated to the free space, and
     * returns the total readable length. For example, a 256-byte buffer holding 250 bytes and a
     * 10-byte packet at offset 0 copies only 6 bytes and returns 256. If offset exceeds
     * data.length, copy_len goes negative, arraycopy throws, and nothing is added.
     */
    private int UartRecvBuffer_Append(byte[] data,int offset)
    {
        int copy_len = 0;
        try {
            if ((data.length-offset) <= (g_uart_recv_buffer.length - g_uart_recv_buffer_readable_len)) {
                copy_len = data.length-offset;
            } else {
                copy_len = g_uart_recv_buffer.length - g_uart_recv_buffer_readable_len;
                Log.e("BLEReader", "UartRecvBuffer_Append(): buffer overflow, data_len=" + data.length+"offset="+offset
                        + " ,buffer_len=" + g_uart_recv_buffer.length
                        + " ,readble_len=" + g_uart_recv_buffer_readable_len
                );
            }
            System.arraycopy(data, offset, g_uart_recv_buffer, g_uart_recv_buffer_readable_len, copy_len);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BLEReader", "UartRecvBuffer_Append():exception");
            copy_len = 0;
        }
        g_uart_recv_buffer_readable_len += copy_len;
        return g_uart_recv_buffer_readable_len;
    }
    /* use for APP raw api */
    private byte[] UartRecvBuffer_getBuffer()
    {
        return g_uart_recv_buffer;
    }
    private int UartRecvBuffer_getReadableLen()
    {
        return g_uart_recv_buffer_readable_len;
    }
    private int UartRecvBuffer_getExpectedLen()
    {
        return g_uart_recv_buffer_expected_len;
    }
    private void UartRecvBuffer_setExpectedLen(int param)
    {
        g_uart_recv_buffer_expected_len = param;
    }

    public int getFirmwareVersion() {
        return getFirmwareVersion(true);
    }
    public int getFirmwareVersion(boolean bFromCache) {
        Log.d("BLEReader","getFirmwareVersion()");
        int ret = 0;
        // The cache is used only for a positive version, so a stored value of 0 or below always
        // queries the device again.
        if (g_FirmwareVersion > 0 && bFromCache) {
            Log.d("BLEReader","   ver(cache)="+g_FirmwareVersion);
            return g_FirmwareVersion;
        }

        if (device_model == 2) {
            ret = CQCT_getFirmwareVersion();
        }
        else if (device_model == 3) {
            ret = W1981_getFirmwareVersion();
        } else {
            ret = getSystemInfo();
        }
        // Nonzero error codes are returned in the same int as a version. Model 2 therefore always
        // yields -101, and callers must treat negative values as errors.
        if (ret != 0) {
            Log.e("BLEReader","   err, ret="+ret);
            return ret;
        }

        return g_FirmwareVersion;
    }
    public String getFirmwareVersionString() {
        return getFirmwareVersionString(true);
    }
    public String getFirmwareVersionString(boolean bFromCache) {
        Log.d("BLEReader","getFirmwareVersionString()");
        int ret = 0;
        if (g_FirmwareVersionString != null && bFromCache) {
            Log.d("BLEReader","   verstring(cache)="+g_FirmwareVersionString);
            return g_FirmwareVersionString;
        }

        if (device_model == 2) {
            ret = CQCT_getFirmwareVersionString();
        }
        else if (device_model == 3) {
            ret = W1981_getFirmwareVersionString();
        } else {
            ret = getSystemInfo();
        }
        if (ret != 0) {
            Log.e("BLEReader", "   err, ret=" + ret);
            return null;
        }

        return g_FirmwareVersionString;
    }
    public String getUSN() {
        return getUSN(true);
    }
    public String getUSN(boolean bFromCache) {
        Log.d("BLEReader","getUSN()");
        int ret = 0;
        if (g_USN != null && bFromCache) {
            Log.d("BLEReader","   usn(cache)="+g_USN);
            return g_USN;
        }


        // Only model 3 queries the device. Every other model takes the BLE name as the USN, which
        // may be null.
        if (device_model == 3) {
            ret = W1981_getUSN();
        } else {
            g_USN = mDeviceBleName;
        }
        if (ret != 0) {
            Log.e("BLEReader","   err, ret="+ret);
            return null;
        }

        Log.d("BLEReader","   usn="+g_USN);
        return g_USN;
    }

    public String getDeviceMacAddress() {
        return mDevice.device.getAddress();
    }
    public String getMacAddress() {
        return getMacAddress(true);
    }
    public String getMacAddress(boolean bFromCache) {
        Log.d("BLEReader","getMacAddress()");
        int ret = 0;
        if (g_macaddress != null && bFromCache) {
            Log.d("BLEReader","   mac address(cache)="+g_macaddress);
            return g_macaddress;
        }

        // Only model 1 reads the MAC from the device. Other models use the address reported by
        // Android for the connected device.
        if (device_model == 1)  {
            ret = getSystemInfo();
        } else {
            g_macaddress = mDevice.device.getAddress();
        }

        if (ret != 0) {
            Log.e("BLEReader","   err, ret="+ret);
            return null;
        }

        return g_macaddress;
    }


    /**
     * 获取系统信息
     * 包括：电量，固件版本，MAC地址
     */
    private int getSystemInfo() {
        onFirstConnected();

        int ret = 0;
        byte[] response = new byte[16];

        Arrays.fill(response,(byte)0);
        // Response layout is [0] battery level, [1] firmware version, then 6 MAC bytes starting at
        // index 2. response[1] is a signed byte, so a value of 0x80 or above is stored as
        // negative. The cache check in getFirmwareVersion needs a value above 0.
        ret = Raw_transmitApdu(CMD_GET_SYSTEM_INFO, response, 2);
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return -1;
        }

        // battery level
        Log.d("BLEReader","   battery level="+response[0]);
        // fw version
        g_FirmwareVersion = response[1];
        g_FirmwareVersionString = g_FirmwareVersion+"";
        Log.d("BLEReader","   ver="+g_FirmwareVersion);
        // mac
        g_macaddress = PosUtils.bcdToString(response, 2, 6);
        Log.d("BLEReader","   mac address="+g_macaddress);

        return 0;
    }

    private int CQCT_getFirmwareVersion() {
        Log.e("SYD_OTA","   unsupported");
        return -101;
    }

    private int W1981_getFirmwareVersion() {

        // The return code is ignored here. If the query failed, g_FirmwareVersionString may be
        // null or stale, and the parse below falls into the catch.
        W1981_getFirmwareVersionString();
        try {
            // the third space-separated token holds the dotted version number
            String[] arr = g_FirmwareVersionString.split("[ ]");
            arr[2] = arr[2].replace(".","");
            g_FirmwareVersion = Integer.parseInt(arr[2]);

        } catch (Exception e) {
            e.printStackTrace();
            // A fallback of 1 keeps the version positive, so later cached calls return it without
            // querying. This method always returns 0.
            g_FirmwareVersion = 1;
        }
        return 0;
    }

    /**
     * Sets g_data and g_sw for the caller. It returns 0 only when the status word is 90 00, -4
     * when there is no status word, -5 on any other status, and -7 on an exception. g_data may
     * still be set when -5 is returned, so callers read it only after a 0.
     */
    private int Analysis_RawResponse_1981(byte[] response, int len) {


        g_data = null;
        g_sw = null;
        try {
            g_sw = getICC_SW(response,len);
            g_data = getICC_Data(response,len);

            if (g_sw == null) {
                Log.e("BLEReader","   err, sw=null, ret=-4");
                return -4;
            } else if (g_sw[0] != (byte)0x90 || g_sw[1] != (byte)0x00) {
                Log.e("BLEReader","   err, sw="+String.format("%02X%02X",g_sw[0],g_sw[1])
                        +" ,ret=-5");
                return -5;
            }


        } catch (Exception e) {
            e.printStackTrace();
            g_data = null;
            g_sw = null;
            return -7;
        }
        return 0;
    }
    private int CQCT_getFirmwareVersionString() {
        Log.e("SYD_OTA","   unsupported");
        return -101;
    }


    /**
     * 获取固件版本
     */
    private int W1981_getFirmwareVersionString() {
        onFirstConnected();

        int ret = 0;
        // Reserves 64 bytes for the reply.
        byte[] response = new byte[64];

        Arrays.fill(response,(byte)0);

        ret = Raw_transmitApdu(CMD_GET_FIRMWARE_VERSION_1981, response, 5,(byte)(0xFF),1);
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return ret;
        }

        ret = Analysis_RawResponse_1981(response, ret);
        if (ret != 0) {
            return ret;
        }
        if (g_data != null) {
            try {
                g_FirmwareVersionString = new String(g_data);
                Log.d("BLEReader", "   g_FirmwareVersionString=" + g_FirmwareVersionString);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BLEReader", "   g_FirmwareVersionString=null (exception)");
                g_FirmwareVersionString = null;
                return -7;
            }
        } else {
            Log.e("BLEReader","   g_FirmwareVersionString=null (data is null)");
            g_FirmwareVersionString = null;
            return -3;
        }

        return 0;
    }


    private int W1981_getUSN() {
        onFirstConnected();

        int ret = 0;
        byte[] response = new byte[64];

        Arrays.fill(response,(byte)0);

        // A result of 0 or less from the transmit is returned unchanged as the error code.
        ret = Raw_transmitApdu(CMD_GET_USN_1981, response, 5,(byte)(0xFF),1);
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return ret;
        }

        ret = Analysis_RawResponse_1981(response, ret);
        if (ret != 0) {
            return ret;
        }
        if (g_data != null) {
            try {

                // the USN ends at the first 0xFF byte
                int nLen = 0;
                // Scans up to the first 0xFF byte, which is -1 as a signed byte. For example,
                // {0x31,0x32,0xFF,0x00} gives nLen 2. With no 0xFF, all of g_data is used, and a
                // leading 0xFF yields an empty USN.
                for (nLen = 0;nLen<g_data.length;nLen++){
                    if (g_data[nLen] == -1) break;
                }
                if (nLen>0)
                    g_USN = new String(g_data,0,nLen);
                else
                    g_USN = "";
                Log.d("BLEReader", "   g_USN=" + g_USN);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BLEReader", "   g_USN=null (exception)");
                g_USN = null;
                return -7;
            }
        } else {
            Log.e("BLEReader","   g_USN=null (data is null)");
            g_USN = null;
            return -3;
        }

        return 0;
    }


    /**
     * Runs before device queries. Model 1 sends the protocol version once, guarded by
     * g_HaveSetProvotolVersion. The BLE parameter callback is retried on every call until it
     * returns 0, and with no callback set the flag is never raised.
     */
    private void onFirstConnected() {
        if (device_model == 1) {
            setProtocolVersion();
        }
        if (!g_HaveCallback_SetBLEParameter) {
            if (callback != null) {
                Log.d("BLEReader","callback.onChangeBLEParameter()");
                int ret = callback.onChangeBLEParameter();
                if (ret == 0) {
                    Log.d("BLEReader","callback.onChangeBLEParameter() returned successful");
                    g_HaveCallback_SetBLEParameter = true;
                } else {
                    Log.e("BLEReader","callback.onChangeBLEParameter() returned failed"+", ret="+ret);
                }
            }
        }
    }
    private int setProtocolVersion() {
        return setProtocolVersion(true);
    }
    private int setProtocolVersion(boolean bCheck) {
        int ret = 0;

        // Passing bCheck as false forces the command to be resent even after an earlier success.
        if (g_HaveSetProvotolVersion && bCheck) return 0;
        Log.d("BLEReader","setProtocolVersion()");


        byte[] response = new byte[16];

        Arrays.fill(response,(byte)0);
        ret = Raw_transmitApdu(CMD_SET_PROTOCOL_VERSION, response, 2);
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return -3;
        }

        byte[] sw = getICC_SW(response,ret);
        getICC_Data(response,ret);
        if (sw == null) {
            Log.e("BLEReader","   err, sw=null, ret=-4");
            return -4;
        } else if (sw[0] != (byte)0x90 || sw[1] != (byte)0x00) {
            Log.e("BLEReader","   err, sw="+String.format("%02X%02X",sw[0],sw[1])
            +" ,ret=-5");
            return -5;
        } else {
            g_HaveSetProvotolVersion = true;
            Log.d("BLEReader","  setProtocolVersion() successful");
            return 0;
        }
    }


    /**
     * 设置蓝牙连接参数
     *
     * @param ble_parameter_set  1: connect_param 10, timeout 2000ms
     *                           2: connect_param 100, timeout 100ms
     * @return 0: 表示成功
     <0: 表示失败，参考错误码
     */
    public int setBLEParameter(int ble_parameter_set) {

        int connect_param; // ms
        int connect_tiemout; // ms
        int connect_interval_min = 10; //ms
        int connect_interval_max = 20; //ms

        Log.d("BLEReader","setBLEParameter()");
        Log.d("BLEReader","   ble_parameter_set="+ble_parameter_set);

        // Only model 1 accepts BLE parameter changes, and the check comes before the preset is
        // validated.
        if (device_model != 1) {
            Log.e("BLEReader","   unsupported");
            return -101;
        }

        // Preset 1 uses period 10 and timeout 2000. Preset 2 uses period 100 and timeout 100. Both
        // keep intervals 10 and 20.
        switch(ble_parameter_set) {
            case 1:
                connect_param = 10;
                connect_tiemout = 2000;
                break;
            case 2:
                connect_param = 100;
                connect_tiemout = 100;
                break;
            default:
                Log.e("BLEReader","   invalid parameter");
                return -1;

        }
        int ret = setBLEParameter(connect_param, connect_tiemout, connect_interval_min,connect_interval_max);
        Log.d("BLEReader","   ret="+ret);
        return ret;
    }


    /**
     * 设置蓝牙连接参数
     *
     * @param connect_param  蓝牙连接时的连接周期参数，范围[10-100]，单位ms
     @param connect_timeout  连接超时，范围[100-2000]，单位ms
     * @return 0: 表示成功
     <0: 表示失败，参考错误码
     */
    public int setBLEParameter(int connect_param, int connect_timeout) {
        return setBLEParameter(connect_param, connect_timeout, 10,20);
    }

    /**
     * 设置蓝牙连接参数
     *
     * @param connect_param  蓝牙连接时的连接周期参数，范围[10-100]，单位ms
     @param connect_timeout  连接超时，范围[100-2000]，单位ms
     * @return 0: 表示成功
     <0: 表示失败，参考错误码
     */
    public int setBLEParameter(int connect_param, int connect_timeout, int connect_interval_min, int connect_interval_max) {

        int ret = 0;

        Log.d("BLEReader","setBLEParameter()");
        Log.d("BLEReader","   connect_param="+connect_param);
        Log.d("BLEReader","   connect_timeout="+connect_timeout);
        Log.d("BLEReader","   connect_interval_min="+connect_interval_min);
        Log.d("BLEReader","   connect_interval_max="+connect_interval_max);



        if (device_model != 1) {
            Log.e("SYD_OTA","   unsupported");
            return -101;
        }

        // Only connect_param and connect_timeout are range-checked. The interval values are not
        // checked and are cut to their low byte when packed.
        if ((connect_param < 10 || connect_param > 100)) {
            Log.e("BLEReader","   invalid parameter: connect_param must be [10-100]");
            return -1;
        }
        if (connect_timeout < 100 || connect_timeout > 2000) {
            Log.e("BLEReader","   invalid parameter: connect_timeout must be [100-2000]");
            return -1;
        }


        // command header followed by param(1B), timeout(2B), interval min(1B), interval max(1B)
        byte[] CMD1= new byte[CMD_SET_BLE_PARAMETER.length+5];

        System.arraycopy(CMD_SET_BLE_PARAMETER,0,CMD1,0,CMD_SET_BLE_PARAMETER.length);

        int pos = CMD_SET_BLE_PARAMETER.length;
        CMD1[pos+0] = (byte)(connect_param);
        ByteUtil.makeShort(connect_timeout,CMD1,pos+1,2);
        CMD1[pos+3] = (byte)(connect_interval_min);
        CMD1[pos+4] = (byte)(connect_interval_max);

        byte[] response = new byte[16];
        Arrays.fill(response,(byte)0);
        ret = Raw_transmitApdu(CMD1, response, 2);
        // Any transport failure is reported as -3, whatever code Raw_transmitApdu returned.
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return -3;
        }

        byte[] sw = getICC_SW(response,ret);
        getICC_Data(response,ret);
        if (sw == null) {
            Log.e("BLEReader","   err, sw=null, ret=-4");
            return -4;
        } else if (sw[0] != (byte)0x90 || sw[1] != (byte)0x00) {
            Log.e("BLEReader","   err, sw="+String.format("%02X%02X",sw[0],sw[1])
                    +" ,ret=-5");
            return -5;
        } else {
            Log.d("BLEReader","  setBLEParameter() successful");
            return 0;
        }

    }

    public void setAutoReconnect(boolean ver) {
        Log.d("BLEReader","SetAutoReconnect()");
        Log.d("BLEReader","   ver="+ver);
        // The value is only stored here.
        config_auto_connect = ver;
    }

    public String getSDKVersion() {
        Log.d("BLEReader","getSDKVersion()");
        // This literal must match the returned string below.
        Log.d("BLEReader","   ver="+"1.0.2.20190618.1");

        return "1.0.2.20190618.1";
    }

    /**
     * 获取调试信息
     * @return
     */
    public String getDebugInfo() {
        Log.d("BLEReader","getDebugInfo()");

        int ret = 0;
        if (device_model != 1) {
            Log.e("SYD_OTA","   unsupported");
            return "";
        }
        byte[] response = new byte[256];

        // The buffer is prefilled with 0xFF before the command. Only the first ret bytes are
        // converted.
        Arrays.fill(response,(byte)0xFF);

        ret = Raw_transmitApdu(CMD_GET_DEBUGLOG, response, 2);
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return "";
        }

        try {
            Log.d("BLEReader",">>> SP_DEBUG_INFO := "+PosUtils.bcdToString(response,0,ret));
            return PosUtils.bcdToString(response,0,ret);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BLEReader",">>> SP_DEBUG_INFO := exception");
            return "";
        }

    }


    /**
     * 获取电池电量
     * @return <0: error code
     >=0: battery level
     */

    public int getBatteryLevel() {
        // Runs before the model dispatch, so model 2 still triggers the setup steps before
        // returning -101.
        onFirstConnected();

        int ret = 0;


        Log.d("BLEReader","getBatteryLevel()");

        if (device_model == 2) {
            return CQCT_getBatteryLevel();

        }

        else if (device_model == 3) {
            return W1981_getBatteryLevel();

        }

        byte[] response = new byte[16];
        ret = Raw_transmitApdu(CMD_GET_SYSTEM_INFO, response, 2);
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return ret;
        }

        Log.d("BLEReader","   battery level="+response[0]);
        // Masking with 0xFF gives 0 to 255. A byte of 0xC8 returns 200 rather than -56.
        return response[0]&0xFF;
    }


    private int W1981_getBatteryLevel() {
        onFirstConnected();

        int ret = 0;

        byte[] response = new byte[32];

        Arrays.fill(response,(byte)0);

        ret = Raw_transmitApdu(CMD_GET_BATTERY_LEVEL_1981, response, 5,(byte)(0xFF),1);
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return ret;
        }

        ret = Analysis_RawResponse_1981(response, ret);
        if (ret != 0) {
            return ret;
        }
        if (g_data != null) {
            Log.d("BLEReader","   battery level="+g_data[0]);
            // Unsigned as in getBatteryLevel. Only the first data byte is used.
            return g_data[0]&0xFF;
        } else {
            Log.e("BLEReader","   battery level=null (data is null)");
            return -3;
        }

    }


    private int CQCT_getBatteryLevel() {
        Log.e("SYD_OTA","   unsupported");
        return -101;
    }

    /**
     * 获取当前卡类型
     */
    public int ICC_GetCardType() {
        return ICC_GetCardType(true);
    }
    public int ICC_GetCardType(boolean cached) {
        Log.d("BLEReader","ICC_GetCardType()");
        Log.d("BLEReader","   bFromCache="+cached);
        // -999 marks an unknown card type. An unknown type forces a reset even when cached is
        // true, and the reset result is returned as is.
        if (g_CardType != -999 && cached) {
            Log.d("BLEReader", "   card_type(cache)=" + g_CardType);
            return g_CardType;
        }
        //
        // Check card
        int ret = ICC_Reset(null, null);
        Log.d("BLEReader", "   card_type(reset)=" + ret);
        return ret;
    }

    public byte[] ICC_GetCardATR() {
        Log.d("BLEReader","ICC_GetCardATR()");

        // An unknown card type triggers a reset to fill g_atr. A copy is returned so callers
        // cannot alter the cached ATR, and null is returned when no ATR length is recorded.
        if (g_CardType == -999) ICC_GetCardType(true);
        if (g_atrlen <= 0) return null;

        byte[] atr = new byte[g_atrlen];
        System.arraycopy(g_atr, 0, atr, 0, g_atrlen);
        return atr;
    }
}
