package com.ixreno.pos.sdk.blereader;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import com.ixreno.pos.sdk.utils.PosUtils;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Singleton BLE reader: device model selection, scan filtering, connection handling,
 * GATT data transfer and GATT status text.
 */
public class BLEReader {
    private BluetoothGatt mBluetoothGatt;
    private WDBluetoothDevice mDevice;
    private int mDeviceRssi;
    private String mDeviceBleName;
    
    private String[] BLE_READER_PREFIX;
    private boolean config_filter_unknown_BLE_Reader;
    private int device_model;
    private int device_model_guessed;
    private BluetoothAdapter bluetoothAdapter;
    private List<WDBluetoothDevice> device_lists;
    private List<WDBluetoothDevice> device_lists_filtered;
    private boolean mScanning;
    private boolean isServiceConnected;
    
    private int g_CardType;
    private int g_FirmwareVersion;
    private String g_FirmwareVersionString;
    private String g_USN;
    private String g_macaddress;
    private boolean g_HaveSetProvotolVersion;
    private boolean g_HaveCallback_SetBLEParameter;
    

    private Context mContext;
    private Application app;
    private IBLEReader_Callback callback;
    
    private final UUID OTA_UPDATE_SERVICE_UUID;
    private final UUID OTA_UPDATE_CHARACTERISTIC_UUID;
    private final UUID OTA_UART_SERVICE_UUID;
    private final UUID OTA_UART_CHARACTERISTIC_READ_UUID;
    

    private BluetoothGattCharacteristic characteristic_ota_update;
    
    private BluetoothAdapter.LeScanCallback mLeScancallback;
    
    private BluetoothGattCallback mGattCallback;

    private final UUID UUID_SERVICE_W1981;
    private final UUID UUID_WRITE_W1981;
    private final UUID UUID_NOTIFICATION_W1981;

    private final UUID UUID_SERVICE_CQCT;
    private final UUID UUID_WRITE_CQCT;
    private final UUID UUID_NOTIFICATION_CQCT;

    private final UUID UUID_SERVICE_W1982L;
    private final UUID UUID_WRITE_W1982L;
    private final UUID UUID_NOTIFICATION_W1982L;

    private UUID UUID_SERVICE;
    private UUID UUID_WRITE;
    private UUID UUID_NOTIFICATION;
    

    public static BLEReader getInstance() {
        // we'll use Double-check locking pattern:
        if (INSTANCE == null) {
            synchronized (BLEReader.class) { 
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (INSTANCE == null) {
                    INSTANCE = new BLEReader();
                }
            } 
        } 
        return INSTANCE; 
    }

    private static BLEReader INSTANCE;
    
    /**
    * Register the specified listener to receive callback.
    * @param ble_mc IBLEReader_Callback for receiving call back.
    */

    public void set_callback(IBLEReader_Callback ble_mc){
        Log.d("BLEReader","set_callback()");
        callback = ble_mc;
    }

    public void setApplication(Application app){
        Log.d("BLEReader","setApplication()");
        this.app = app;
        // mContext comes from the application, so isBLEnabled and connectGatt need setApplication
        // to be called first.
        mContext = this.app.getApplicationContext();
    }

    /**
    * Set the name prefix filter for the bluetooth scanning.
    * A null or empty filter turns the filtering off.
    * @param filter The name prefix used as filter for bluetooth scanning.
    * @see #startLeScan()
    * @see #stopLeScan()
    */

    public void setBLENameFilterOnScan(String filter){
        Log.d("BLEReader","setBLENameFilterOnScan");
        Log.d("BLEReader","   filter=" + filter);
        // A null or empty filter only turns filtering off; the previous prefix array is kept.
        if( filter==null || filter.length()==0 ){
            config_filter_unknown_BLE_Reader = false;
            return;
        }
        
        config_filter_unknown_BLE_Reader = true;
        BLE_READER_PREFIX = new String[1];
        BLE_READER_PREFIX[0] = new String(filter);
    } //END setBLENameFilterOnScan

    public void setBLENameFilterOnScan(String[] filters){
        Log.d("BLEReader","setBLENameFilterOnScan");
        Log.d("BLEReader","   filter=" + filters);
        if(filters==null || filters.length==0){
            config_filter_unknown_BLE_Reader = false;
            return;
        }
        
        config_filter_unknown_BLE_Reader = true;
        // Each prefix is copied into a new array, so later changes to the caller's array do not
        // affect the filter.
        BLE_READER_PREFIX = new String[filters.length];
        for(int i=0;i<filters.length;i++)
            BLE_READER_PREFIX[i] = new String(filters[i]);
    }
    
    
    /**
    * Set the model of the bluetooth peripheral device, which selects the service and characteristic UUIDs.
    * @return 0 on success, -1 for an unknown model
    * @see #getDeviceModel()
    * @see #guessDeviceModel()
    */

    public int setDeviceModel(int model){
        Log.d("BLEReader","setDeviceModel");
        Log.d("BLEReader","   model=" + model);
        
        // Models 3 and 4 share the W1981 UUIDs. An unknown model returns -1 and leaves the UUIDs
        // and device_model exactly as they were.
        switch(model){
            case 3:
                UUID_SERVICE = UUID_SERVICE_W1981;
                UUID_WRITE = UUID_WRITE_W1981;
                UUID_NOTIFICATION = UUID_NOTIFICATION_W1981;
                break;
            case 4:
                UUID_SERVICE = UUID_SERVICE_W1981;
                UUID_WRITE = UUID_WRITE_W1981;
                UUID_NOTIFICATION = UUID_NOTIFICATION_W1981;
                break;
            case 2:
                UUID_SERVICE = UUID_SERVICE_CQCT;
                UUID_WRITE = UUID_WRITE_CQCT;
                UUID_NOTIFICATION = UUID_NOTIFICATION_CQCT;
                break;
            case 1:
                UUID_SERVICE = UUID_SERVICE_W1982L;
                UUID_WRITE = UUID_WRITE_W1982L;
                UUID_NOTIFICATION = UUID_NOTIFICATION_W1982L;
                break;
            default:
                return -1;
        }
        
        // device_model changes only after a known model has selected its UUIDs.
        device_model = model;
        return 0;
    }
    
    public int getDeviceModel(){
        Log.d("BLEReader","getDeviceModel");
        Log.d("BLEReader","   ret model=" + device_model);
        return device_model;
    }
    
    /**
    * Get the guessed Device Model of the current device.
    * @return the guessed model
    * @see #getDeviceModel()
    */

    public int guessDeviceModel(){
        Log.d("BLEReader","guessDeviceModel");
        Log.d("BLEReader","   ret model_guessed=" + device_model_guessed);
        return device_model_guessed;
    }

    public int setOTARoutineTimeout(int timeout_seconds){
        Log.d("BLEReader","setOTARoutineTimeout");
        Log.d("BLEReader","   timeout_seconds=" + timeout_seconds);
        // A timeout of zero or below returns -1 and keeps the previous timeout.
        if(timeout_seconds<=0)
            return -1;
        
        OTA_ROUTINE_TIMEOUT_SECONDS = timeout_seconds;
        return 0;
    }

    /**
    * Get the Peripheral Device Bluetooth Connection status.
    * @return false if not connected
    * @see #isBLEnabled()
    */

    public boolean isServiceConnected(){
        Log.d("BLEReader","isServiceConnected(): " + isServiceConnected);
        return isServiceConnected;
    }
    
    /**
    * Check is the bluetooth is opened.
    * @return true if opened, and false for not opened.
    */

    public boolean isBLEnabled(){
        return isBLEnabled(null);
    }
    
    /**
     * Error codes written to error[0]: -6 means setApplication was not called, -14 means no BLE
     * feature, -15 means the adapter is missing or off, and -7 means an exception. On success
     * error[0] is left untouched, and a null or empty array is never written.
     */
    public boolean isBLEnabled(int[] error){
        try{
            if(app==null){
                Log.e("BLEReader","please call setApplication() to set the app instance!!!");
                Log.e("BLEReader","isBLEnabled(): false");
                if(error!=null && error.length>0) error[0] = -6;
                return false;
            }

            // Use this check to determine whether BLE is supported on the device.  Then you can
            // selectively disable BLE-related features.
            if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Log.e("BLEReader", "BLE NOT Supported.");
                Log.e("BLEReader","isBLEnabled(): false");
                if(error!=null && error.length>0) error[0] = -14;
                return false;
            }
            // Initializes a Bluetooth adapter through BluetoothManager.
            final BluetoothManager bluetoothManager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
            // This refreshes bluetoothAdapter, which startLeScan, stopLeScan and
            // getDeviceByAddress use without setting it themselves.
            bluetoothAdapter = bluetoothManager.getAdapter();
            
            // Checks if Bluetooth is available and enabled.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                Log.d("BLEReader","isBLEnabled(): true");
                return true;
            }
            Log.e("BLEReader", "BLE not opened");
            Log.e("BLEReader","isBLEnabled(): false");
            if(error!=null && error.length>0) error[0] = -15;
            return false;
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("BLEReader","isBLEnabled(): false (exception)");
            if(error!=null && error.length>0) error[0] = -7;
            return false;
        }
    }// END isBLEnabled

    /**
     * These values mark "not yet read": -999 for the card type, -1 for the firmware version, null
     * for the strings and false for both flags.
     */
    private void ClearCacheValue(){
        Log.d("BLEReader","!!! ClearCacheValue !!!");
        g_CardType = -999;
        g_FirmwareVersion = -1;
        g_FirmwareVersionString = null;
        g_USN = null;
        g_macaddress = null;
        g_HaveSetProvotolVersion = false;
        g_HaveCallback_SetBLEParameter = false;
    }
    
    /**
    * After set_callback() called, then call this method to start bluetooth scanning procedure.
    * @return false if there is any error, and the scan procedure is not started correctly, True for started successful.
    */

    public boolean startLeScan() {
        // Both result lists are emptied before a new scan, so results from an earlier scan never
        // mix in. This relies on bluetoothAdapter having been set by isBLEnabled.
        device_lists.clear();
        device_lists_filtered.clear();

        boolean ret = false;
        ret = bluetoothAdapter.startLeScan(mLeScancallback);
        Log.d("BLEReader","startLeScan(): " + ret);
        setScanning(true);
        return ret;
    }// END startLeScan
    
    /**
    * Call this method stops the bluetooth scanning procedure.
    * @see #startLeScan()
    */

    public void stopLeScan() {
        Log.d("BLEReader","stopLeScan");
        bluetoothAdapter.stopLeScan(mLeScancallback);
        setScanning(false);
    }
    
    /**
    * Check if peripheral device is in the scanning mode currently.
    * @return false if not in the scanning mode.
    */

    public boolean inScanning() {
        return mScanning;
    }
    
    private void setScanning(boolean scanning){
        mScanning = scanning;
    }
    
    /**
    * Return the list of all devices that were found out in the bluetooth scanning procedure.
    * @return List of WDBluetoothDevice
    * @see #startLeScan()
    * @see #getCurDevice()
    * @see #getDeviceModel()
    * @see #guessDeviceModel()
    */

    public List<WDBluetoothDevice> getDeviceLists(){
        return device_lists;
    }
    
    public WDBluetoothDevice getCurDevice(){
        return mDevice;
    }
    
    public String getCurDeviceName(){
        Log.d("BLEReader","getCurDeviceName(), ret=" + mDeviceBleName);
        return mDeviceBleName;
    }

    public int getCurDeviceRssi(){
        Log.d("BLEReader","getCurDeviceRssi(), ret=" + mDeviceRssi);
        return mDeviceRssi;
    }

    /**
     * readRemoteRssi is asynchronous; mDeviceRssi is not updated here, and true means only that
     * the request was issued.
     */
    public boolean updateDeviceRssi(){
        boolean ret = false;
        if(mBluetoothGatt!=null){
            ret = mBluetoothGatt.readRemoteRssi();
            Log.d("BLEReader","updateDeviceRssi(), ret=" + ret);
        }
        else
            Log.e("BLEReader","updateDeviceRssi() failed, mBluetoothGatt is null");
        return ret;
    }

    /**
     * When the adapter returns a device, it is wrapped with rssi 0 and no scan record, and it is
     * also stored in mDevice. The scan list is searched only when the adapter is null or returns
     * nothing.
     */
    private WDBluetoothDevice getDeviceByAddress(String address){
        try{
            if(bluetoothAdapter!=null && address!=null){
                Log.d("BLEReader","getDeviceByAddress().getRemoteDevice()");
                BluetoothDevice dd = bluetoothAdapter.getRemoteDevice(address);
                if(dd!=null){
                    mDevice = new WDBluetoothDevice(dd,0,null);
                    return mDevice;
                }
            }

            Log.d("BLEReader","getDeviceByAddress().search_from_device_lists()");
            for( int i=0; i<device_lists.size() ;i++ ){
                if(device_lists.get(i).device.getAddress().equalsIgnoreCase(address)==true){
                    return device_lists.get(i);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An out-of-range position throws inside get, which is caught here, and null is returned.
     */
    private WDBluetoothDevice getDeviceByPositron(int position){
        try{
            return device_lists.get(position);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -10 for a position outside device_lists and -90 on an exception. Unlike the address
     * overload, this does not check isBLEnabled first.
     */
    public int connectGatt(int positron){
        Log.d("BLEReader","connectGatt(+" + positron + ") by positron");
        try{
            mDevice = getDeviceByPositron(positron);
            if(mDevice==null){
                Log.d("BLEReader","   connectGatt failed,can't find device in list");
                return -10;
            }
            
            mDeviceBleName = mDevice.device.getName();
            mDeviceRssi = mDevice.rssi;
            
            // autoConnect is false, so Android makes one direct connection attempt. 0 means only
            // that the request was made; the connection state is reported to mGattCallback.
            mBluetoothGatt = mDevice.device.connectGatt(mContext, false, mGattCallback);
            Log.d("BLEReader","    connectGatt successful, waiting result from callback");
            return 0;
        }
        catch(Exception e){
            e.printStackTrace();
            Log.d("BLEReader","   connectGatt failed(e)");
            return -90;
        }
    }

    /**
     * Return codes: -15 means BLE is off, -1 means the address is empty, -16 means the MAC address
     * is malformed, -10 means no device was found, -90 means an exception, and 0 means the
     * connection was requested.
     */
    public int connectGatt(String address){
        Log.d("BLEReader","connectGatt(" + address + ") by address");
        try{
            if(isBLEnabled()==false){
                Log.e("BLEReader","   connectGatt failed, BLE not enabled");
                return -15;
            }

            if( address==null || address.length()==0 ){
                Log.e("BLEReader","   connectGatt failed, address is null or length is 0");
                return -1;
            }
            
            if(bluetoothAdapter!=null){
                // BluetoothAdapter.checkBluetoothAddress accepts only upper-case hex, so the
                // address is upper-cased before checking and before lookup.
                if(BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())==false){
                    Log.e("BLEReader","   connectGatt failed, invalid MAC address");
                    return -16;
                }
            }
            
            mDevice = getDeviceByAddress(address.toUpperCase());
            if(mDevice==null){
                Log.e("BLEReader","   connectGatt failed, can't find device in list, or getRemoteDevice failed");
                return -10;
            }
            
            mDeviceBleName = mDevice.device.getName();
            mDeviceRssi = mDevice.rssi;
            
            mBluetoothGatt = mDevice.device.connectGatt(mContext, false, mGattCallback);
            Log.d("BLEReader","   connectGatt successful, waiting result from callback");
            return 0;
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("BLEReader","   connectGatt failed(e)");
            return -90;
        }
    }
    
    
    
    
    /**
     * The GATT is disconnected and then closed. A closed BluetoothGatt cannot be reused, so the
     * reference is dropped and the next connection creates a new one. Returns -11 when there is no
     * GATT, the same code sendData uses.
     */
    public int disconnectGatt(){
        if(mBluetoothGatt!=null){
            Log.d("BLEReader","disconnectGatt(): disconnect and close");
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            return 0;
        }
        Log.w("BLEReader","disconnectGatt(): mBluetoothGatt is null");
        return -11;
    }
    
    private void reConnect(){
        Log.d("BLEReader","reConnect(), not implemented");
    }
    
    /**
     * Returns "" when there is no current device or it has no scan record. This includes devices
     * found through getRemoteDevice, which carry a null record.
     */
    private String getBroadcastInfo(){
        if(mDevice==null){
            Log.e("BLEReader","getFirmwareVersion():device null");
            return "";
        }
        if(mDevice.scanRecord==null){
            Log.e("BLEReader","getFirmwareVersion():scanRecord null");
            return "";
        }
        
        Log.d("BLEReader","getFirmwareVersion(): scanRecord=" + PosUtils.bcdToString(mDevice.scanRecord));
        BLEScanRecordUtil bsru_instance = BLEScanRecordUtil.getInstance();
        BLEScanRecordUtil bsru = bsru_instance.parseFromBytes(mDevice.scanRecord);
        Log.d("BLEReader","---parse---\n" + bsru.toString());
        Log.d("BLEReader","   mAdvertiseFlags=" + bsru.getAdvertiseFlags());
        Log.d("BLEReader","   mServiceUuids=" + bsru.getServiceUuids().toString());
        Log.d("BLEReader","   mManufacturerSpecificData=" + bsru.toString(bsru_instance.getManufacturerSpecificData()));
        Log.d("BLEReader","   mServiceData=" + bsru.toString(bsru.getServiceData()));
        Log.d("BLEReader","   mTxPowerLevel=" + bsru.getTxPowerLevel());
        Log.d("BLEReader","   mDeviceName=" + bsru.getDeviceName());
        
        return bsru.toString();
    }
    
    private byte[] getNAD_SW(byte[] data, int datalen){
        if(data==null)
            return null;
        // At least 3 header bytes plus 2 status bytes are needed before the length field is
        // trusted.
        if(datalen<5)
            return null;
        // The frame is a 3-byte header whose big length field sits at offset 1, followed by that
        // many bytes, the last two being the status word. For example, a length field of 4 gives
        // resp_len 7 and SW = bytes 5..6. Bytes past resp_len are ignored.
        int resp_len = ByteUtil.getShort(data, 1) + 3; // length at offset 1 plus the 3 header bytes
        if(resp_len>datalen)
            return null;
        
        byte[] SW = new byte[2];
        System.arraycopy(data, resp_len-2, SW, 0, 2);
        return SW;
    }
    
    private byte[] getNAD_Data(byte[] data, int datalen){
        if(data==null)
            return null;
        // A frame of 5 bytes or fewer holds only header and status word, so there is no data to
        // return.
        if(datalen<=5)
            return null;
        int resp_len = ByteUtil.getShort(data, 1) + 3; // length at offset 1 plus the 3 header bytes
        if(resp_len>datalen)
            return null;

        // The payload lies between the 3 header bytes and the 2 status bytes, so it is resp_len-5
        // long. For example, a length field of 6 gives resp_len 9 and copies bytes 3..6 (4 bytes).
        byte[] datas = new byte[resp_len-2-3];
        System.arraycopy(data, 3, datas, 0, datas.length);
        return datas;
    }
    
    private byte[] getICC_SW(byte[] data, int datalen){
        if(data==null)
            return null;
        if(datalen<2)
            return null;
        
        byte[] SW = new byte[2];
        // The status word is taken from the end of the first datalen bytes, not from the end of
        // the array. For example, with datalen 10 it is bytes 8..9.
        System.arraycopy(data, datalen-2, SW, 0, 2);
        return SW;
    }
    
    private byte[] getICC_Data(byte[] data, int datalen){
        if(data==null)
            return null;
        if(datalen<=2)
            return null;
        
        // Everything before the 2 trailing status bytes is data. For example, with datalen 10 that
        // is 8 bytes.
        byte[] datas = new byte[datalen-2];
        System.arraycopy(data, 0, datas, 0, datas.length);
        return datas;
    }

    private void OTA_receiveData(){
        if(characteristic_ota_update!=null)
            mBluetoothGatt.readCharacteristic(characteristic_ota_update);
        else
            Log.w("SYD_OTA","GattCallback characteristic_ota_update is null");
    }

    private synchronized int OTA_sendUartData(final byte[] apdu){
        // A write_type of -1 is not applied, so the characteristic keeps whatever write type it
        // already has.
        return sendData(apdu,apdu.length,OTA_UART_SERVICE_UUID,OTA_UART_CHARACTERISTIC_READ_UUID, -1, "SYD_OTA","ota_uart_");
    }
    
    private int ota_send_counter;
    
    private synchronized int OTA_sendData(byte[] apdu){
        // Write type 2 is Android's WRITE_TYPE_DEFAULT (write with response), while plain sendData
        // uses 1, WRITE_TYPE_NO_RESPONSE.
        return OTA_sendData(apdu,2);
    }
    
    private AtomicInteger ota_established_seconds;
    private synchronized int OTA_sendData(byte[] apdu ,int write_type){
        ota_send_counter++;
        // Every 100th OTA write resets both this counter and ota_established_seconds to 0.
        if( (ota_send_counter%100)==0 ){
            ota_send_counter = 0;
            ota_established_seconds.set(0);
        }
        return sendData(apdu,apdu.length,OTA_UPDATE_SERVICE_UUID,OTA_UPDATE_CHARACTERISTIC_UUID, write_type, "SYD_OTA","ota_update_");
    }

    public synchronized int sendData(final byte[] apdu){
        return sendData(apdu,apdu.length);
    }

    public synchronized int sendData(final byte[] apdu, int apdu_len){
        return sendData(apdu,apdu_len,UUID_SERVICE,UUID_WRITE, 1, "BLEReader","");
    }

    private synchronized int sendData(final byte[] apdu, int apdu_len, UUID service_uuid, UUID characteristic_uuid, int write_type, final String LOGTAG, final String msgHeader){
        if(apdu==null){
            Log.e(LOGTAG,msgHeader + "sendData_async(): null");
            return -1;
        }
        // The length must be between 1 and apdu.length. Only the first apdu_len bytes are sent.
        if( apdu_len<=0 || apdu_len>apdu.length ){ // apdu_len couldn't equal to 0
            Log.e(LOGTAG,msgHeader + "sendData_async(): invalid parameter, data.length=" + apdu.length + " ,data_len=" + apdu_len);
            return -1;
        }
        
        byte[] apdu_send = new byte[apdu_len];
        System.arraycopy(apdu, 0, apdu_send, 0, apdu_len);
        
        Log.v(LOGTAG,"      " + msgHeader + "sendData_async(): \n      __t__ " + PosUtils.bcdToString(apdu_send));
        
        // The checks run in this order, so a missing GATT returns -11 before a disconnected
        // service returns -20.
        if(mBluetoothGatt==null){
            Log.e(LOGTAG,"      ret=-2 (mBluetoothGatt is null)");
            return -11;
        }

        if(isServiceConnected==false){
            Log.e(LOGTAG,"      ret=-2 (isServiceConnected == false)");
            return -20;
        }
        
        try {
            // Returns -12 when the connected peripheral has no such service, and -13 when the
            // service lacks the characteristic.
            BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(service_uuid);
            if (bluetoothGattService == null) {
                Log.e(LOGTAG,"   gattService is null");
                Log.e(LOGTAG,"      ret=-12");
                return -12;
            }

            BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(characteristic_uuid);
            if (characteristic == null) {
                Log.e(LOGTAG,"   characteristic is null");
                Log.e(LOGTAG,"      ret=-13");
                return -13;
            }

            // Notification is enabled on the written characteristic on every send, not once per
            // connection.
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            characteristic.setValue(apdu_send);
            // Only positive write types are applied; zero or negative keeps the characteristic's
            // current type.
            if(write_type>0)
                characteristic.setWriteType(write_type);
            // writeCharacteristic is asynchronous, so 0 means only that the write was issued. The
            // outcome arrives through mGattCallback.
            mBluetoothGatt.writeCharacteristic(characteristic);
            Log.d(LOGTAG,"      ret=0");
            return 0; // return OK for start sending
        
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOGTAG,"   ret=-21(e)");
            return -21;
        }
    }
    
    
    private int OTA_ROUTINE_TIMEOUT_SECONDS;

    private String getGattStatusMessage(int status){
        String msg;
        switch(status){
            case BluetoothGatt.GATT_SUCCESS:
                msg = "GATT_SUCCESS: A GATT operation completed successfully";
                break;
            // These status codes are written as literals with the constant names beside them. Any
            // other value gives "Unknow(status)".
            case 0x0002/*BluetoothGatt.GATT_READ_NOT_PERMITTED*/:
                msg = "GATT_READ_NOT_PERMITTED: GATT read operation is not permitted";
                break;
            case 0x0003/*BluetoothGatt.GATT_WRITE_NOT_PERMITTED*/:
                msg = "GATT_WRITE_NOT_PERMITTED: GATT write operation is not permitted";
                break;
            case 0x0005/*BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION*/:
                msg = "GATT_INSUFFICIENT_AUTHENTICATION: Insufficient authentication for a given operation";
                break;
            case 0x0006/*BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED*/:
                msg = "GATT_REQUEST_NOT_SUPPORTED: The given request is not supported";
                break;
            case 0x000D/*BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH*/:
                msg = "GATT_INVALID_ATTRIBUTE_LENGTH: A write operation exceeds the maximum length of the attribute";
                break;
            case 0x000F/*BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION*/:
                msg = "GATT_INSUFFICIENT_ENCRYPTION: Insufficient encryption for a given operation";
                break;
            case 0x0007/*BluetoothGatt.GATT_INVALID_OFFSET*/:
                msg = "GATT_INVALID_OFFSET: A read or write operation was requested with an invalid offset";
                break;
            case 0x008F/*BluetoothGatt.GATT_CONNECTION_CONGESTED*/:
                msg = "GATT_CONNECTION_CONGESTED: A remote device connection is congested";
                break;
            case 0x0101/*BluetoothGatt.GATT_FAILURE*/:
                msg = "GATT_FAILURE: A GATT operation failed, errors other than the above";
                break;
            default:
                msg = "Unknow(" + status + ")";
                break;
            }
        return msg;
    } // END getGattStatusMessage

} // END BLEReader
