package com.ixreno.pos.sdk.blereader;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import com.ixreno.pos.sdk.utils.PosUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * BLE Reader works on the Smartphone side
 * 
 * Functions:
 * 1. Scan and connect to the reader
 * 2. Transmit and receive data
 * 3. Decide the event of data arriving
 * 
 */
@SuppressWarnings("unused")
public class BLEReader {
	private final String TAG = "BLEReader";
	private final String OTA_TAG="SYD_OTA";

	//device model, selects how response slices are framed
	private int device_model=1;
	private int device_model_guessed=0;  /** auto detect */

	//auto reconnect when connection break
	private boolean config_auto_connect = true;

	//filter BLE device
	private boolean config_filter_unknown_BLE_Reader = true;
	private String BLE_READER_PREFIX[] = {"W1982"};

	private final int MAX_BLE_SLICE_LEN = 20;
	/** receive timeout value, in ms	 */
	private final int DEFAULT_RECV_TIMEOUT_MS = 4000;
	private final int DEFAULT_RECV_TIMEOUT_MS_1981 = 8000;
	private final int DEFAULT_RECV_TIMEOUT_MS__MC_READ_AT88SC102 = 2000;
	private final int DEFAULT_RECV_TIMEOUT_MS__MC_WRITE = 5000;
	private final int DEFAULT_RECV_TIMEOUT_MS__MC_WRITE_AT88SC102 = 5000;
	/** timeout value to write BLE(each slice), in ms	 */
	private final int DEFAULT_WRITE_TIMEOUT_MS__EACH_SLICE = 100;

	//BLE UUID
	private final UUID UUID_SERVICE_W1981 = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
	private final UUID UUID_WRITE_W1981 = UUID.fromString("A54BC439-ABFD-32C2-B575-925416129600");//used to write
	private final UUID UUID_NOTIFICATION_W1981 = UUID.fromString("A54BC439-ABFD-32C2-B575-925416129601");//used to receive response
	private final UUID UUID_SERVICE_CQCT = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");//nordic uart
	private final UUID UUID_WRITE_CQCT = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");//used to write
	private final UUID UUID_NOTIFICATION_CQCT = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");//used to receive response
	private final UUID UUID_SERVICE_W1982L = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
	private final UUID UUID_WRITE_W1982L = UUID.fromString("0000C439-0000-1000-8000-00805F9B34FB");//used to read & write
	private final UUID UUID_NOTIFICATION_W1982L = UUID.fromString("0000c439-0000-1000-8000-00805f9b34fb");//used to receive response
	
	//UUIDs in use, default W1982L
	private UUID UUID_SERVICE = UUID_SERVICE_W1982L;
	private UUID UUID_WRITE = UUID_WRITE_W1982L;
	private UUID UUID_NOTIFICATION = UUID_NOTIFICATION_W1982L;

	/** without NAD */
	private final byte NAD_NULL = (byte) 0xFF;
	private final byte NAD = (byte) 0x12;
	private final byte NAD_BACK = (byte) 0x21;
	private final byte NAD_20 = (byte) 0x20;
	private final byte NAD_BACK_20 = (byte) 0x02;
	/** protocol version */
	private final byte PROTOCOL_VERSION=(byte) 0x02;

	private final byte[] CMD_GET_SYSTEM_INFO = { 0x42, 0x41, 0x54, 0x54, 0x45, 0x52, 0x59};//CPU & MC: read BATTERY
	private final byte[] CMD_SET_PROTOCOL_VERSION = { 0x56, 0x45, 0x52, 0x53, 0x49, 0x4F, 0x4E, PROTOCOL_VERSION};//set protocol version
	private final byte[] CMD_SET_BLE_PARAMETER = { 0x50, 0x41, 0x52, 0x41, 0x4D, 0x45, 0x54, 0x45, 0x52};//CPU: set BLE parameter

	private final byte[] CMD_RESET = { 0x00, 0x12, 0x00, 0x00, 0x00, 0x00 };/** reset reader */
	private final byte[] CMD_GET_DEBUGLOG = { 0x44, 0x45, 0x42, 0x55, 0x47};//CPU & MC: read DEBUG log

	private final byte[] CMD_GET_BATTERY_LEVEL_1981 = {
		0x20, 0x00, 0x04, (byte)0xEA, 0x0A, 0x01, 0x00,
		};
	private final byte[] CMD_GET_FIRMWARE_VERSION_1981 = {
		0x12, 0x00, 0x05, 0x00, 0x19, 0x00, 0x00, 0x00,
		};
	private final byte[] CMD_GET_USN_1981 = {
		0x12, 0x00, 0x05, (byte)0x80, 0x17, 0x40, 0x00, 0x20,
		};
	private final byte[] CMD_RESET_1981 = {
		0x00, 0x12, 0x00, 0x00, 0x00,
		};


	//CRC MODE
	private final int CRC_MODE_NONE=0;    /** no checksum */
	private final int CRC_MODE_XOR=1;     /** use XOR checksum */

	//config
	private final boolean config_enable_MC_WRITE_SLE4442__ZONE_TYPE_SZ=false;

	private BluetoothAdapter bluetoothAdapter = null;;

	private List<WDBluetoothDevice> device_lists = null;
	private List<WDBluetoothDevice> device_lists_filtered = null;

	private WDBluetoothDevice mDevice;
	private String mDeviceBleName = null;
	private BluetoothGatt mBluetoothGatt;
	private int mDeviceRssi; // The last rssi of device
	private boolean mScanning = false;
	private boolean isServiceConnected =false;

	private int g_CardType = -999;
	private int g_FirmwareVersion = -1;
	private String g_FirmwareVersionString = null;
	private String g_USN = null;
	private String g_macaddress=null;
	private boolean g_HaveSetProvotolVersion=false;
	private boolean g_HaveCallback_SetBLEParameter=false;
	private byte[] g_atr = new byte[128];
	private int g_atrlen = 0;

	private Context mContext=null;

	private static String ACTION_RSSI_READ = "com.bluetooth.ble.ACTION_RSSI_READ";

	private Application app = null;

	//event
	private final int EVENT_READABLE = 0x0001;
	private final int EVENT_WRITE_FINISHED = 0x0001;
	private Event eventgroup_readable = new Event("BLEReader_Readable");
	private Event eventgroup_writable = new Event("BLEReader_Writable");

	//protocol mode
	private final int PROTOCOL_MODE_LINKED = 0x01;
	private final int PROTOCOL_MODE_NAD_RAW = 0x02;
	private final int PROTOCOL_MODE_NAD_LINKED = 0x03;
	private final int PROTOCOL_MODE_RAW_DATA = 0x05;

	//protocol mode	
	private int g_protocol_mode = PROTOCOL_MODE_NAD_LINKED;

	//callback
	private IBLEReader_Callback callback = null;

	private final int MC_MAX_READ_BYTES = 256;
	private final int MC_MAX_WRITE_BYTES = 256;

	//apdu comamnd
	private final int CLA = 0;
	private final int INS = 1;
	private final int P1 = 2;
	private final int P2 = 3;
	private final int L1 = 4;
	private final int L2 = 5;
	private final int DATA = 6;


	//ota
	private final int OTA_BEFORE_SELECT_SPECIAL_OPERATION=0;
	private final int OTA_BEFORE_SEND_FC_COM_TO_UUID_0X0001=1;
	private final int OTA_DOING_SELECT_SPECIAL_OPERATION=0;
	private final int OTA_DOING_READ_CHARACTERISTIC_AFTER_WRITE=1;
	private final int OTA_VERSION_V1=0;    
	private final int OTA_VERSION_V2=1;    
	private final int OTA_VERSION_V3=2;      
	private final boolean g_OTA_24K=false;
	private final boolean g_OTA_Repeat=false;
	private final int g_OTA_Before= OTA_BEFORE_SELECT_SPECIAL_OPERATION;
	private int g_OTA_Doing= OTA_DOING_SELECT_SPECIAL_OPERATION;
	private final int g_OTA_Version= OTA_VERSION_V2;
	
	private final UUID OTA_UPDATE_SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");  
	private final UUID OTA_UPDATE_CHARACTERISTIC_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");     
	private final UUID OTA_UART_SERVICE_UUID = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");       
	private final UUID OTA_UART_CHARACTERISTIC_READ_UUID = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");   

	private int ota_send_counter = 0;

	public BLEReader() {
		OTA_UART_CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");
		OTA_CCCD_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

		GATT_Service_ota_update=null;
		characteristic_ota_update=null;
		characteristic_uart_notify=null;
		GATT_Service_uart=null;
		characteristic_uart_write=null;

		//timeout in seconds
		OTA_ROUTINE_TIMEOUT_SECONDS=15;
		TIME_COST_MS_ERASH_FLASH = 4000;

		mLeScancallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				//already in device list?
				for (int i = 0; i < device_lists.size(); i++) {
					if (device_lists.get(i).device.getAddress().equalsIgnoreCase(device.getAddress())) {
						device_lists.get(i).setRssi(rssi);
						device_lists.get(i).setScanRecord(scanRecord);
						return;
					}
				}

				//already in filtered set?
				if (config_filter_unknown_BLE_Reader) {
					for (int i = 0; i < device_lists_filtered.size(); i++) {
						if (device_lists_filtered.get(i).device.getAddress().equalsIgnoreCase(device.getAddress())) {
							device_lists_filtered.get(i).setRssi(rssi);
							device_lists_filtered.get(i).setScanRecord(scanRecord);
							return;
						}
					}
				}

				//add to filtered set? (unnamed devices and names without a known prefix)
				if (config_filter_unknown_BLE_Reader) {
					final String deviceName = device.getName();
					if (deviceName == null) {
						Log.d(TAG, "   >>> onLeScan(): filtered #"+device_lists_filtered.size()+": null  "+device.getAddress()+"  "+device.getBondState());
						device_lists_filtered.add(new WDBluetoothDevice(device, rssi, scanRecord));
						return;
					}
					if (BLE_READER_PREFIX != null) {
						boolean isReader = false;
						for (int j = 0; j < BLE_READER_PREFIX.length; j++) {
							if (deviceName.startsWith(BLE_READER_PREFIX[j])) {
								isReader = true;
								break;
							}
						}

						if (!isReader) {
							Log.d(TAG, "   >>> onLeScan(): filtered #"+device_lists_filtered.size()+": "+deviceName+"  "+device.getAddress()+"  "+device.getBondState());
							device_lists_filtered.add(new WDBluetoothDevice(device, rssi, scanRecord));
							return;
						}
					}
				}

				//add to devicelist
				Log.i(TAG, "   >> onLeScan(): add to devicelist #"+device_lists.size()+": "+device.getName()+"  "+device.getAddress()+"  "+device.getBondState());
				device_lists.add(new WDBluetoothDevice(device, rssi, scanRecord));

				//flush now, request application refresh ListView
				if (callback != null)
					callback.onLeScan(device_lists);
			}
		};

		// Implements callback methods for GATT events that the app cares about. For
		// example,connection change and services discovered.
		mGattCallback = new BluetoothGattCallback() {
			//statistics
			private int slice_counter = 0;

			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				super.onConnectionStateChange(gatt, status, newState);
				String intentAction;
				Log.d(TAG, "   >> onConnectionStateChange: status="+status+" ,newState="+newState);

				if (status != BluetoothGatt.GATT_SUCCESS) {
					isServiceConnected = false;
					ClearCacheValue();
					Log.w(TAG,"@@@ isServiceConnected --> false(1)");

					String message="Cannot connect device with error status: " + status;
					Log.w(TAG,"      err: "+getGattStatusMessage(status));

					Log.w(TAG,"      gatt.close()");

					//force release old gatt
					if (mBluetoothGatt!=null) {
						mBluetoothGatt.disconnect();
						mBluetoothGatt.close();
						mBluetoothGatt = null;
					}
					if (gatt != null)
						gatt.close();

					intentAction="com.bluetooth.ble.GATT_DISCONNECTED";
					broadcastUpdate(intentAction);

					if (callback != null)
						callback.onConnectGatt(2, message);

					if (status == 133 && mDevice != null) { //BluetoothGatt.GATT_ERROR
						Log.i(TAG,"      auto connect(133)");
						mBluetoothGatt = mDevice.device.connectGatt(mContext, false, BLEReader.this.mGattCallback);
					}
					else if (config_auto_connect && mDevice != null) {
						Log.i(TAG,"      auto connect(1)");
						mBluetoothGatt = mDevice.device.connectGatt(mContext, false, BLEReader.this.mGattCallback);
					}

					return;
				}

				if (newState == BluetoothProfile.STATE_CONNECTED) {
					intentAction ="com.bluetooth.ble.GATT_CONNECTED";
					// Attempts to discover services after successful connection.
					ClearCacheValue();
					if (mBluetoothGatt.discoverServices()) {
						Log.d(TAG,"      STATE_CONNECTED: remote service discovery has been started");
					} else {
						Log.e(TAG,"      STATE_CONNECTED: remote service discovery not started !!!");
					}
					broadcastUpdate(intentAction);
					if (callback != null)
						callback.onConnectGatt(0, mDeviceBleName);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					isServiceConnected = false;
					ClearCacheValue();
					Log.w(TAG,"@@@ isServiceConnected --> false(2)");
					intentAction = "com.bluetooth.ble.GATT_DISCONNECTED";
					Log.w(TAG,"      STATE_DISCONNECTED");
					Log.w(TAG,"      gatt.close()");
					//force release old gatt
					if (mBluetoothGatt!=null) {
						mBluetoothGatt.disconnect();
						mBluetoothGatt.close();
						mBluetoothGatt = null;
					}
					if (gatt != null)
						gatt.close();
					broadcastUpdate(intentAction);
					if (callback != null)
						callback.onConnectGatt(1, "");

					if (config_auto_connect && mDevice != null) {
						Log.i(TAG,"      auto connect(2)");
						mBluetoothGatt = mDevice.device.connectGatt(mContext, false, BLEReader.this.mGattCallback);
					}
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				Log.d(TAG,"   >> onServicesDiscovered(), status="+status);
				if (status == BluetoothGatt.GATT_SUCCESS) {
					//Enables or disables notification to a given characteristic. This function depends on descriptors. Watch for those.
					isServiceConnected = true;
					Log.i(TAG, "@@@ isServiceConnected --> true");
					if (mBluetoothGatt != null && isServiceConnected) {
						BluetoothGattService gattService = mBluetoothGatt.getService(UUID_SERVICE);
						if (gattService != null) {
							BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID_NOTIFICATION);
							if(gattCharacteristic!=null){
								if (mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true)) {
									for (BluetoothGattDescriptor dp : gattCharacteristic.getDescriptors()) {
										boolean mIsSuccess_desc = dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
										if (mIsSuccess_desc)
											mBluetoothGatt.writeDescriptor(dp);
									}
									Log.d(TAG,"      set characteristic successful");
								}
							} else {
								Log.e(TAG,"      no characteristic with the given UUID was found. UUID_NOTIFICATION="+UUID_NOTIFICATION);
							}
						}else {
							Log.e(TAG,"      the requested service is not offered by the remote device. UUID_SERVICE="+UUID_SERVICE);
						}

						//SYD_OTA
						GATT_Service_uart = mBluetoothGatt.getService(OTA_UART_SERVICE_UUID);
						if(GATT_Service_uart!=null){
							characteristic_uart_write = GATT_Service_uart.getCharacteristic(OTA_UART_CHARACTERISTIC_READ_UUID);
							if(characteristic_uart_write==null){
								Log.e(TAG,"GattCallback characteristic_uart_write is null");
							}

							characteristic_uart_notify = GATT_Service_uart.getCharacteristic(OTA_UART_CHARACTERISTIC_NOTIFY_UUID);
							if(characteristic_uart_notify!=null){
								BluetoothGattDescriptor dp = characteristic_uart_notify.getDescriptor(OTA_CCCD_DESCRIPTOR);
								if(dp!=null){
									dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
									mBluetoothGatt.writeDescriptor(dp); 
								}
								mBluetoothGatt.setCharacteristicNotification(characteristic_uart_notify, true);  
								Log.d(TAG,"      set ota_characteristic successful");
							} else {
								Log.e(TAG,"      no ota_characteristic with the given UUID was found. OTA_UART_CHARACTERISTIC_NOTIFY_UUID="+OTA_UART_CHARACTERISTIC_NOTIFY_UUID);
							}
						}else {
							Log.w(TAG,"      the requested ota_uart_service is not offered by the remote device. OTA_UART_SERVICE_UUID="+OTA_UART_SERVICE_UUID);
						}

						//SYD_OTA
						GATT_Service_ota_update = mBluetoothGatt.getService(OTA_UPDATE_SERVICE_UUID);
						if(GATT_Service_ota_update!=null){
							characteristic_ota_update= GATT_Service_ota_update.getCharacteristic(OTA_UPDATE_CHARACTERISTIC_UUID);
						}	

						//try to discover device model: check how many notification an device support
						device_model_guessed=0;
						BluetoothGattService gattService2 = mBluetoothGatt.getService(UUID_SERVICE_CQCT);
						if (gattService2 != null) {
							if (gattService2.getCharacteristic(UUID_NOTIFICATION_CQCT)!=null)
							device_model_guessed = 2;
						} else {
							//another type
							gattService2 = mBluetoothGatt.getService(UUID_SERVICE_W1982L);
							if (gattService2 != null) {
								BluetoothGattCharacteristic gattCharacteristic_W1981 = gattService2.getCharacteristic(UUID_NOTIFICATION_W1981);
								BluetoothGattCharacteristic gattCharacteristic_W1982L = gattService2.getCharacteristic(UUID_NOTIFICATION_W1982L);
								if (gattCharacteristic_W1981!=null && gattCharacteristic_W1982L!=null)
									device_model_guessed = 4;
								else if (gattCharacteristic_W1981!=null)
									device_model_guessed = 3;
								else if (gattCharacteristic_W1982L!=null)
									device_model_guessed = 1;
							}
						}

						if (callback!=null)
							callback.onServicesDiscovered(30,isServiceConnected);
					}
				} else {
					Log.e(TAG,"      err: "+getGattStatusMessage(status));
				}
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				Log.d(TAG,"   >> onCharacteristicRead(), status=" + status);
				super.onCharacteristicRead(gatt, characteristic, status);
				//SYD_OTA
				if (characteristic == characteristic_ota_update) {
					broadcastUpdate("com.bluetooth.ble.ACTION_DATA_READ", status, characteristic.getValue());
				}

				if (status == BluetoothGatt.GATT_SUCCESS) {
					Log.d(TAG,"      value(1): " + PosUtils.bcdToString(characteristic.getValue()));
				} else {
					Log.e(TAG,"      err(1): "+getGattStatusMessage(status));
				}
			}


			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				super.onCharacteristicWrite(gatt, characteristic, status);
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Log.d(TAG,"   >> onCharacteristicWrite(), status="+status);
					Log.d(TAG,"      value(2): " + PosUtils.bcdToString(characteristic.getValue()));
					if (characteristic.getUuid().compareTo(UUID_WRITE) == 0 ) {
						eventgroup_writable.Set_Events(EVENT_WRITE_FINISHED);
					}
					//SYD_OTA
					else if (characteristic.getUuid().compareTo(OTA_UPDATE_CHARACTERISTIC_UUID) == 0 ) {
						broadcastUpdate("com.bluetooth.ble.ACTION_DATA_WRITE", status);
					}
				} else {
					Log.e(TAG,"   >> onCharacteristicWrite(), status="+status);
					Log.e(TAG,"      err(2): "+getGattStatusMessage(status));
				}
			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
				super.onReadRemoteRssi(gatt, rssi, status);
				Log.d(TAG,"   >> onReadRemoteRssi: status="+status+", rssi="+rssi);
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Log.d(TAG,"      will update the rssi="+rssi);
					mDeviceRssi = rssi;
					if (callback!=null)
						callback.onReadRemoteRssi(rssi);
				} else {
					Log.e(TAG,"      won't update the rssi");
				}
				// broadcast the rssi
				broadcastUpdate(ACTION_RSSI_READ,rssi);
			};

			@Override
			public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
				Log.d(TAG,"   >> onCharacteristicChanged()");
				//SYD_OTA
				if (characteristic.getUuid().compareTo(UUID_NOTIFICATION) != 0
						&& characteristic.getUuid().compareTo(OTA_UPDATE_CHARACTERISTIC_UUID) == 0) {
					Log.v(OTA_TAG, "      __c__ "+PosUtils.bcdToString(characteristic.getValue()));
					broadcastUpdate("com.bluetooth.ble.ACTION_DATA_CHANGED", BluetoothGatt.GATT_SUCCESS, characteristic.getValue());
					return;
				}
    
				byte[] data = null;
				try {
					data = characteristic.getValue();
					Log.v(TAG,"      __c__ "+PosUtils.bcdToString(data));
				} catch (Exception e){
					e.printStackTrace();
					Log.v(TAG,"      __c__ error");
				}

				if (g_protocol_mode==PROTOCOL_MODE_NAD_RAW) {
					UartRecvBuffer_Append(data, 0);
					eventgroup_readable.Set_Events(EVENT_READABLE);

					if (callback!=null)
						callback.onCharacteristicChanged(20, data);

					return;
				}

				//the first slice carries the expected total length
				if (UartRecvBuffer_getReadableLen()==0) { //first slice
					slice_counter=0;
					if (data[0]==0x21) {
						if (device_model==3) {
							short total_len=ByteUtil.getShort(data, 1);
							UartRecvBuffer_setExpectedLen(total_len+1);
							Log.d(TAG,"      first slice(Memory), expected_len="+total_len);
							if (data.length>3)
								UartRecvBuffer_Append(data, 3);
						} else {
							short total_len=ByteUtil.getShort(data, 1);
							UartRecvBuffer_setExpectedLen(total_len);
							Log.d(TAG,"      first slice(Memory), expected_len="+total_len);
							if (data.length>3)
								UartRecvBuffer_Append(data, 3);
						}
					} else if (data[0]==0x02 && device_model==3) {
						short total_len=ByteUtil.getShort(data, 1);
						UartRecvBuffer_setExpectedLen(total_len+1);
						Log.d(TAG,"      first slice(Memory), expected_len="+total_len);
						if (data.length>3)
							UartRecvBuffer_Append(data, 3);
					} else {
						short total_len=ByteUtil.getShort(data, 0);
						UartRecvBuffer_setExpectedLen(total_len);
						Log.d(TAG,"      first slice(CPU), expected_len="+total_len);
						if (data.length>2)
							UartRecvBuffer_Append(data, 2);
					}
				} else { //not first slice
					slice_counter++;
					UartRecvBuffer_Append(data, 0);
				}

				//has full response APDU received?
				int expected_len = UartRecvBuffer_getExpectedLen();
				int readable_len = UartRecvBuffer_getReadableLen();
				Log.d(TAG,"      slice #"+slice_counter+" ("+readable_len+","+expected_len+")");
				if (readable_len >= expected_len) {
					Log.d(TAG,"      all data ready, set event readable");
					eventgroup_readable.Set_Events(EVENT_READABLE);
				}

				if (callback!=null)
					callback.onCharacteristicChanged(20, data);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				Log.d(TAG,"   >> onDescriptorWrite(), status="+status);
				super.onDescriptorWrite(gatt, descriptor, status);
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Log.d(TAG,"      value(3): " + PosUtils.bcdToString(descriptor.getValue()));
				} else {
					Log.e(TAG,"      err(3): "+getGattStatusMessage(status));
				}
			}

			@Override
			public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				Log.d(TAG,"   >> onDescriptorRead(), status="+status);
				super.onDescriptorRead(gatt, descriptor, status);
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Log.d(TAG, "      value(4): "+PosUtils.bcdToString(descriptor.getValue()));
				} else {
					Log.e(TAG,"      err(4): "+getGattStatusMessage(status));
				}
			}
		};

		// data buffer
		g_uart_recv_buffer = new byte[1024];
		g_uart_recv_buffer_readable_len = 0;
		g_uart_recv_buffer_expected_len = 0;
		g_data = null;
		g_sw = null;

		//some config
		DEFAULT_BLE_PARAM_CON_INTERVAL_MIN = 10;
		DEFAULT_BLE_PARAM_CON_INTERVAL_MAX = 20;

		//constance
		OPERATE_PIN_MODE_VERIFY = 0x01;
		OPERATE_PIN_MODE_UPDATE = 0x02;
		PIN_ALL = 0x02;

		// SYD_OTA
		actionType = 0;
		ACTIONTYPE_CMD_FW_WRITE_START = 1;
		ACTIONTYPE_CMD_FW_WRITE_END = 2;
		ACTIONTYPE_CMD_FW_ERASE = 3;
		ACTIONTYPE_CMD_FW_WRITE = 4;
		ACTIONTYPE_CMD_FW_UPGRADE = 5;
		ACTIONTYPE_CMD24K_FW_ERASE = 6;
		ACTIONTYPE_CMD24K_FW_WRITE = 7;
		ACTIONTYPE_CMD24K_FW_UPGRADE = 8;
		ACTIONTYPE_CMD_FW_FINISH = 9;
		ACTIONTYPE_CMD_FW24k_FINISH = 10;

		ota_start_time = 0L;
		oat_start_result =false;
		SendPacketID = 0;
		SendPacketAllNum = 0;
		SendSectionID = 0;
		CRC = 0;
		SECTION_CRC = 0;

		CMD_FW_WRITE_START = 0x14;
		CMD_FW_ERASE = 0x16;
		CMD_FW_WRITE = 0x17;
		CMD_FW_UPGRADE = 0x18;
		CMD_FW_UPGRADEV20 = 0x15;
		CMD24K_FW_ERASE = 0x20;
		CMD24K_FW_WRITE = 0x21;
		CMD24K_FW_UPGRADE = 0x22;
		ERR_COMMAND_SUCCESS = 0;
		ERR_COMMAND_FAILED = 1;
		EVT_COMMAND_COMPLETE = 0x0E;

		MAX_TRANS_COUNT = 15;
		MAX_TRANS_COUNT_V30 = 20;
		MAX_TRANS_SECTIONALL_COUNT = 1024*5;
		MAX_TRANS_SECTIONALL_PACKET_COUNT = 256;
		MAX_TRANS_SECTIONALL_SIZE = 0;

		mGattUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if ("com.bluetooth.ble.GATT_CONNECTED".equals(action)) {
					oat_start_result =false;
					OTA_Process_repeat();
				} else if ("com.bluetooth.ble.GATT_DISCONNECTED".equals(action)) { 
					if (oat_start_result) {
						callback_ota(12, "");
						oat_start_result =false;
					}
					OTA_Process_init();
					OTA_Process_repeat();
				} else if (ACTION_RSSI_READ.equals(action)) {
					intent.getStringExtra("value");
				} else if ("com.bluetooth.ble.ACTION_DATA_WRITE".equals(action)) {
					//SYD_OTA
					final int status = intent.getIntExtra("value", 0);
					final byte[] abyte = intent.getByteArrayExtra("data");
					if (g_OTA_Doing== OTA_DOING_SELECT_SPECIAL_OPERATION){
						Log.d(OTA_TAG, "Send PacketID:" + SendPacketID + "  AllNum:" + SendPacketAllNum);
						OTA_Process_doing(status,abyte);
					}else{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								OTA_receiveData();
							}
						}, 800L); 
					}
				} else if ("com.bluetooth.ble.ACTION_DATA_READ".equals(action)) {
					Log.d(OTA_TAG, "ACTION_DATA_READ");
					if (g_OTA_Doing== OTA_DOING_READ_CHARACTERISTIC_AFTER_WRITE){
						final int status = intent.getIntExtra("value", 0);
						final byte[] abyte = intent.getByteArrayExtra("data");
						Log.d(OTA_TAG, "Send and read PacketID:" + SendPacketID + "  AllNum:" + SendPacketAllNum);
						Log.d(OTA_TAG, "ACTION_DATA_READ Data--->data:" + Arrays.toString(abyte));
						Log.d(OTA_TAG, "ACTION_DATA_READ Data--->status:" + status);
						Log.d(OTA_TAG, "ACTION_DATA_READ Data--->actionType:" + actionType);
						OTA_Process_doing(status,abyte);
					}
				}
			}
		};

		all_flash_data=null;
		ota_handleTimer=null;
		ota_established_seconds=new AtomicInteger(0);

		Log.d(TAG, "Constructor()");
		device_lists = new ArrayList<>();
		device_lists_filtered = new ArrayList<>();
	}
}
