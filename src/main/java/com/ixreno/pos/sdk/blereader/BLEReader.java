/*
 * Runs a BLE card reader from Android as a singleton: scan results fill device_lists, connectGatt
 * opens the link, and the GATT callback enables notifications and sets isServiceConnected after
 * discovery. Every command passes through Raw_transmitApdu, which writes 20-byte slices and blocks
 * on events that the callback sets as writes complete and as notified replies are reassembled in a
 * shared buffer. device_model picks the UUIDs, the framing and which branches run, and the card,
 * PIN and security-level methods map status words to negative codes. setApplication and
 * isBLEnabled must run before scanning. Firmware update moves through broadcast intents, one step
 * per write or read completion.
 */
package com.ixreno.pos.sdk.blereader;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import com.ixreno.pos.sdk.utils.ConvertHelper;
import com.ixreno.pos.sdk.utils.PosUtils;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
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

    /**
     * getSDKVersion logs and returns its own copy of this literal instead of reading the field, so
     * the two strings have to be changed together.
     */
    public static final String BLE_SDK_VERSION = "1.0.2.20190618.1";

    /**
     * Declared volatile so that a thread passing the unlocked null check in getInstance sees a
     * fully constructed object, not a partly initialised one.
     */
    private static volatile BLEReader INSTANCE;

	private final String TAG = "BLEReader";

	/**
	 * Any value other than 2 or 3 takes the paths that have no model-specific branch.
	 */
	// 2: CQCT reader, 3: S500 reader
	/** 设备型号 */
	//device model, selects how response slices are framed
	private int device_model=1;
	/**
	 * onServicesDiscovered sets this to 0, 1, 2, 3 or 4 from the notify characteristics the
	 * peripheral exposes, and resets it to 0 at each discovery. Only guessDeviceModel reads it. It
	 * never changes device_model or the UUIDs in use, so a caller has to pass it to setDeviceModel
	 * to act on it.
	 */
	private int device_model_guessed=0;  /** auto detect */
	private final String OTA_TAG="SYD_OTA";

    /**
     * These are the values device_model is compared with. setDeviceModel accepts 1 to 4. Model 2
     * sends most card and OTA calls to stubs that return -101. Model 3 selects XOR-checked framing
     * and its own status-word handling. Model 1 is the only one that gets the protocol-version,
     * BLE-parameter, debug-log and system-info commands.
     */
    public static final int DEVICE_MODEL_UNKNOWN = 0;
    public static final int DEVICE_MODEL_W1982L = 1;
    public static final int DEVICE_MODEL_CQCT = 2;
    public static final int DEVICE_MODEL_W1981 = 3;
    public static final int DEVICE_MODEL_W1981L = 4;

	//auto reconnect when connection break
	private boolean config_auto_connect = true;
	//filter BLE device
	private boolean config_filter_unknown_BLE_Reader = true;
	/**
	 * A scanned device must start with one of these name prefixes to reach device_lists while
	 * filtering is on. setBLENameFilterOnScan replaces the array. With the prefix W1982, a device
	 * named W1982-01 is listed, while one named POS-1 is only recorded in device_lists_filtered.
	 */
	private String BLE_READER_PREFIX[] = {"W1982"};


    // Bluetooth device
    private BluetoothGatt mBluetoothGatt;
    /**
     * Target of the automatic reconnects in onConnectionStateChange. Either connectGatt overload
     * sets it, and disconnectGatt leaves it in place.
     */
    private WDBluetoothDevice mDevice;
	private int mDeviceRssi; // The last rssi of device

	/**
	 * Raw_transmitApdu slices writes into a literal 20-byte block of the same size. A slice
	 * therefore carries at most 20 bytes, including the 2- or 3-byte header of the first slice.
	 */
	private final int MAX_BLE_SLICE_LEN = 20;
	/** receive timeout value, in ms	 */
    // receive timeouts
	private final int DEFAULT_RECV_TIMEOUT_MS = 4000;
	/**
	 * Raw_transmitApdu waits 4000 ms by default for a complete reply. ICC_transmitApdu on model 3
	 * passes 8000 ms, memory-card reads pass 4000 or 2000 ms and writes pass 5000 ms, all as
	 * literals.
	 */
	private final int DEFAULT_RECV_TIMEOUT_MS_1981 = 8000;
	private final int DEFAULT_RECV_TIMEOUT_MS__MC_WRITE_AT88SC102 = 5000;
	private final int DEFAULT_RECV_TIMEOUT_MS__MC_READ_AT88SC102 = 2000;
	private final int DEFAULT_RECV_TIMEOUT_MS__MC_WRITE = 5000;
	/** timeout value to write BLE(each slice), in ms	 */
	private final int DEFAULT_WRITE_TIMEOUT_MS__EACH_SLICE = 100;
	//BLE UUID
	private final UUID UUID_SERVICE_W1981 = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
	/**
	 * Models 3 and 4 share their service UUID with model 1 and differ only in the write and notify
	 * characteristics. That difference is how onServicesDiscovered tells them apart.
	 */
	private final UUID UUID_WRITE_W1981 = UUID.fromString("A54BC439-ABFD-32C2-B575-925416129600");//used to write
	private final UUID UUID_NOTIFICATION_W1981 = UUID.fromString("A54BC439-ABFD-32C2-B575-925416129601");//used to receive response
	private final UUID UUID_SERVICE_CQCT = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");//nordic uart
	private final UUID UUID_WRITE_CQCT = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");//used to write
	private final UUID UUID_NOTIFICATION_CQCT = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");//used to receive response
	private final UUID UUID_SERVICE_W1982L = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
	private final UUID UUID_WRITE_W1982L = UUID.fromString("0000C439-0000-1000-8000-00805F9B34FB");//used to read & write
	/**
	 * UUID.fromString parses hex digits regardless of case, so this equals UUID_WRITE_W1982L.
	 * Model 1 therefore writes commands to, and receives notifications from, one characteristic.
	 */
	private final UUID UUID_NOTIFICATION_W1982L = UUID.fromString("0000c439-0000-1000-8000-00805f9b34fb");//used to receive response

	//UUIDs in use, default W1982L
	private UUID UUID_SERVICE = UUID_SERVICE_W1982L;
	/**
	 * setDeviceModel replaces these current UUIDs. onServicesDiscovered subscribes to
	 * UUID_NOTIFICATION as it stands at discovery time, while sendData reads UUID_SERVICE and
	 * UUID_WRITE at each write. The model should therefore be set before connectGatt. Changing it
	 * on a live link switches where writes go but not the notify subscription.
	 */
	private UUID UUID_WRITE = UUID_WRITE_W1982L;
	private UUID UUID_NOTIFICATION = UUID_NOTIFICATION_W1982L;
	/** without NAD */
    // NAD
	private final byte NAD_NULL = (byte) 0xFF;
	/**
	 * Callers of Raw_transmitApdu also pass 0x12 as the literal byte1, which becomes the first
	 * byte of the 3-byte header in protocol modes 2 and 3.
	 */
	private final byte NAD = (byte) 0x12;
	/**
	 * onCharacteristicChanged and ICC_Reset compare the first reply byte with the literal 0x21 to
	 * recognise a reply that carries a 3-byte header.
	 */
	private final byte NAD_BACK = (byte) 0x21;
	private final byte NAD_20 = (byte) 0x20;
	/**
	 * A first reply byte of 0x02 is treated as a framed header only when device_model is 3.
	 */
	private final byte NAD_BACK_20 = (byte) 0x02;
	/** protocol version */
    // protocol version
	private final byte PROTOCOL_VERSION=(byte) 0x02;

    /**
     * Positive results of ICC_Reset and ICC_GetCardType. ICC_Reset returns them as literals,
     * chosen from the reset-data patterns it compares against.
     */
    public static final int CARD_TYPE_SLE4442 = 1;
    public static final int CARD_TYPE_AT24C02 = 2;
    public static final int CARD_TYPE_AT88SC1608 = 3;
    public static final int CARD_TYPE_AT88SC102 = 4;
    public static final int CARD_TYPE_CPU = 5;
    public static final int CARD_TYPE_AT24C16 = 6;
    public static final int CARD_TYPE_AT88SC153 = 7;

    /**
     * Negative ICC_Reset results for a missing card, an ejected card and a memory-card instruction
     * failure. Their values coincide with ERR_FUNCTION_UNSUPPORTED, ERR_INSTRUCTION_UNSUPPORTED
     * and ERR_CRC_FAILED, so a caller has to know which operation produced the number.
     */
    public static final int CARD_TYPE_UNKNOWN = -100;
    public static final int CARD_TYPE_ERR_CARD_NOT_FOUND = -101;
    public static final int CARD_TYPE_ERR_CARD_EJECTED = -102;
    public static final int CARD_TYPE_ERR_MEMORY_CARD_INSTRUCT_EXCEPTION = -103;
    /**
     * Sentinel kept in g_CardType until a reset produces a result. ClearCacheValue restores it on
     * each connect, disconnect or failure, which makes ICC_GetCardType reset the card again.
     */
    private static final int CARD_TYPE_NOT_DETECTED = -999;

    // card characteristic bytes
    private static final String CHARACTER_AT24C02 = "240C010A";
    /**
     * ICC_Reset compares the hex text of the reset data with these same literals, written out
     * again in its body, to pick a memory-card type.
     */
    private static final String CHARACTER_AT24C16 = "240C160A";
    private static final String CHARACTER_AT88SC102 = "F0F0";
    private static final String CHARACTER_AT88SC153 = "2CAA88A1";
    private static final String CHARACTER_AT88SC1608 = "2CAA55A0";
    private static final String CHARACTER_SLE4442 = "A2131091";

    // error codes
    public static final int ERR_APPLICATION_INSTANCE_NOT_SET = -6;
    /**
     * Methods return these codes as bare literals, so changing a constant here does not change
     * what any method returns.
     */
    public static final int ERR_BLE_FEATURE_NOT_SUPPORTED = -14;
    public static final int ERR_BLE_INVALID_MAC_ADDRESS = -16;
    public static final int ERR_BLE_NOT_ENABLED = -15;
    public static final int ERR_BLUETOOTHGATT_CHARACTERISTIC_NULL = -13;
    public static final int ERR_BLUETOOTHGATT_NULL = -11;
    public static final int ERR_BLUETOOTHGATT_SERVICE_NULL = -12;
    public static final int ERR_BUFFER_TOO_SMALL = -42;
    public static final int ERR_CONNECT_GATT_EXCEPTION = -90;
    public static final int ERR_CRC_FAILED = -103;
    public static final int ERR_DEVICE_NULL = -10;
    public static final int ERR_FUNCTION_UNSUPPORTED = -101;
    public static final int ERR_INSTRUCTION_UNSUPPORTED = -102;
    public static final int ERR_INVALID_CAPDU_NULL = -2;
    public static final int ERR_INVALID_PARAMETER = -1;
    public static final int ERR_MC_OPERATE_PIN_COMM_TIMEOUT = -78;
    public static final int ERR_MC_OPERATE_PIN_FAILED_VERIFICATION_WITH_RETRY_LEFT = -77;
    public static final int ERR_MC_OPERATE_PIN_INVALID_ADDRESS = -76;
    public static final int ERR_MC_OPERATE_PIN_INVALID_PIN_LENGTH = -72;
    public static final int ERR_MC_OPERATE_PIN_SW_NOT_9000 = -74;
    public static final int ERR_MC_OPERATE_PIN_SW_NULL = -71;
    public static final int ERR_MC_OPERATE_PIN_UNSATISFACTORY_SECURITY = -73;
    public static final int ERR_MC_OPERATE_PIN_WRITE_EEPROM = -79;
    public static final int ERR_MC_OPERATE_PIN_WRONG_USER_PIN = -75;
    public static final int ERR_MC_PAC_READ = -80;
    public static final int ERR_MC_PAC_READ_UNKNOWN_VALUE = -81;
    public static final int ERR_MC_READ_DATA_NULL = -58;
    public static final int ERR_MC_READ_EXCEED_CARD_PREDEFINED_SPACE = -53;
    public static final int ERR_MC_READ_EXCEED_MAX_LENGTH = -51;
    public static final int ERR_MC_READ_EXCEPTION = -50;
    public static final int ERR_MC_READ_INVALID_ADDRESS = -54;
    public static final int ERR_MC_READ_INVALID_P1P2 = -56;
    public static final int ERR_MC_READ_SW_NOT_9000 = -57;
    public static final int ERR_MC_READ_SW_NULL = -52;
    public static final int ERR_MC_READ_UNSATISFACTORY_SECURITY = -55;
    public static final int ERR_MC_WRITE_BIT_WRITE_PROTECTION = -68;
    public static final int ERR_MC_WRITE_COMM_TIMEOUT = -65;
    public static final int ERR_MC_WRITE_EXCEED_CARD_PREDEFINED_SPACE = -66;
    public static final int ERR_MC_WRITE_EXCEED_MAX_LENGTH = -61;
    public static final int ERR_MC_WRITE_EXCEED_RANGE = -62;
    public static final int ERR_MC_WRITE_EXCEPTION = -60;
    public static final int ERR_MC_WRITE_INVALID_P1P2 = -70;
    public static final int ERR_MC_WRITE_SW_NOT_9000 = -64;
    public static final int ERR_MC_WRITE_SW_NULL = -63;
    public static final int ERR_MC_WRITE_UNMATCH_OF_THE_DATA_AND_PROTECTED_DATA = -69;
    public static final int ERR_MC_WRITE_UNSATISFACTORY_SECURITY = -67;
    public static final int ERR_RAPDU_NULL = -3;
    public static final int ERR_RECV_TIMEOUT = -40;
    public static final int ERR_RECV_UNKNOWN_EVENT = -41;
    public static final int ERR_RESPONSE_DATA_NOT_START_WITH_NAD_BACK = -45;
    public static final int ERR_SENDATA_ASYNC_EXCEPTION = -21;
    public static final int ERR_SENDATA_ASYNC_SERVICE_NOT_CONNECTED = -20;
    public static final int ERR_SW_NOT_9000 = -5;
    public static final int ERR_SW_NULL = -4;
    public static final int ERR_UNKNOWN_EXCEPTION = -7;
    public static final int ERR_WRITE_TIMEOUT = -43;
    public static final int ERR_WRITE_UNKNOWN_EVENT = -44;

    // command list
	private final byte[] CMD_GET_SYSTEM_INFO = { 0x42, 0x41, 0x54, 0x54, 0x45, 0x52, 0x59};//CPU & MC: read BATTERY
	/**
	 * The last byte is PROTOCOL_VERSION. setProtocolVersion sends this command for model 1 until
	 * it succeeds once on a connection, and ClearCacheValue clears the flag that skips it.
	 */
	private final byte[] CMD_SET_PROTOCOL_VERSION = { 0x56, 0x45, 0x52, 0x53, 0x49, 0x4F, 0x4E, PROTOCOL_VERSION};//set protocol version
	/**
	 * This is only the command header. setBLEParameter copies it and appends five parameter bytes.
	 */
	private final byte[] CMD_SET_BLE_PARAMETER = { 0x50, 0x41, 0x52, 0x41, 0x4D, 0x45, 0x54, 0x45, 0x52};//CPU: set BLE parameter
	/**
	 * Reset command for models other than 2 and 3; ICC_Reset sends it in protocol mode 2.
	 */
	private final byte[] CMD_RESET = { 0x00, 0x12, 0x00, 0x00, 0x00, 0x00 };/** reset reader */
	private final byte[] CMD_GET_DEBUGLOG = { 0x44, 0x45, 0x42, 0x55, 0x47};//CPU & MC: read DEBUG log

    /** 获取电量 Get battery level */
	private final byte[] CMD_GET_BATTERY_LEVEL_1981 = {
		0x20, 0x00, 0x04, (byte)0xEA, 0x0A, 0x01, 0x00,
		};
    /** 获取固件信息 Obtain firmware information */
	private final byte[] CMD_GET_FIRMWARE_VERSION_1981 = {
		0x12, 0x00, 0x05, 0x00, 0x19, 0x00, 0x00, 0x00,
		};
	/**
	 * W1981_getUSN sends this in protocol mode 5 with an XOR byte appended.
	 */
	private final byte[] CMD_GET_USN_1981 = {
		0x12, 0x00, 0x05, (byte)0x80, 0x17, 0x40, 0x00, 0x20,
		};
	/**
	 * Model-3 reset, sent by ICC_Reset in protocol mode 3. Raw_transmitApdu adds the 3-byte header
	 * and a trailing XOR byte that also covers that header.
	 */
	private final byte[] CMD_RESET_1981 = {
		0x00, 0x12, 0x00, 0x00, 0x00,
		};
	//CRC MODE
	private final int CRC_MODE_NONE=0;    /** no checksum */
	private final int CRC_MODE_XOR=1;     /** use XOR checksum */

	//config
	private final boolean config_enable_MC_WRITE_SLE4442__ZONE_TYPE_SZ=false;
    // bluetooth lists
	private List<WDBluetoothDevice> device_lists = null;
	/**
	 * Devices rejected by the name filter stay here, so later advertisements only refresh their
	 * RSSI and scan record instead of being tested again. startLeScan empties both lists.
	 */
	private List<WDBluetoothDevice> device_lists_filtered = null;

    // bluetooth adapter
	private BluetoothAdapter bluetoothAdapter = null;;

	/**
	 * Only startLeScan and stopLeScan set this, and neither looks at what the adapter call
	 * returned. inScanning therefore mirrors the last request.
	 */
	private boolean mScanning = false;

	/**
	 * Becomes true only in a successful onServicesDiscovered, and false on any failure or
	 * disconnect. sendData refuses to write (-20) while it is false, so no command can run between
	 * connecting and discovery.
	 */
	private boolean isServiceConnected =false;

    /** 当前卡类型 */
    // cardtype for ICC_RESET
	private int g_CardType = -999;

    /** 固件版本 */
	private int g_FirmwareVersion = -1;

	/**
	 * Cached query results that the getters return when bFromCache is true. ClearCacheValue resets
	 * them on each connection state change.
	 */
	private String g_FirmwareVersionString = null;

    /** 用户标识号  */
	private String g_USN = null;
    /** MAC地址 MacAddress */
	private String g_macaddress=null;
	/**
	 * Guard the protocol-version command and the onChangeBLEParameter callback in
	 * onFirstConnected. Each is retried on every command until it succeeds once per connection.
	 */
	private boolean g_HaveSetProvotolVersion=false;
	private boolean g_HaveCallback_SetBLEParameter=false;
    // will be updated by ICC_RESET
	private byte[] g_atr = new byte[128];
    // will be updated by ICC_RESET
	private int g_atrlen = 0;

	/**
	 * mContext comes from setApplication. isBLEnabled, connectGatt, the broadcasts and OTA
	 * registration all use it, so setApplication must run first.
	 */
	private Context mContext=null;
	private Application app = null;

	//event
	private final int EVENT_READABLE = 0x0001;
	/**
	 * Both event groups use bit 0x0001 but are separate objects. The GATT callback sets
	 * eventgroup_writable after each write to UUID_WRITE and eventgroup_readable when a reply is
	 * complete. Raw_transmitApdu clears each one and then waits on it.
	 */
	private Event eventgroup_readable = new Event("BLEReader_Readable");
	private final int EVENT_WRITE_FINISHED = 0x0001;
	private Event eventgroup_writable = new Event("BLEReader_Writable");

	//protocol mode
	private final int PROTOCOL_MODE_LINKED = 0x01;
	/**
	 * Raw_transmitApdu accepts modes 1, 2, 3 and 5 and stores the value in g_protocol_mode before
	 * writing. In mode 2, onCharacteristicChanged keeps each notification raw, header included,
	 * and wakes the waiting thread on the first notification.
	 */
	private final int PROTOCOL_MODE_NAD_RAW = 0x02;

	private final int PROTOCOL_MODE_NAD_LINKED = 0x03;

	private final int PROTOCOL_MODE_RAW_DATA = 0x05;

	//protocol mode	
	private int g_protocol_mode = PROTOCOL_MODE_NAD_LINKED;

	//callback
	private IBLEReader_Callback callback = null;

	/**
	 * MC_Read_Raw and MC_Write_Raw enforce this 256-byte limit with their own literal, returning
	 * -51 or -61 beyond it.
	 */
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
	/**
	 * With 0, the next write completion (ACTION_DATA_WRITE) advances the OTA state. With 1, that
	 * completion schedules a read of the OTA characteristic 800 ms later, and the read result
	 * (ACTION_DATA_READ) advances the state instead. OTA_Process_init resets it to 0.
	 */
	private int g_OTA_Doing= OTA_DOING_SELECT_SPECIAL_OPERATION;


	private final int g_OTA_Version= OTA_VERSION_V2;
	/**
	 * Service and characteristic used for firmware packets. onCharacteristicWrite and
	 * onCharacteristicRead rebroadcast completions on this characteristic for the OTA receiver.
	 */
	private final UUID OTA_UPDATE_SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");  
	private final UUID OTA_UPDATE_CHARACTERISTIC_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");     
	private final UUID OTA_UART_SERVICE_UUID = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");       
	private final UUID OTA_UART_CHARACTERISTIC_READ_UUID = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");   
    /**
     * Both are assigned in the constructor. The second is the descriptor that onServicesDiscovered
     * and onDescriptorWrite set to ENABLE_NOTIFICATION_VALUE.
     */
    private final UUID OTA_UART_CHARACTERISTIC_NOTIFY_UUID;
    private final UUID OTA_CCCD_DESCRIPTOR;

    /**
     * Looked up in onServicesDiscovered and left null when the peripheral lacks the service.
     * OTA_receiveData checks characteristic_ota_update for null before reading it.
     */
    private BluetoothGattService GATT_Service_ota_update;

    private BluetoothGattCharacteristic characteristic_ota_update;

    private BluetoothGattCharacteristic characteristic_uart_notify;

    private BluetoothGattService GATT_Service_uart;

    private BluetoothGattCharacteristic characteristic_uart_write;

	/**
	 * Counts OTA writes. Every 100th write resets ota_established_seconds, so the routine timeout
	 * measures time since recent progress rather than time since OTA_Start.
	 */
	private int ota_send_counter = 0;

    private OTATimerTask ota_taskTimer;

    /**
     * Limit checked by OTATimerTask: 15 seconds unless setOTARoutineTimeout sets another positive
     * value.
     */
    private int OTA_ROUTINE_TIMEOUT_SECONDS;

    private final int TIME_COST_MS_ERASH_FLASH;

    // Counts elapsed OTA seconds and reports a timeout once the limit is reached
    private class OTATimerTask extends TimerTask {
        @Override
        public void run() {
            // The lock is the task object, not BLEReader, and the counter is atomic. The timer
            // starts after 4 s and ticks every 1 s. With the default limit of 15 and no resets,
            // the 15th tick, about 18 s after OTA_StartTimer, reports status 13. That status stops
            // the timer and unregisters the receiver.
            synchronized (this) {
                ota_established_seconds.incrementAndGet();

                Log.d("SYD_OTA", "OTA Timer Triggered, ota_established_seconds=" + String.valueOf(ota_established_seconds));

                if (ota_established_seconds.get() >= OTA_ROUTINE_TIMEOUT_SECONDS) {
                    Log.e("SYD_OTA", "OTA Routine timeout !!!");
                    callback_ota(13, "");
                }
            }
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScancallback;

    /**
     * Action strings for in-process notifications. broadcastUpdate sends them and
     * mGattUpdateReceiver consumes them, but the receiver is registered only while an OTA runs, so
     * outside an OTA nothing here listens to the connection broadcasts.
     */
    private static String ACTION_RSSI_READ = "com.bluetooth.ble.ACTION_RSSI_READ";
    private final static String GATT_CONNECTED = "com.bluetooth.ble.GATT_CONNECTED";
    private final static String GATT_DISCONNECTED = "com.bluetooth.ble.GATT_DISCONNECTED";
    private final static String GATT_SERVICES_DISCOVERED = "com.bluetooth.ble.GATT_SERVICES_DISCOVERED";
    private final static String ACTION_DATA_READ = "com.bluetooth.ble.ACTION_DATA_READ";
    private final static String ACTION_DATA_WRITE = "com.bluetooth.ble.ACTION_DATA_WRITE";
    private final static String ACTION_DATA_CHANGED = "com.bluetooth.ble.ACTION_DATA_CHANGED";

	/**
	 * Taken from the device at connect time; getUSN returns it on models other than 3.
	 */
	private String mDeviceBleName = null;
    private BluetoothGattCallback mGattCallback;
    private final BroadcastReceiver mGattUpdateReceiver;

    /**
     * Receive buffer shared between onCharacteristicChanged, which appends, and Raw_transmitApdu,
     * which resets it before a command and copies it out afterwards. expected_len comes from the
     * header of the first notification.
     */
    private byte[] g_uart_recv_buffer;
    private int g_uart_recv_buffer_readable_len;
    private int g_uart_recv_buffer_expected_len;
    /**
     * Analysis_RawResponse_1981 splits the last parsed reply into these two fields, and the
     * model-3 helpers and ICC_Reset read them right after that call.
     */
    private byte[] g_data;
    private byte[] g_sw;
    private final int DEFAULT_BLE_PARAM_CON_INTERVAL_MIN;
    private final int DEFAULT_BLE_PARAM_CON_INTERVAL_MAX;
    /**
     * Operate-type values. MC_OperatePIN_Common receives 1 (verify) or 2 (update) as literals.
     */
    private final int OPERATE_PIN_MODE_VERIFY;
    private final int OPERATE_PIN_MODE_UPDATE;

    /**
     * Current OTA step. OTA_Process_doing dispatches on it when the next completion arrives, using
     * the numbers given to the ACTIONTYPE_ fields in the constructor.
     */
    private int actionType;
    private final int PIN_ALL;
    public static final int PIN_WRITE = 0x0000;
    public static final int PIN_READ = 0x0001;
    public static final int BLE_PARAMETER_SET1 = 0x0001;
    public static final int BLE_PARAMETER_SET2 = 0x0002;
    private final byte ACTIONTYPE_CMD_FW_WRITE_START;
    private final byte ACTIONTYPE_CMD_FW_WRITE_END;
    private final byte ACTIONTYPE_CMD_FW_ERASE;
    private final byte ACTIONTYPE_CMD_FW_WRITE;
    private final byte ACTIONTYPE_CMD_FW_UPGRADE;

    private final byte ACTIONTYPE_CMD24K_FW_ERASE;
    private final byte ACTIONTYPE_CMD24K_FW_WRITE;
    private final byte ACTIONTYPE_CMD24K_FW_UPGRADE;

    private final byte ACTIONTYPE_CMD_FW_FINISH; //升级结束
    private final byte ACTIONTYPE_CMD_FW24k_FINISH; //24K升级结束

    /**
     * OTA_Start sets ota_start_time for the elapsed-time reports. oat_start_result becomes true
     * only after a successful finish reply, and the receiver reads it when the link drops.
     */
    private long ota_start_time;
    private boolean oat_start_result;

    /**
     * Packet position within the image, total packet count, section position and checksums.
     * OTA_Process_init resets all of them and the write routines advance them.
     */
    private int SendPacketID, SendPacketAllNum;
    private int SendSectionID;
    private int CRC, SECTION_CRC;
    private final byte CMD_FW_WRITE_START;
    private final byte CMD_FW_ERASE;
    private final byte CMD_FW_WRITE;
    private final byte CMD_FW_UPGRADE;
    private final byte CMD_FW_UPGRADEV20;
    private final byte CMD24K_FW_ERASE;
    private final byte CMD24K_FW_WRITE;
    private final byte CMD24K_FW_UPGRADE;

    private final byte ERR_COMMAND_SUCCESS;
    private final byte ERR_COMMAND_FAILED;
    private final byte EVT_COMMAND_COMPLETE;

    private final int MAX_TRANS_COUNT_V30;
    private final int MAX_TRANS_COUNT;

    private final int MAX_TRANS_SECTIONALL_COUNT;
    private final int MAX_TRANS_SECTIONALL_PACKET_COUNT;
    /**
     * Size in bytes of the current section, recomputed by OTA_Write_Flash_Continue_V30.
     */
    private int MAX_TRANS_SECTIONALL_SIZE;


    /**
     * Firmware image passed to OTA_Start; the packet writers slice it by SendPacketID.
     */
    private byte[] all_flash_data; // flash数据
    /**
     * Non-null once OTA_StartTimer has created a timer and until OTA_StopTimer clears it.
     * OTA_StartTimer refuses to create a second one.
     */
    private Timer ota_handleTimer;
	// OTA
    private AtomicInteger ota_established_seconds;


	/**
	 * Builds the scan callback, the GATT callback and the OTA receiver as inner objects that read
	 * and write this instance's fields. It then sets constants and allocates a 1024-byte receive
	 * buffer and empty device lists. getInstance calls it to create the shared instance.
	 */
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

		// Each advertisement has one of three outcomes: an entry already in either list is
		// refreshed; a device the name filter rejects goes into device_lists_filtered; or a new
		// reader is appended to device_lists and the whole list is passed to the application. Only
		// the last outcome calls callback.onLeScan.
		mLeScancallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				//already in device list?
				for (int i = 0; i < device_lists.size(); i++) {
					// Addresses are compared without regard to case. A device already listed only
					// gets its latest RSSI and scan record.
					if (device_lists.get(i).device.getAddress().equalsIgnoreCase(device.getAddress())) {
						device_lists.get(i).setRssi(rssi);
						device_lists.get(i).setScanRecord(scanRecord);
						return;
					}
				}

				//already in filtered set?
				if (config_filter_unknown_BLE_Reader) {
					// Checked only while filtering is on. A rejected device is not reconsidered
					// during the same scan, even if a later advertisement carries a name.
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
					// With filtering on, an unnamed device is always rejected, whatever the
					// prefixes are.
					if (deviceName == null) {
						Log.d(TAG, "   >>> onLeScan(): filtered #"+device_lists_filtered.size()+": null  "+device.getAddress()+"  "+device.getBondState());
						device_lists_filtered.add(new WDBluetoothDevice(device, rssi, scanRecord));
						return;
					}
					// With a null prefix array, every named device passes.
					if (BLE_READER_PREFIX != null) {
						boolean isReader = false;
						for (int j = 0; j < BLE_READER_PREFIX.length; j++) {
							if (deviceName.startsWith(BLE_READER_PREFIX[j])) {
								isReader = true;
								break;
							}
						}

						// A name that matches no prefix, such as POS-1 against W1982, goes to the
						// filtered list.
						if (!isReader) {
							Log.d(TAG, "   >>> onLeScan(): filtered #"+device_lists_filtered.size()+": "+deviceName+"  "+device.getAddress()+"  "+device.getBondState());
							device_lists_filtered.add(new WDBluetoothDevice(device, rssi, scanRecord));
							return;
						}
					}
				}

				//add to devicelist
				Log.i(TAG, "   >> onLeScan(): add to devicelist #"+device_lists.size()+": "+device.getName()+"  "+device.getAddress()+"  "+device.getBondState());
				// Filtering off or a matching name both end here. Each new entry causes one
				// onLeScan call, which receives the live list.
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

			// Three paths: a non-success status tears everything down and may reconnect;
			// STATE_CONNECTED starts service discovery; STATE_DISCONNECTED tears down and
			// reconnects when auto reconnect is on. Each path clears the cached reader values.
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				super.onConnectionStateChange(gatt, status, newState);
				String intentAction;
				Log.d(TAG, "   >> onConnectionStateChange: status="+status+" ,newState="+newState);

				// Any failing status counts as a lost link, whatever newState says. Both the
				// stored gatt and the one passed in are closed, GATT_DISCONNECTED is broadcast,
				// and the application gets onConnectGatt(2, message).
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

					// Status 133 reconnects even when config_auto_connect is false; any other
					// failure reconnects only when it is true. The new BluetoothGatt replaces
					// mBluetoothGatt, and commands keep failing with -20 until its services are
					// discovered.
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

				// discoverServices runs on mBluetoothGatt, the object connectGatt stored. The
				// application hears onConnectGatt(0, name) before discovery completes, so it must
				// wait for onServicesDiscovered before sending.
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
					// Same teardown as the failure path, but reported as onConnectGatt(1, ""). A
					// reconnect follows only if auto reconnect is on.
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
						// Android runs one GATT request at a time. When a data descriptor write is
						// already pending, the OTA notify descriptor write is therefore deferred,
						// and onDescriptorWrite sends it after the data write completes.
						boolean descriptorPending = false;
						BluetoothGattService gattService = mBluetoothGatt.getService(UUID_SERVICE);
						if (gattService != null) {
							BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID_NOTIFICATION);
							if(gattCharacteristic!=null){
								// setCharacteristicNotification only registers locally.
								// Notifications start once a descriptor has been written with
								// ENABLE_NOTIFICATION_VALUE, which this loop requests for every
								// descriptor of the characteristic.
								if (mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true)) {
									for (BluetoothGattDescriptor dp : gattCharacteristic.getDescriptors()) {
										boolean mIsSuccess_desc = dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
										if (mIsSuccess_desc && mBluetoothGatt.writeDescriptor(dp))
											descriptorPending = true;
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
						// The OTA UART lookups are independent of the data service. If the service
						// is missing, that is only logged and the OTA fields stay null.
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
									if (!descriptorPending)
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
						// characteristic_ota_update keeps its previous value when the update
						// service is missing.
						if(GATT_Service_ota_update!=null){
							characteristic_ota_update= GATT_Service_ota_update.getCharacteristic(OTA_UPDATE_CHARACTERISTIC_UUID);
						}	

						//try to discover device model: check how many notification an device support
						device_model_guessed=0;
						// Guesses the model from the discovered services. The model-2 service with
						// its notify characteristic gives 2. Otherwise, on the shared service,
						// both notify characteristics give 4, only the model-3 one gives 3, only
						// the model-1 one gives 1, and none gives 0. The model-2 service without
						// its characteristic also leaves 0, because the else branch is skipped.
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

						// Reports discovery to the application with code 30 and true.
						// isServiceConnected is already true at this point, so commands can be
						// sent from here on.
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
					// Only reads of the OTA update characteristic are rebroadcast, with the status
					// under "value" and the bytes under "data", for the OTA receiver.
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
					// Only a completed write to UUID_WRITE wakes Raw_transmitApdu. A failed write
					// sets no event, so the sender's 100 ms wait ends with -43.
					if (characteristic.getUuid().compareTo(UUID_WRITE) == 0 ) {
						eventgroup_writable.Set_Events(EVENT_WRITE_FINISHED);
					}
					//SYD_OTA
					else if (characteristic.getUuid().compareTo(OTA_UPDATE_CHARACTERISTIC_UUID) == 0 ) {
						// Completions on the OTA update characteristic become ACTION_DATA_WRITE
						// broadcasts, which drive the next OTA step.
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
				// Only a successful read updates mDeviceRssi and calls the application. The
				// broadcast below goes out either way, carrying the reported rssi.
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
					// Notifications from the OTA update characteristic go to the broadcast path
					// and never touch the command receive buffer.
					Log.v(OTA_TAG, "      __c__ "+PosUtils.bcdToString(characteristic.getValue()));
					broadcastUpdate("com.bluetooth.ble.ACTION_DATA_CHANGED", BluetoothGatt.GATT_SUCCESS, characteristic.getValue());
					return;
				}
    
				// getValue is wrapped so that a failure leaves data null instead of throwing out
				// of the Bluetooth callback.
				byte[] data = null;
				try {
					data = characteristic.getValue();
					Log.v(TAG,"      __c__ "+PosUtils.bcdToString(data));
				} catch (Exception e){
					e.printStackTrace();
					Log.v(TAG,"      __c__ error");
				}

				// In mode 2, the whole notification, header included, is appended and the waiting
				// thread is woken at once. That thread may therefore copy the buffer after the
				// first notification.
				if (g_protocol_mode==PROTOCOL_MODE_NAD_RAW) {
					UartRecvBuffer_Append(data, 0);
					eventgroup_readable.Set_Events(EVENT_READABLE);

					if (callback!=null)
						callback.onCharacteristicChanged(20, data);

					return;
				}

				//the first slice carries the expected total length
				if (UartRecvBuffer_getReadableLen()==0) { //first slice
					// A slice counts as the first one whenever the buffer is empty, which is true
					// after the UartRecvBuffer_Reset that Raw_transmitApdu does before each
					// command. The header gives the number of bytes to expect and is not stored.
					slice_counter=0;
					// 0x21 marks a 3-byte header with the length field at offset 1. On model 3,
					// one is added for the trailing XOR byte: a length of 7 makes expected_len 8,
					// and Raw_transmitApdu later drops that byte when packtype is 1.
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
						// Model 3 also uses 0x02 as a header byte, with the same length rule as
						// 0x21.
						short total_len=ByteUtil.getShort(data, 1);
						UartRecvBuffer_setExpectedLen(total_len+1);
						Log.d(TAG,"      first slice(Memory), expected_len="+total_len);
						if (data.length>3)
							UartRecvBuffer_Append(data, 3);
					} else {
						// Any other first byte means a 2-byte length header with no lead byte. A
						// 20-byte first slice whose length reads 18 completes its reply on its
						// own.
						short total_len=ByteUtil.getShort(data, 0);
						UartRecvBuffer_setExpectedLen(total_len);
						Log.d(TAG,"      first slice(CPU), expected_len="+total_len);
						if (data.length>2)
							UartRecvBuffer_Append(data, 2);
					}
				} else { //not first slice
					// Later slices are appended whole; slice_counter only feeds the log line.
					slice_counter++;
					UartRecvBuffer_Append(data, 0);
				}

				//has full response APDU received?
				int expected_len = UartRecvBuffer_getExpectedLen();
				int readable_len = UartRecvBuffer_getReadableLen();
				Log.d(TAG,"      slice #"+slice_counter+" ("+readable_len+","+expected_len+")");
				// Both counts cover payload only. For a 40-byte payload behind a 0x21 header on a
				// model other than 3, 20-byte slices deliver 17, 20 and 3 payload bytes, and the
				// event is set on the third.
				if (readable_len >= expected_len) {
					Log.d(TAG,"      all data ready, set event readable");
					eventgroup_readable.Set_Events(EVENT_READABLE);
				}

				// The application sees every raw slice, complete or not, with code 20.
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
				// the OTA notify descriptor is written once the data notify descriptor completes
				if (descriptor.getCharacteristic().getUuid().equals(UUID_NOTIFICATION)
						&& GATT_Service_uart != null && characteristic_uart_notify != null) {
					// Completes the deferred OTA subscription from onServicesDiscovered. Each
					// completion on UUID_NOTIFICATION triggers one write of the OTA descriptor.
					// The OTA descriptor's own completion belongs to another characteristic, so it
					// triggers no further write.
					BluetoothGattDescriptor ota_dp = characteristic_uart_notify.getDescriptor(OTA_CCCD_DESCRIPTOR);
					if (ota_dp != null) {
						ota_dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(ota_dp);
					}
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
		// Reset before each command. UartRecvBuffer_Append drops anything past the 1024-byte end,
		// so a longer reply never reaches its expected length and the command ends with -40.
		g_uart_recv_buffer_readable_len = 0;
		g_uart_recv_buffer_expected_len = 0;
		g_data = null;
		g_sw = null;

		//some config
		DEFAULT_BLE_PARAM_CON_INTERVAL_MIN = 10;
		// Same values that setBLEParameter(int) passes as literal defaults.
		DEFAULT_BLE_PARAM_CON_INTERVAL_MAX = 20;

		//constance
		OPERATE_PIN_MODE_VERIFY = 0x01;
		OPERATE_PIN_MODE_UPDATE = 0x02;
		PIN_ALL = 0x02;

		// SYD_OTA
		actionType = 0;
		// OTA_Process_doing and the step writers use these same numbers, 1 to 10, as literals for
		// actionType.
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

		// The packet builders put 0x17 (OTA_Write_Flash) and 0x14 (OTA_Write_Flash_section_start)
		// first, the same values as CMD_FW_WRITE and CMD_FW_WRITE_START.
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
		// EVT_COMMAND_COMPLETE has the value 14, which OTA_Process_doing expects as the first byte
		// of the finish reply.
		EVT_COMMAND_COMPLETE = 0x0E;

		MAX_TRANS_COUNT = 15;
		MAX_TRANS_COUNT_V30 = 20;
		MAX_TRANS_SECTIONALL_COUNT = 1024*5;
		// A section is 256 packets of 20 bytes, 5120 bytes, which OTA_Write_Flash_Continue_V30
		// computes from literals.
		MAX_TRANS_SECTIONALL_PACKET_COUNT = 256;
		MAX_TRANS_SECTIONALL_SIZE = 0;

		// OTA_Start registers this receiver and callback_ota unregisters it on any ending status,
		// so it only reacts during an update. Connection changes reset or report, while write and
		// read completions advance the OTA state machine.
		mGattUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// A new connection clears the finish flag.
				if ("com.bluetooth.ble.GATT_CONNECTED".equals(action)) {
					oat_start_result =false;
					OTA_Process_repeat();
				} else if ("com.bluetooth.ble.GATT_DISCONNECTED".equals(action)) { 
					// A link drop after a successful finish reply is reported as status 12; all
					// OTA counters are then reset.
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
					// With g_OTA_Doing at 0, the write status itself is the result. With 1, the
					// result is in the characteristic value, so the value is read back 800 ms
					// later and handled under ACTION_DATA_READ.
					if (g_OTA_Doing== OTA_DOING_SELECT_SPECIAL_OPERATION){
						Log.d(OTA_TAG, "Send PacketID:" + SendPacketID + "  AllNum:" + SendPacketAllNum);
						OTA_Process_doing(status,abyte);
					}else{
						// new Handler() binds to the looper of the thread running onReceive. For a
						// receiver registered without a handler that is the main thread, so the
						// delayed read runs there.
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
					// Read results are acted on only while g_OTA_Doing is 1. A read that completes
					// after a step has gone back to write-driven mode is ignored.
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
		// The lists are created last, although mLeScancallback reads them; scanning only starts
		// later, through startLeScan.
		device_lists = new ArrayList<>();
		device_lists_filtered = new ArrayList<>();
	}

/*
 * Singleton BLE reader: device model selection, scan filtering, connection handling,
 * GATT data transfer and GATT status text.
 */

    public static BLEReader getInstance() {
        // we'll use Double-check locking pattern:
        if (INSTANCE == null) {
            // The second check runs under the class lock, so two threads that pass the first check
            // together still create only one instance.
            synchronized (BLEReader.class) { 
                if (INSTANCE == null) {
                    INSTANCE = new BLEReader();
                }
            } 
        } 
        return INSTANCE; 
    }

    
    /**
    * Register the specified listener to receive callback.
    * @param ble_mc IBLEReader_Callback for receiving call back.
    */

    public void set_callback(IBLEReader_Callback ble_mc){
        // This one callback receives scan results, connection and discovery events, raw slices,
        // RSSI and OTA progress. Setting null silences all of them.
        Log.d("BLEReader","set_callback()");
        callback = ble_mc;
    }

    public void setApplication(Application app){
        Log.d("BLEReader","setApplication()");
        this.app = app;
        // The application context is kept, so it is not tied to an Activity's lifetime. A null app
        // throws here.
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
        // An empty or null filter turns filtering off. The old prefixes stay in the array, but
        // onLeScan ignores them while filtering is off.
        if( filter==null || filter.length()==0 ){
            config_filter_unknown_BLE_Reader = false;
            return;
        }
        
        config_filter_unknown_BLE_Reader = true;
        // A new array is assigned, so a scan already running applies the new prefix to its next
        // advertisement.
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
        // Each prefix is copied into a fresh array. A null entry throws, because new String(null)
        // dereferences it.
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
        
        // Models 3 and 4 select the same UUIDs, but device_model keeps the number passed, and only
        // 3 triggers model-3 framing elsewhere. setDeviceModel(4) thus writes to the model-3
        // characteristic but frames commands like model 1. An unknown number returns -1 and
        // changes neither the UUIDs nor device_model.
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
        // Zero and negative values are rejected with -1. A new limit applies from the timer's next
        // tick, even during a running update.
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
        // Reflects discovery, not just the link: STATE_CONNECTED does not set it, only a
        // successful onServicesDiscovered does.
        Log.d("BLEReader","isServiceConnected(): " + isServiceConnected);
        return isServiceConnected;
    }
    
    /**
    * Check is the bluetooth is opened.
    * @return true if opened, and false for not opened.
    */

    public boolean isBLEnabled(){
        // Passes no error slot, so the cause of a false result only appears in the log.
        return isBLEnabled(null);
    }
    
    public boolean isBLEnabled(int[] error){
        try{
            // error[0] receives -6, -14, -15 or -7 and is not touched on success, so a caller
            // reusing the array should clear it first.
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
            // bluetoothAdapter is assigned here and nowhere else. startLeScan, stopLeScan and
            // address lookups use it, so this method must have succeeded before scanning.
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
     * Runs on every connect, disconnect or failure seen by onConnectionStateChange. It drops the
     * cached card type, firmware, USN and MAC values and the once-per-connection flags. g_atr and
     * g_atrlen stay as they were until the next reset.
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
        // Both lists are cleared in place, so a list previously obtained from getDeviceLists now
        // shows this scan's entries. bluetoothAdapter must already have been set by isBLEnabled.
        device_lists.clear();
        device_lists_filtered.clear();

        boolean ret = false;
        ret = bluetoothAdapter.startLeScan(mLeScancallback);
        Log.d("BLEReader","startLeScan(): " + ret);
        // The scanning flag is set whatever the adapter returned.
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
        // Returns the live list, which the scan callback appends to and startLeScan clears. Copy
        // it before iterating if a scan may still be running.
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
     * Starts an asynchronous read. True only means the request was issued; the value arrives
     * through onReadRemoteRssi and can then be read with getCurDeviceRssi.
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
     * When the adapter exists, getRemoteDevice builds the device from the address alone, and a
     * fresh wrapper with RSSI 0 and no scan record is stored in mDevice. The scanned list is
     * searched only when that step is skipped or returns null. An exception from either step
     * returns null.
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
     * An out-of-range position is caught and returns null, which connectGatt reports as -10.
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
     * Connects to the entry at this index of device_lists. Any previous link is disconnected and
     * closed first, and autoConnect false requests a direct connection. A return of 0 only means
     * the request started; success arrives as onConnectGatt(0, name) and then
     * onServicesDiscovered.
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
            
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }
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
     * Requires BLE to be enabled, which also caches the adapter, and a non-empty address that
     * passes checkBluetoothAddress. The device then comes from getDeviceByAddress, and a return of
     * 0 again only means the connection request started.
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
                // checkBluetoothAddress accepts only upper-case hex digits, so the address is
                // upper-cased for the check and again for the lookup.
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
     * Disconnects and closes at once and nulls the reference, so later sends return -11. mDevice
     * is kept.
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
     * Parses the stored advertisement. Devices reached through getDeviceByAddress carry no scan
     * record and yield an empty string.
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
    
    /**
     * Reads a reply that still carries its 3-byte header, as in protocol mode 2: the length at
     * offset 1 plus 3 gives the frame size, and the SW is the frame's last two bytes. If that
     * length reads as 5, an 8-byte buffer 21 xx xx d1 d2 d3 90 00 has resp_len 8 and SW 90 00. A
     * frame longer than datalen returns null.
     */
    private byte[] getNAD_SW(byte[] data, int datalen){
        if(data==null)
            return null;
        if(datalen<5)
            return null;
        int resp_len = ByteUtil.getShort(data, 1) + 3; // length at offset 1 plus the 3 header bytes
        if(resp_len>datalen)
            return null;
        
        byte[] SW = new byte[2];
        System.arraycopy(data, resp_len-2, SW, 0, 2);
        return SW;
    }
    
    /**
     * For the same frame, the payload is resp_len minus 3 header bytes and 2 SW bytes, starting at
     * offset 3: 3 bytes in the 8-byte example. Exactly 5 bytes (header plus SW) gives null rather
     * than an empty array.
     */
    private byte[] getNAD_Data(byte[] data, int datalen){
        if(data==null)
            return null;
        if(datalen<=5)
            return null;
        int resp_len = ByteUtil.getShort(data, 1) + 3; // length at offset 1 plus the 3 header bytes
        if(resp_len>datalen)
            return null;

        byte[] datas = new byte[resp_len-2-3];
        System.arraycopy(data, 3, datas, 0, datas.length);
        return datas;
    }
    
    /**
     * The SW is the last two bytes of the first datalen bytes, not of the array, because the
     * buffers are larger than the reply.
     */
    private byte[] getICC_SW(byte[] data, int datalen){
        if(data==null)
            return null;
        if(datalen<2)
            return null;
        
        byte[] SW = new byte[2];
        System.arraycopy(data, datalen-2, SW, 0, 2);
        return SW;
    }
    
    /**
     * A reply of only an SW (datalen 2) gives null, which callers treat as "no data".
     */
    private byte[] getICC_Data(byte[] data, int datalen){
        if(data==null)
            return null;
        if(datalen<=2)
            return null;
        
        byte[] datas = new byte[datalen-2];
        System.arraycopy(data, 0, datas, 0, datas.length);
        return datas;
    }

    /**
     * Reads the OTA characteristic so its value comes back through onCharacteristicRead as
     * ACTION_DATA_READ. mBluetoothGatt must still be open.
     */
    private void OTA_receiveData(){
        if(characteristic_ota_update!=null)
            mBluetoothGatt.readCharacteristic(characteristic_ota_update);
        else
            Log.w("SYD_OTA","GattCallback characteristic_ota_update is null");
    }

    /**
     * Passes write type -1, so the characteristic keeps whatever write type it already has.
     */
    private synchronized int OTA_sendUartData(final byte[] apdu){
        return sendData(apdu,apdu.length,OTA_UART_SERVICE_UUID,OTA_UART_CHARACTERISTIC_READ_UUID, -1, "SYD_OTA","ota_uart_");
    }
    
    
    /**
     * Write type 2 is BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, a write with response. The
     * section packets pass 1, WRITE_TYPE_NO_RESPONSE.
     */
    private synchronized int OTA_sendData(byte[] apdu){
        return OTA_sendData(apdu,2);
    }
    
    private synchronized int OTA_sendData(byte[] apdu ,int write_type){
        ota_send_counter++;
        // Every 100th OTA write restarts the elapsed-second count. With the default 15-second
        // limit, the timeout fires only when writes stop, or slow down enough that no batch of 100
        // ends within the limit.
        if( (ota_send_counter%100)==0 ){
            ota_send_counter = 0;
            ota_established_seconds.set(0);
        }
        return sendData(apdu,apdu.length,OTA_UPDATE_SERVICE_UUID,OTA_UPDATE_CHARACTERISTIC_UUID, write_type, "SYD_OTA","ota_update_");
    }

    /**
     * Sends the whole array as one GATT write to the data characteristic, with no slicing and no
     * header. Raw_transmitApdu uses the two-argument form for each slice.
     */
    public synchronized int sendData(final byte[] apdu){
        return sendData(apdu,apdu.length);
    }

    /**
     * Write type 1 is WRITE_TYPE_NO_RESPONSE. Android still reports such writes through
     * onCharacteristicWrite, which is what Raw_transmitApdu waits for.
     */
    public synchronized int sendData(final byte[] apdu, int apdu_len){
        return sendData(apdu,apdu_len,UUID_SERVICE,UUID_WRITE, 1, "BLEReader","");
    }

    /**
     * Checks the arguments and the link state, then copies the first apdu_len bytes so the caller
     * may reuse its array, then issues one write. A return of 0 means the write was requested.
     * Completion arrives later in onCharacteristicWrite, so callers that need ordering wait on
     * eventgroup_writable.
     */
    private synchronized int sendData(final byte[] apdu, int apdu_len, UUID service_uuid, UUID characteristic_uuid, int write_type, final String LOGTAG, final String msgHeader){
        if(apdu==null){
            Log.e(LOGTAG,msgHeader + "sendData_async(): null");
            return -1;
        }
        // apdu_len must be between 1 and apdu.length; 0 or anything larger returns -1.
        if( apdu_len<=0 || apdu_len>apdu.length ){ // apdu_len couldn't equal to 0
            Log.e(LOGTAG,msgHeader + "sendData_async(): invalid parameter, data.length=" + apdu.length + " ,data_len=" + apdu_len);
            return -1;
        }
        
        byte[] apdu_send = new byte[apdu_len];
        System.arraycopy(apdu, 0, apdu_send, 0, apdu_len);
        
        Log.v(LOGTAG,"      " + msgHeader + "sendData_async(): \n      __t__ " + PosUtils.bcdToString(apdu_send));
        
        if(mBluetoothGatt==null){
            Log.e(LOGTAG,"      ret=-2 (mBluetoothGatt is null)");
            return -11;
        }

        if(isServiceConnected==false){
            Log.e(LOGTAG,"      ret=-2 (isServiceConnected == false)");
            return -20;
        }
        
        try {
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

            // Notification is enabled again on every write. The call is a local registration and
            // sends no GATT request by itself.
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            characteristic.setValue(apdu_send);
            if(write_type>0)
                characteristic.setWriteType(write_type);
            mBluetoothGatt.writeCharacteristic(characteristic);
            Log.d(LOGTAG,"      ret=0");
            return 0; // return OK for start sending
        
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOGTAG,"   ret=-21(e)");
            return -21;
        }
    }
    
    

    /**
     * Turns a GATT status into log text. The cases are written as numbers with the constant's name
     * in a comment, and unknown values print their number.
     */
    private String getGattStatusMessage(int status){
        String msg;
        switch(status){
            case BluetoothGatt.GATT_SUCCESS:
                msg = "GATT_SUCCESS: A GATT operation completed successfully";
                break;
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

    /**
     * Calls the non-public BluetoothGatt.refresh through reflection to drop the stack's cached
     * services. When that method does not exist, getMethod throws and the catch returns false.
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
        // Null before connectGatt and after teardown. The list is only complete after
        // onServicesDiscovered.
        if (mBluetoothGatt == null)
            return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Only the counters are reset. Old bytes stay in the array until later appends overwrite them.
     */
    private void UartRecvBuffer_Reset()
    {
        g_uart_recv_buffer_readable_len = 0;
        g_uart_recv_buffer_expected_len = 0;
    }
    /**
     * Copies data from offset onward to the end of the readable region, cut to the space left, and
     * returns the new readable length. With 1020 bytes readable, a 20-byte slice from offset 0
     * copies only 4 and logs an overflow. A null slice throws inside the try and adds nothing.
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
        // Returns the buffer itself, not a copy. Raw_transmitApdu copies out of it before the next
        // command resets it.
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
    /**
     * The cache is used only when the stored version is positive, so a failed or non-positive
     * value queries the reader again. Model 2 returns -101, model 3 parses its version string, and
     * other models read the system-info block, which also refreshes the MAC and the version
     * string.
     */
    public int getFirmwareVersion(boolean bFromCache) {
        Log.d("BLEReader","getFirmwareVersion()");
        int ret = 0;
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
        // On failure the error code comes back in place of a version, so callers must treat
        // negative values as errors.
        if (ret != 0) {
            Log.e("BLEReader","   err, ret="+ret);
            return ret;
        }

        return g_FirmwareVersion;
    }
    public String getFirmwareVersionString() {
        return getFirmwareVersionString(true);
    }
    /**
     * Same routing as getFirmwareVersion. On the system-info path the string is the decimal text
     * of the version byte. Any failure returns null.
     */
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
    /**
     * Only model 3 asks the reader. Every other model returns the advertised name stored at
     * connect time, which is null if the device had none.
     */
    public String getUSN(boolean bFromCache) {
        Log.d("BLEReader","getUSN()");
        int ret = 0;
        if (g_USN != null && bFromCache) {
            Log.d("BLEReader","   usn(cache)="+g_USN);
            return g_USN;
        }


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

    /**
     * Reads the address from mDevice, which connectGatt must have set.
     */
    public String getDeviceMacAddress() {
        return mDevice.device.getAddress();
    }
    public String getMacAddress() {
        return getMacAddress(true);
    }
    /**
     * Only model 1 queries the reader, getting the MAC from the system-info block as hex text.
     * Other models cache mDevice's Bluetooth address string, so the format of the result depends
     * on the model.
     */
    public String getMacAddress(boolean bFromCache) {
        Log.d("BLEReader","getMacAddress()");
        int ret = 0;
        if (g_macaddress != null && bFromCache) {
            Log.d("BLEReader","   mac address(cache)="+g_macaddress);
            return g_macaddress;
        }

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
        // Reads the 16-byte system-info block in protocol mode 2. The code takes byte 0 as the
        // battery level, byte 1 as the firmware version and bytes 2 to 7 as the MAC address.
        // onFirstConnected runs first, so on model 1 the protocol version is set before the query.
        onFirstConnected();

        int ret = 0;
        byte[] response = new byte[16];

        Arrays.fill(response,(byte)0);
        // ret is the number of bytes received. The fields are read without checking it, so a
        // shorter reply leaves zeros from the fill in the missing positions.
        ret = Raw_transmitApdu(CMD_GET_SYSTEM_INFO, response, 2);
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return -1;
        }

        // battery level
        Log.d("BLEReader","   battery level="+response[0]);
        // fw version
        g_FirmwareVersion = response[1];
        // The version byte is signed. 0x85 gives -123, which getFirmwareVersion does not treat as
        // cached because it is not positive.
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

    /**
     * Queries the version string first, then takes its third space-separated word with the dots
     * removed as the number: "FW V 1.0.5" gives 105.
     */
    private int W1981_getFirmwareVersion() {

        // A failed query returns its error code before any parse.
        int ret = W1981_getFirmwareVersionString();
        if (ret != 0) {
            return ret;
        }
        try {
            // the third space-separated token holds the dotted version number
            String[] arr = g_FirmwareVersionString.split("[ ]");
            arr[2] = arr[2].replace(".","");
            g_FirmwareVersion = Integer.parseInt(arr[2]);

        } catch (Exception e) {
            e.printStackTrace();
            // A fallback of 1 keeps the version positive, so later cached calls return it without
            // querying. A successful query always returns 0.
            g_FirmwareVersion = 1;
        }
        return 0;
    }

    /**
     * Splits a model-3 reply into g_sw (the last two bytes) and g_data (the rest), then checks for
     * 9000. On -5 both fields stay filled, which ICC_Reset relies on to map card-state status
     * words. Only an exception clears them.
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
        // Sent in protocol mode 5, which has no length header, with packtype 1. The bytes go out
        // followed by their XOR, and byte1 is not sent. onCharacteristicChanged assembles the
        // reply from its 0x21 or 0x02 header, and the XOR byte is dropped before parsing.
        onFirstConnected();

        int ret = 0;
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
                // Decodes with the platform default charset. A zero-length data field cannot reach
                // this point, because getICC_Data returns null for it.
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
                // The USN ends at the first 0xFF byte, which is -1 as a signed byte. Three data
                // bytes followed by FF FF give a string built from those three bytes, and a
                // leading 0xFF gives an empty string.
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
     * Runs before most reader commands. On model 1 it sends the protocol version, and a failure is
     * not reported, so the next command tries again. It then calls the application's
     * onChangeBLEParameter until that returns 0 on this connection.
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

        // With bCheck true, an earlier success on this connection skips the command; false forces
        // it.
        if (g_HaveSetProvotolVersion && bCheck) return 0;
        Log.d("BLEReader","setProtocolVersion()");


        byte[] response = new byte[16];

        Arrays.fill(response,(byte)0);
        // The mode-2 reply is copied raw. Only SW 9000 sets the flag. Any other SW returns -5 and
        // leaves the flag clear, so the next command tries again.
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

        // Only model 1 accepts BLE parameters. Other models get -101 before the set number is
        // checked.
        if (device_model != 1) {
            Log.e("BLEReader","   unsupported");
            return -101;
        }

        // Set 1 gives connect_param 10 with a 2000 ms timeout, and set 2 gives 100 with 100 ms.
        // Both keep the interval defaults of 10 and 20.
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

        // Ranges are checked after the model. interval_min and interval_max are not range-checked
        // and are sent as single bytes, so values above 255 are cut to their low byte.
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

        // After the 9-byte header come connect_param at +0, connect_timeout as the two bytes
        // written by ByteUtil.makeShort at +1, interval_min at +3 and interval_max at +4. For set
        // 1 the command is 14 bytes: the header, 10, the two bytes of 2000, 10 and 20.
        int pos = CMD_SET_BLE_PARAMETER.length;
        CMD1[pos+0] = (byte)(connect_param);
        ByteUtil.makeShort(connect_timeout,CMD1,pos+1,2);
        CMD1[pos+3] = (byte)(connect_interval_min);
        CMD1[pos+4] = (byte)(connect_interval_max);

        byte[] response = new byte[16];
        Arrays.fill(response,(byte)0);
        ret = Raw_transmitApdu(CMD1, response, 2);
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return -3;
        }

        // Same check as setProtocolVersion: only SW 9000 counts as success. A transmit failure is
        // reported as -3 rather than its own code.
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

    /**
     * Controls reconnecting in onConnectionStateChange after a disconnect, or after a failure
     * other than status 133, which always reconnects. Raw_transmitApdu also checks it after a
     * receive timeout before calling reConnect.
     */
    public void setAutoReconnect(boolean ver) {
        Log.d("BLEReader","SetAutoReconnect()");
        Log.d("BLEReader","   ver="+ver);
        config_auto_connect = ver;
    }

    public String getSDKVersion() {
        Log.d("BLEReader","getSDKVersion()");
        Log.d("BLEReader","   ver="+"1.0.2.20190618.1");

        return "1.0.2.20190618.1";
    }

    /**
     * 获取调试信息
     * @return
     */
    public String getDebugInfo() {
        // Model 1 only. The buffer is pre-filled with 0xFF, and only the ret bytes received become
        // hex text. In protocol mode 2 the wait ends with the first notification, so the text
        // holds whatever had arrived when the buffer was copied.
        Log.d("BLEReader","getDebugInfo()");

        int ret = 0;
        if (device_model != 1) {
            Log.e("SYD_OTA","   unsupported");
            return "";
        }
        byte[] response = new byte[256];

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
        // onFirstConnected runs before routing. The model-3 path calls it again, and that second
        // call skips whichever steps have already succeeded.
        onFirstConnected();

        int ret = 0;


        Log.d("BLEReader","getBatteryLevel()");

        if (device_model == 2) {
            return CQCT_getBatteryLevel();

        }

        else if (device_model == 3) {
            return W1981_getBatteryLevel();

        }

        // Models other than 2 and 3 read the battery level from byte 0 of the system-info block in
        // mode 2. The buffer is not pre-filled, but byte 0 is always written when ret is positive.
        byte[] response = new byte[16];
        ret = Raw_transmitApdu(CMD_GET_SYSTEM_INFO, response, 2);
        if(ret <=0) {
            Log.e("BLEReader","   err, ret="+ret);
            return ret;
        }

        Log.d("BLEReader","   battery level="+response[0]);
        // Masking gives 0 to 255: a raw 0xC8 returns 200 instead of -56.
        return response[0]&0xFF;
    }


    private int W1981_getBatteryLevel() {
        onFirstConnected();

        int ret = 0;

        byte[] response = new byte[32];

        Arrays.fill(response,(byte)0);

        // Mode 5 with XOR, like the other model-3 queries. The battery level is the first data
        // byte, read after SW 9000 is confirmed.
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
    /**
     * ICC_Reset also caches the negative results it reaches after parsing a status word. After a
     * card-not-found (-101), the cached call keeps returning -101 until a forced reset or a
     * connection change. Transmit failures return before anything is cached, so the next call
     * retries.
     */
    public int ICC_GetCardType(boolean cached) {
        Log.d("BLEReader","ICC_GetCardType()");
        Log.d("BLEReader","   bFromCache="+cached);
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

    /**
     * Triggers a reset only while no card type is recorded. Otherwise it returns a copy of the
     * last stored reset data, or null when none was stored.
     */
    public byte[] ICC_GetCardATR() {
        Log.d("BLEReader","ICC_GetCardATR()");

        if (g_CardType == -999) ICC_GetCardType(true);
        if (g_atrlen <= 0) return null;

        byte[] atr = new byte[g_atrlen];
        System.arraycopy(g_atr, 0, atr, 0, g_atrlen);
        return atr;
    }

    /**
     * Resets the card and classifies it. The raw reset data go to g_atr (at most 128 bytes) and to
     * atr when given. The result is a card type from 1 to 7 or a negative code, and every outcome
     * reached after the status word is checked is also stored in g_CardType. atr and atrlen may be
     * null.
     */
    public int ICC_Reset(byte[] atr, int[] atrlen) {
        onFirstConnected();
        Log.d("BLEReader", "ICC_Reset()");

        Arrays.fill(g_atr, (byte)0x00);
        g_atrlen = 0;

        if(device_model == 2){ //CQ
            return CQCT_ICC_Reset(atr, atrlen);
        }else {
            byte[] recv_data = new byte[128];
            int queue_len;
            // Model 3 sends its reset in protocol mode 3 with XOR and gets a reply with the header
            // stripped. Other models send CMD_RESET in mode 2 and get the raw reply, header
            // included.
            if (device_model == 3) {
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
                // -5 only means the SW is not 9000. Processing continues so the status-word table
                // below can return a specific card error.
                if (ret != 0 && ret != -5) {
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

            // The caller's atr receives at most atr.length bytes, and atrlen[0] gets the count
            // copied. 12 bytes of data into an 8-byte atr give atrlen[0] = 8.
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

            // Card-state status words: 6D00, 82F0, 6200 and 6201 are mapped only on model 3, while
            // 9FFF, FF01 and FF02 apply to every model. Anything else is -100.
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
                // Model 3 compares the hex of the data with fixed patterns and accepts any data
                // beginning with F0F0 as type 4. Other data counts as a CPU card (type 5) only
                // when its first byte is 0x3B or 0x3F.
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
                    // With a header, exact patterns are tried first and then prefixes, so data
                    // that repeats a pattern, such as A2131091A2131091, still yields type 1.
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
            g_CardType = ret;
            return ret;
        }
    }
    private int CQCT_ICC_Reset(byte[] atr, int[] atrlen) {

        Log.e("SYD_OTA", "   unsupported");
        return -101;
    }


    /**
     * Sends a CPU-card APDU and copies the reply, SW included, into recv_buf, returning its length
     * or a negative code. Model 3 uses protocol mode 3 with XOR and an 8000 ms wait. Model 2 is
     * unsupported. Other models use mode 1, with a 2-byte length header and the default 4000 ms
     * wait.
     */
    public synchronized int ICC_transmitApdu(byte[] cmd, byte[] recv_buf) {
        onFirstConnected();
        if (device_model == 3){
            int ret = Raw_transmitApdu(cmd, recv_buf,8000, 3,(byte) 0x12, 1);

            if (ret<0) {
                return ret;
            }
            // 61xx: fetch the remaining response with GET RESPONSE
            if(ret==2&&recv_buf[0]==0x61){
                // A 2-byte reply 61 xx means xx bytes are waiting. The GET RESPONSE built here
                // carries xx as its length, so 61 10 leads to 00 C0 00 00 10, and its reply
                // replaces the first one in recv_buf.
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
     * Memory-card transfers run in protocol mode 3 and call onFirstConnected first. The last
     * overload lets model-3 callers pass the header byte and packtype 1.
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
     * These overloads fill in a 4000 ms wait, header byte 0x12 and packtype 0, which means no XOR
     * byte.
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
        // Validates the mode, optionally appends an XOR byte, and resets the receive buffer and
        // the readable event. Each loop pass writes one slice of at most 20 bytes (the first one
        // carries the mode's header) and waits up to 100 ms for its completion. Once every byte is
        // out, it waits timeout_ms for a complete reply and copies it into sw. Returns the reply
        // length, 0 when sw is null, or a negative code. synchronized keeps two commands from
        // sharing the buffer and events.
        if (data == null) {
            Log.e("BLEReader", "Raw_transmitApdu(): null");
            return -1;
        }

        // g_protocol_mode is set before anything is sent, because onCharacteristicChanged reads it
        // to decide how to assemble the reply.
        if (protocol_mode == 1 || protocol_mode == 2 || protocol_mode == 3 || protocol_mode == 5) {
            g_protocol_mode = protocol_mode;
            // ok
        } else {
            Log.e("BLEReader", "Raw_transmitApdu(): invalid protocol_mode=" + protocol_mode);
            return -1;
        }

        Log.i("BLEReader", "Raw_transmitApdu(): to=" + timeout_ms + "\n   T--> " + PosUtils.bcdToString(data));

        byte[] sendData = data;
        // packtype 1 appends the XOR of the data. On model 3 in modes 2 and 3, the header bytes
        // are folded into that XOR below.
        if(packtype == 1){ //包发送校验
            sendData = new byte[data.length+ 1];
            System.arraycopy(data, 0, sendData, 0, data.length);
            sendData[data.length] = ByteUtil.doXOR(data);
        }


        int g_ret = 0;

        int offset = 0;
        int part_no = 0;
        // One 20-byte block is reused for every slice; sendData copies only total_write_len bytes
        // of it.
        byte[] UartSendBlock = new byte[20];
        int[] g_eventgroup_readable = new int[1];

        // must clear the queue before eventgroup_readable.Clear_Events() and sendData();
        UartRecvBuffer_Reset();

        // The buffer is reset and the readable event cleared before the first write, so leftovers
        // from an earlier command are discarded and a reply can only complete after this point.
        eventgroup_readable.Clear_Events();
        do {
            // Loop exit: reached once offset covers the whole payload.
            if (offset >= sendData.length) {
                // Loop for wait receive the result
                Log.d("BLEReader", "      wait readable");
                // Any non-zero return from Retrieve_Events is treated as a timeout (-40). The same
                // array receives the event bits.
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
                        // With no output buffer, the caller only learns that a reply arrived.
                        return 0;
                    }

                    int queue_len;
                    if(packtype == 1){ //xor
                        // The XOR byte is counted in the readable length but not copied: 8
                        // readable bytes give a 7-byte reply.
                        queue_len = UartRecvBuffer_getReadableLen()-1;//去掉XOR
                    }else {
                        queue_len = UartRecvBuffer_getReadableLen();
                    }

                    // A reply larger than sw returns -42, and nothing is copied.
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
            // Mode 5 sends the payload with no header at all.
            if (offset == 0 && g_protocol_mode==5) {
                // raw mode: no packet header
            } else if (offset == 0) {
                // 0) packet header: packet_len[2] (big endian)
                if (g_protocol_mode == 1) {
                    // The mode-1 header is the 2-byte total length. A 30-byte APDU goes out as 2
                    // header bytes plus 18, then 12.
                    ByteUtil.makeShort(sendData.length, UartSendBlock, 0, UartSendBlock.length);
                    rel_head_len = 2;
                } else if (g_protocol_mode == 2 || g_protocol_mode == 3) {
                    // The model-3 header is byte1 followed by the payload length without the XOR
                    // byte, and the XOR byte is updated with all three header bytes so the
                    // checksum covers the whole frame. A 5-byte command plus XOR becomes 3 + 6 = 9
                    // bytes in one slice.
                    if(device_model == 3){
                        UartSendBlock[0] = byte1;
                        if(packtype==1){
                            // length excludes the XOR byte, which also covers the header
                            ByteUtil.makeShort(sendData.length-1, UartSendBlock, 1, UartSendBlock.length);
                            sendData[sendData.length-1] = (byte)(sendData[sendData.length-1]^UartSendBlock[0]^UartSendBlock[1]^UartSendBlock[2]);
                        }else{
                            ByteUtil.makeShort(sendData.length, UartSendBlock, 1, UartSendBlock.length);
                        }
                    }else{
                        // header: command byte + length[2]
                        UartSendBlock[0] = byte1;
                        // Other models: byte1 followed by the full length, with no checksum
                        // adjustment.
                        ByteUtil.makeShort(sendData.length, UartSendBlock, 1, UartSendBlock.length);
                    }
                    rel_head_len = 3;
                }
            }

            int write_len;
            // A slice takes all that remains if it fits after the header; otherwise it is filled
            // to 20. A 40-byte payload with a 3-byte header goes out as 17, 20 and 3 bytes.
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

            // Uses the public two-argument sendData, so slices go to UUID_SERVICE and UUID_WRITE
            // with write type 1. The call re-enters this object's monitor, which Java allows.
            g_ret = sendData(UartSendBlock, total_write_len);
            if (g_ret != 0) {
                Log.e("BLEReader", "   Raw_transmitApdu() failed, ret=" + g_ret);
                return g_ret;
            }

            // Retrieve write result
            if (eventgroup_writable.Retrieve_Events(-1 /*not use*/,
                    g_eventgroup_readable, 100) != 0) {
                // Each slice has 100 ms to report its completion. A failed GATT write sets no
                // event and also ends up here.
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

    /**
     * Model 3 builds a 5-byte read whose last byte is the length, with 256 written as 00 and
     * anything larger refused with null. Other models use a 6-byte read with a 2-byte length. In
     * both, ByteUtil.makeShort writes the offset into P1 and P2.
     */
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
                    ByteUtil.makeShort(offset, command, 2, command.length);
                    if(len==256){
                        command[4] = (byte)0x00;
                    }else {
                        command[4] = (byte)len;
                    }

                    return command;
                }
            }else {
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
     * Called with (zone, start_address, read_len), so card_type receives the zone and password2
     * the length. Zone 1 gives 80 B0 00 00 with the length as the last byte. Zone 2 gives the
     * fixed 4-byte read 00 B0 01 00 04. Any other zone returns null.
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
                    // -128 is the byte 0x80.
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
     * Called with (zone, start, rlen), so card_type is the zone, byte1 the start address and byte2
     * the length. Zones 0, 2, 3, 6, 8, 9, 10 and 11 build fixed commands that ignore both.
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

            // Zones 1 and 4 use a 6-byte form in which P2 selects the area (2 or 14), followed by
            // the start and the length. Zones 5 and 7 set P1 to 1 or 2, put the start in P2 and
            // the length last.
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


/**
 * ble client接口类 <br>
 */
	private byte[] makeCAPDU_MC_Read_AT88SC1608(int zone, int addr, int len) {
		// Zones 0 to 7 read with P1 equal to the zone and P2 the address cast to a byte, so only
		// addresses 0 to 255 can be expressed. Model 3 uses a 1-byte length (256 written as 00),
		// other models 2 bytes. Zone 8 reads with class 0x80, as MC_PAC_AT88SC1608 does for 64
		// bytes at 64. Zone 10 is a fixed one-byte read at 0x80.
		byte[] capdu = null;
		try {

			switch (zone) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					if (device_model == 3 && len > 256)
						return null;
					capdu = new byte[(device_model == 3) ? 5 : 6];
					capdu[0] = (byte) 0x00;
					capdu[1] = (byte) 0xB0;

					// This chain sets P1 to the zone number itself.
					if (zone == 0)
						capdu[2] = (byte) 0;
					else if (zone == 1)
						capdu[2] = (byte) 1;
					else if (zone == 2)
						capdu[2] = (byte) 2;
					else if (zone == 3)
						capdu[2] = (byte) 3;
					else if (zone == 4)
						capdu[2] = (byte) 4;
					else if (zone == 5)
						capdu[2] = (byte) 5;
					else if (zone == 6)
						capdu[2] = (byte) 6;
					else if (zone == 7)
						capdu[2] = (byte) 7;

					capdu[3] = (byte) addr;

					if (device_model == 3) {
						if (len == 256)
							capdu[4] = 0x00;
						else
							capdu[4] = (byte) len;
					} else {
						ByteUtil.makeShort(len, capdu, 4, capdu.length);
					}
					break;

				case 8: // CZ
					capdu = new byte[(device_model == 3) ? 5 : 6];
					capdu[0] = (byte) 0x80;
					capdu[1] = (byte) 0xB0;
					capdu[2] = (byte) 0;
					capdu[3] = (byte) addr;
					if (device_model == 3)
						capdu[4] = (byte) len;
					else
						ByteUtil.makeShort(len, capdu, 4, capdu.length);
					break;

				case 10: // FZ
					capdu = new byte[6];
					capdu[0] = (byte) 0x80;
					capdu[1] = (byte) 0xB0;
					capdu[2] = (byte) 0;
					capdu[3] = (byte) 0x80;
					ByteUtil.makeShort(1, capdu, 4, capdu.length);
					break;

				default:
					return null;
			}
			return capdu;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Model 3 builds 00 D6, the address in P1P2, a 1-byte length and the data; a length of 256 or
	 * more returns null, which MC_Write_Common reports as -66. Other models use a 2-byte length,
	 * so 3 bytes at address 0x20 make a 9-byte command. A source range past the end of the array
	 * throws and also returns null.
	 */
	private byte[] makeCAPDU_MC_Write(int addr, byte[] write_buf, int write_buf_offset, int write_len) {
		byte[] capdu = null;
		try {

			if (device_model == 3) {
				if (write_len >= 256)
					return null;
				capdu = new byte[5 + write_len];
				capdu[0] = (byte) 0x00;
				capdu[1] = (byte) 0xD6;
				ByteUtil.makeShort(addr, capdu, 2, capdu.length);
				capdu[4] = (byte) write_len;
				System.arraycopy(write_buf, write_buf_offset, capdu, 5, write_len);
			} else {
				capdu = new byte[6 + write_len];
				capdu[0] = (byte) 0x00;
				capdu[1] = (byte) 0xD6;
				ByteUtil.makeShort(addr, capdu, 2, capdu.length);
				ByteUtil.makeShort(write_len, capdu, 4, capdu.length);
				System.arraycopy(write_buf, write_buf_offset, capdu, 6, write_len);
			}
			return capdu;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Zone 1 writes with class 0x80, the address in P2 and a 1-byte length. Zone 2 on model 3
	 * writes with a fixed P1P2 of 01 00. Anything else returns null, which MC_Write_Raw reports as
	 * -2.
	 */
	private byte[] makeCAPDU_MC_Write_SLE4442(int zone, int addr, byte[] write_buf, int write_buf_offset, int write_len) {
		byte[] capdu = null;

		if (zone == 1) { // PZ
			capdu = new byte[5 + write_len];
			capdu[0] = (byte) 0x80;
			capdu[1] = (byte) 0xD6;
			capdu[2] = (byte) 0;
			capdu[3] = (byte) addr;
			capdu[4] = (byte) write_len;
			System.arraycopy(write_buf, write_buf_offset, capdu, 5, write_len);
		} else if (zone == 2 && device_model == 3) { // SZ
			capdu = new byte[5 + write_len];
			capdu[0] = (byte) 0x00;
			capdu[1] = (byte) 0xD6;
			capdu[2] = (byte) (1);
			capdu[3] = (byte) (0);
			capdu[4] = (byte) write_len;
			System.arraycopy(write_buf, write_buf_offset, capdu, 5, write_len);
		}
		return capdu;
	}

	/**
	 * Zones 1 and 4 use INS D0 with P2 selecting the area (2 or 14), followed by the address and
	 * the length. Zones 5 and 7 use P1 = 1 or 2 with the address in P2. Zone 10 is a fixed 5-byte
	 * command that carries write_buf[0] and write_buf[1]; addr, offset and length do not apply to
	 * it. Other zones return null.
	 */
	private byte[] makeCAPDU_MC_Write_AT88SC102(int zone, int addr, byte[] write_buf, int write_buf_offset, int write_len) {
		byte[] capdu = null;
		try {

			switch (zone) {
				case 1: // IZ
					capdu = new byte[6 + write_len];
					capdu[0] = (byte) 0x00;
					capdu[1] = (byte) 0xD0;
					capdu[2] = (byte) 0;
					capdu[3] = (byte) 2;
					capdu[4] = (byte) addr;
					capdu[5] = (byte) write_len;
					System.arraycopy(write_buf, write_buf_offset, capdu, 6, write_len);
					break;

				case 4: // CPZ
					capdu = new byte[6 + write_len];
					capdu[0] = (byte) 0x00;
					capdu[1] = (byte) 0xD0;
					capdu[2] = (byte) 0;
					capdu[3] = (byte) 14;
					capdu[4] = (byte) addr;
					capdu[5] = (byte) write_len;
					System.arraycopy(write_buf, write_buf_offset, capdu, 6, write_len);
					break;

				case 5: // AZ1
				case 7: // AZ2
					capdu = new byte[5 + write_len];
					capdu[0] = (byte) 0x00;
					capdu[1] = (byte) 0xD0;
					if (zone == 5)
						capdu[2] = (byte) 1;
					else
						capdu[2] = (byte) 2;
					capdu[3] = (byte) addr;
					capdu[4] = (byte) write_len;
					System.arraycopy(write_buf, write_buf_offset, capdu, 5, write_len);
					break;

				case 10: // MTZ
					byte[] snd_dat = new byte[5];
					snd_dat[0] = (byte) 0x00;
					snd_dat[1] = (byte) 0xD0;
					snd_dat[2] = (byte) 0x03;
					snd_dat[3] = (byte) write_buf[0];
					snd_dat[4] = (byte) write_buf[1];
					return snd_dat;

				default:
					return null;
			}
			return capdu;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Built like makeCAPDU_MC_Read_AT88SC1608, but with INS D0 and the data appended. Model 3 uses
	 * a 1-byte length and refuses 256 or more. Zones 8 and 10 always use the 2-byte length form.
	 */
	private byte[] makeCAPDU_MC_Write_AT88SC1608(int zone, int addr, byte[] write_buf, int write_buf_offset, int write_len) {
		byte[] capdu = null;
		try {

			switch (zone) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					if (device_model == 3) {
						if (write_len >= 256)
							return null;
						capdu = new byte[5 + write_len];
					} else {
						capdu = new byte[6 + write_len];
					}
					capdu[0] = (byte) 0x00;
					capdu[1] = (byte) 0xD0;

					if (zone == 0)
						capdu[2] = (byte) 0;
					else if (zone == 1)
						capdu[2] = (byte) 1;
					else if (zone == 2)
						capdu[2] = (byte) 2;
					else if (zone == 3)
						capdu[2] = (byte) 3;
					else if (zone == 4)
						capdu[2] = (byte) 4;
					else if (zone == 5)
						capdu[2] = (byte) 5;
					else if (zone == 6)
						capdu[2] = (byte) 6;
					else if (zone == 7)
						capdu[2] = (byte) 7;

					capdu[3] = (byte) addr;

					if (device_model == 3) {
						capdu[4] = (byte) write_len;
						System.arraycopy(write_buf, write_buf_offset, capdu, 5, write_len);
					} else {
						ByteUtil.makeShort(write_len, capdu, 4, capdu.length);
						System.arraycopy(write_buf, write_buf_offset, capdu, 6, write_len);
					}
					break;

				case 8: // CZ
					capdu = new byte[6 + write_len];
					capdu[0] = (byte) 0x80;
					capdu[1] = (byte) 0xD0;
					capdu[2] = (byte) 0;
					capdu[3] = (byte) addr;
					ByteUtil.makeShort(write_len, capdu, 4, capdu.length);
					System.arraycopy(write_buf, write_buf_offset, capdu, 6, write_len);
					break;

				case 10: // FZ
					capdu = new byte[6 + write_len];
					capdu[0] = (byte) 0x80;
					capdu[1] = (byte) 0xD0;
					capdu[2] = (byte) 0;
					capdu[3] = (byte) 0x80;
					ByteUtil.makeShort(1, capdu, 4, capdu.length);
					System.arraycopy(write_buf, write_buf_offset, capdu, 6, write_len);
					break;

				default:
					return null;
			}
			return capdu;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fixed-size zones must be read whole from address 0; EZ1, for example, only as start 0 and
	 * length 6. Zones 1, 4, 5 and 7 accept any range here and are bounded later only by the
	 * 256-byte limit.
	 */
	private boolean Verify_Space_Read_AT88SC102(int zone, int start_address, int read_len) {
		switch (zone) {
			case 0: // FZ
				if (start_address != 0 || read_len != 2) {
					Log.e("BLEReader", "   err:for FZ, must be (start_address=0 and readlen=2)");
					return false;
				}
				break;

			case 1: // IZ
				break;

			case 2: // SC
				if (start_address != 0 || read_len != 2) {
					Log.e("BLEReader", "   err:for SC, must be (start_address=0 and readlen=2)");
					return false;
				}
				break;

			case 3: // SCAC
				if (start_address != 0 || read_len != 2) {
					Log.e("BLEReader", "   err:for SCAC, must be (start_address=0 and readlen=2)");
					return false;
				}
				break;

			case 4: // CPZ
				break;

			case 5: // AZ1
				break;

			case 6: // EZ1
				if (start_address != 0 || read_len != 6) {
					Log.e("BLEReader", "   err:for EZ1, must be (start_address=0 and readlen=6)");
					return false;
				}
				break;

			case 7: // AZ2
				break;

			case 8: // EZ2
				if (start_address != 0 || read_len != 4) {
					Log.e("BLEReader", "   err:for EZ2, must be (start_address=0 and readlen=4)");
					return false;
				}
				break;

			case 9: // EC
				if (start_address != 0 || read_len != 16) {
					Log.e("BLEReader", "   err:for EC, must be (start_address=0 and readlen=16)");
					return false;
				}
				break;

			case 10: // MTZ
				if (start_address != 0 || read_len != 2) {
					Log.e("BLEReader", "   err:for MTZ, must be (start_address=0 and readlen=2)");
					return false;
				}
				break;

			case 11: // FUSE
				if (start_address != 0 || read_len != 2) {
					Log.e("BLEReader", "   err:for FUSE, must be (start_address=0 and readlen=2)");
					return false;
				}
				break;

			default:
				Log.e("BLEReader", "   err:invalid zone");
				return false;
		}
		return true;
	}

	/* 校验 AT88SC102 各区域的地址范围 */
	private boolean Verify_Space_AT88SC102_W1981(int zone, int start_address, int read_len) {
		// Model-3 range check for every zone: start must lie inside the zone, and start + length
		// must not pass its end. Sizes are FZ 2, IZ 8, SC 2, SCAC 2, CPZ 8, AZ1 64, EZ1 6, AZ2 64,
		// EZ2 4, EC 16, MTZ 2 and FUSE 2. AZ1 with start 60 and length 5 fails because 65 > 64.
		if (read_len <= 0) {
			Log.e("BLEReader", "   err:read_len must > 0");
			return false;
		}
		switch (zone) {
			case 0: // FZ
				if (start_address < 0 || start_address > 1) {
					Log.e("BLEReader", "   err:for FZ, valid range [0,1]");
					return false;
				}
				if (start_address + read_len > 2) {
					Log.e("BLEReader", "   err:for FZ, valid range [0,1]");
					return false;
				}
				break;

			case 1: // IZ
				if (start_address < 0 || start_address > 7) {
					Log.e("BLEReader", "   err:for IZ, valid range [0,7]");
					return false;
				}
				if (start_address + read_len > 8) {
					Log.e("BLEReader", "   err:for IZ, valid range [0,7]");
					return false;
				}
				break;

			case 2: // SC
				if (start_address < 0 || start_address > 1) {
					Log.e("BLEReader", "   err:for SC, valid range [0,1]");
					return false;
				}
				if (start_address + read_len > 2) {
					Log.e("BLEReader", "   err:for SC, valid range [0,1]");
					return false;
				}
				break;

			case 3: // SCAC
				if (start_address < 0 || start_address > 1) {
					Log.e("BLEReader", "   err:for SCAC, valid range [0,1]");
					return false;
				}
				if (start_address + read_len > 2) {
					Log.e("BLEReader", "   err:for SCAC, valid range [0,1]");
					return false;
				}
				break;

			case 4: // CPZ
				if (start_address < 0 || start_address > 7) {
					Log.e("BLEReader", "   err:for CPZ, valid range [0,7]");
					return false;
				}
				if (start_address + read_len > 8) {
					Log.e("BLEReader", "   err:for CPZ, valid range [0,7]");
					return false;
				}
				break;

			case 5: // AZ1
				if (start_address < 0 || start_address > 63) {
					Log.e("BLEReader", "   err:for AZ1, valid range [0,63]");
					return false;
				}
				if (start_address + read_len > 64) {
					Log.e("BLEReader", "   err:for AZ1, valid range [0,63]");
					return false;
				}
				break;

			case 6: // EZ1
				if (start_address < 0 || start_address > 5) {
					Log.e("BLEReader", "   err:for EZ1, valid range [0,5]");
					return false;
				}
				if (start_address + read_len > 6) {
					Log.e("BLEReader", "   err:for EZ1, valid range [0,5]");
					return false;
				}
				break;

			case 7: // AZ2
				if (start_address < 0 || start_address > 63) {
					Log.e("BLEReader", "   err:for AZ2, valid range [0,63]");
					return false;
				}
				if (start_address + read_len > 64) {
					Log.e("BLEReader", "   err:for AZ2, valid range [0,63]");
					return false;
				}
				break;

			case 8: // EZ2
				if (start_address < 0 || start_address > 3) {
					Log.e("BLEReader", "   err:for EZ1, valid range [0,3]");
					return false;
				}
				if (start_address + read_len > 4) {
					Log.e("BLEReader", "   err:for EZ1, valid range [0,3]");
					return false;
				}
				break;

			case 9: // EC
				if (start_address < 0 || start_address > 15) {
					Log.e("BLEReader", "   err:for EZ1, valid range [0,15]");
					return false;
				}
				if (start_address + read_len > 16) {
					Log.e("BLEReader", "   err:for EZ1, valid range [0,15]");
					return false;
				}
				break;

			case 10: // MTZ
				if (start_address < 0 || start_address > 1) {
					Log.e("BLEReader", "   err:for MTZ, valid range [0,1]");
					return false;
				}
				if (start_address + read_len > 2) {
					Log.e("BLEReader", "   err:for MTZ, valid range [0,1]");
					return false;
				}
				break;

			case 11: // FUSE
				if (start_address < 0 || start_address > 1) {
					Log.e("BLEReader", "   err:for FUSE, valid range [0,1]");
					return false;
				}
				if (start_address + read_len > 2) {
					Log.e("BLEReader", "   err:for FUSE, valid range [0,1]");
					return false;
				}
				break;

			default:
				Log.e("BLEReader", "   err:invalid zone");
				return false;
		}
		return true;
	}
	/**
	 * Only FZ (zone 10) is restricted, to a single byte at address 0. All other zones, including
	 * invalid numbers, pass here; the CAPDU builder returns null for invalid ones later.
	 */
	private boolean Verify_Space_Read_AT88SC1608(int zone, int start_address, int read_len) {
		switch (zone) {
			case 10: // FZ
				if (start_address != 0 || read_len != 1) {
					Log.e("BLEReader", "   err:for FZ, must be (start_address=0x00 and readlen=1)");
					return false;
				}
				break;

			default:
				break;
		}
		return true;
	}

	/**
	 * Decides which zones are writable on each model. Model 3 allows IZ, CPZ, AZ1, AZ2, EZ1, EZ2,
	 * EC and MTZ, with the ranges already checked by Verify_Space_AT88SC102_W1981. Other models
	 * allow IZ, CPZ, AZ1 and AZ2, plus MTZ only as 2 bytes at 0.
	 */
	private boolean Verify_Space_Write_AT88SC102(int zone, int start_address, int write_len) {
		if (device_model == 3) {
			switch (zone) {
				case 0: // FZ
				case 2: // SC
				case 3: // SCAC
				case 11: // FUSE
					return false;

				case 1: // IZ
				case 4: // CPZ
				case 5: // AZ1
				case 7: // AZ2
					break;

				case 6: // EZ1
				case 8: // EZ2
				case 9: // EC
					break;

				case 10: // MTZ
					break;

				default:
					Log.e("BLEReader", "   err:invalid zone");
					return false;
			}
		} else {
			switch (zone) {
				case 0: // FZ
				case 2: // SC
				case 3: // SCAC
				case 6: // EZ1
				case 8: // EZ2
				case 9: // EC
				case 11: // FUSE
					return false;

				case 1: // IZ
				case 4: // CPZ
				case 5: // AZ1
				case 7: // AZ2
					break;

				case 10: // MTZ
					if (start_address != 0 || write_len != 2) {
						Log.e("BLEReader", "   err:for MTZ, must be (start_address=0 and readlen=2)");
						return false;
					}
					break;

				default:
					Log.e("BLEReader", "   err:invalid zone");
					return false;
			}
		}
		return true;
	}

	/**
	 * Only CZ and FZ are range-checked. CZ needs a start of 0 to 127 and start + length ≤ 128, so
	 * start 120 with 10 bytes fails at 130. FZ must be exactly one byte at 0. Zones 0 to 7 pass
	 * unchecked.
	 */
	private boolean Verify_Space_Write_AT88SC1608(int zone, int start_address, int write_len) {
		switch (zone) {
			case 8: // CZ
				if (start_address < 0 || start_address > 127) {
					Log.e("BLEReader", "   err:for CZ, start_address must in [0~127]");
					return false;
				}
				if (write_len <= 0) {
					Log.e("BLEReader", "   err:for CZ, write_len must > 0");
					return false;
				}
				if ((start_address + write_len) > 128) {
					Log.e("BLEReader", "   err:for CZ, space must be [0~127]");
					return false;
				}
				break;

			case 10: // FZ
				if (start_address != 0 || write_len != 1) {
					Log.e("BLEReader", "   err:for FZ, must be (start_address=0x00 and write_len=1)");
					return false;
				}
				break;

			default:
				break;
		}
		return true;
	}



	/**
	 * IIC卡操作-读 <br>
	 * 
	 * @param start_address
	 *            IN-开始地址
	 * @param read_len
	 *            IN-读取字节数
	 * @param buf_read
	 *            IN/OUT-存放读取数据的存储空间 <br>
	 */
	public int MC_Read_AT24C02(int start_address, int read_len, byte[] buf_read) {
		// Reads through the generic read APDU. Model 3 passes header byte 0x12 and packtype 1, so
		// the command gets its XOR byte.
		Log.d("BLEReader", "MC_Read_AT24C02()");

		if (device_model == 2) {
			return CQCT_MC_Read_AT24C02(start_address, read_len, buf_read);
		} else {
			if (device_model == 3) {
				return MC_Read_Common(start_address, read_len, buf_read, (byte) 0x12, 1);
			} else {
				return MC_Read_Common(start_address, read_len, buf_read);
			}
		}
	}

	private int CQCT_MC_Read_AT24C02(int start_address, int read_len, byte[] buf_read) {
		Log.e("SYD_OTA", "   unsupported");
		return -101;
	}

	/**
	 * SLE4442卡操作-读 <br>
	 * 
	 * @param zone
	 *            IN-存储区 <br>
	 *            0:MZ <br>
	 *            1:PZ <br>
	 *            2:SZ <br>
	 * @param start_address
	 *            IN-开始地址
	 * @param read_len
	 *            IN-读取字节数
	 * @param buf_read
	 *            IN/OUT-存放读取数据的存储空间 <br>
	 */
	public int MC_Read_SLE4442(int zone, int start_address, int read_len, byte[] buf_read) {
		Log.d("BLEReader", "MC_Read_SLE4442()");
		Log.d("BLEReader", "   zone=" + zone + " (" + getZoneName(1, zone) + ")");

		if (device_model == 2) {
			return CQCT_MC_Read_SLE4442(zone, start_address, read_len, buf_read);
		} else {
			// Zone 0 is a plain memory read, as in MC_Read_AT24C02. Zones 1 and 2 require start 0
			// and build their own commands.
			if (zone == 0)
				if (device_model == 3) {
					return MC_Read_Common(start_address, read_len, buf_read, (byte) 0x12, 1);
				} else {
					return MC_Read_Common(start_address, read_len, buf_read);
				}
			else if (zone == 1) {
				if (start_address != 0) {
					Log.e("BLEReader", "   err:for PZ, start_address must = 0");
					return -1;
				}
				// The zone goes where makeCAPDU_MC_Read_SLE4442 expects a card type, which is how
				// that method picks the command. read_len becomes the length byte.
				byte[] capdu = makeCAPDU_MC_Read_SLE4442(zone, start_address, read_len);
				if (device_model == 3) {
					return MC_Read_Raw(capdu, start_address, read_len, buf_read, 4000, (byte) 0x12, 1);
				} else {
					return MC_Read_Raw(capdu, start_address, read_len, buf_read, 4000);
				}
			} else if (zone == 2) {
				if (start_address != 0) {
					Log.e("BLEReader", "   err:for SZ, start_address must = 0");
					return -1;
				}
				if (read_len != 4) {
					Log.e("BLEReader", "   err:for SZ, read_len must = 4");
					return -1;
				}
				byte[] capdu = makeCAPDU_MC_Read_SLE4442(zone, start_address, read_len);
				if (device_model == 3) {
					return MC_Read_Raw(capdu, start_address, read_len, buf_read, 4000, (byte) 0x12, 1);
				} else {
					return MC_Read_Raw(capdu, start_address, read_len, buf_read, 4000);
				}
			} else {
				Log.e("BLEReader", "   err:invalid parameter, zone must be MZ,PZ,SZ");
				return -1;
			}
		}
	}

	private int CQCT_MC_Read_SLE4442(int zone, int start_address, int read_len, byte[] buf_read) {
		Log.e("SYD_OTA", "   unsupported");
		return -101;
	}

	private int MC_Read_Common(int start_address, int read_len, byte[] buf_read) {
		return MC_Read_Common(start_address, read_len, buf_read, (byte) 0x12, 0);
	}

	/**
	 * A null command means makeCAPDU_MC_Read refused the length, reported as -53. with_sw1sw2 is
	 * passed on as Raw_transmitApdu's packtype.
	 */
	private int MC_Read_Common(int start_address, int read_len, byte[] buf_read, byte STYPE_VALUE, int with_sw1sw2) {
		byte[] capdu = makeCAPDU_MC_Read(start_address, read_len);
		if (capdu != null) {
			return MC_Read_Raw(capdu, start_address, read_len, buf_read, 4000, STYPE_VALUE, with_sw1sw2);
		} else {
			return -53;
		}
	}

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
        // Model 3 checks the range, converts the zone address into a linear card address with
        // Convert_Address_AT88SC1608, reads, and then runs ConvertHelper.lsbmsb over the whole
        // rbuffer, including bytes past the count read. Other models check the fixed-size zones
        // and send a zone-specific command with a 2000 ms wait.
        Log.d("BLEReader", "MC_Read_AT88SC102()");
        Log.d("BLEReader", "   zone=" + zone + " (" + getZoneName(4, zone) + ")");

        if (device_model == 2) {
            return CQCT_MC_Read_AT88SC102(zone, start, rlen, rbuffer);
        }

        int ret = -7;
        if (device_model == 3) {
            // invalid parameter, verify read space failed.
            if (!Verify_Space_AT88SC102_W1981(zone, start, rlen)) {
                Log.e("BLEReader", "   err:invalid parameter, verify read space failed.");
                return -1;
            }

            // Start addr rearrange
            start = Convert_Address_AT88SC1608(zone, start);

            // For AZ1 (zone 5), start 3 becomes card address 25.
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
        // FZ reads are allowed only on model 1. The CAPDU builder returns null for unknown zones
        // and for model-3 lengths over 256, and both cases are reported as -53.
        Log.d("BLEReader", "MC_Read_AT88SC1608()");
        Log.d("BLEReader", "   zone=" + zone + " (" + getZoneName(3, zone) + ")");

        if (device_model == 2) {
            return CQCT_MC_Read_AT88SC1608(zone, start, rlen, rbuffer);
        }

        int ret = -7;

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

    private int MC_Read_Raw(byte[] capdu, int start, int rlen, byte[] rbuffer, int timeout) {
        return MC_Read_Raw(capdu, start, rlen, rbuffer, timeout, (byte) 0x12, 0);
    }

    /**
     * pwr and voltage_select are passed on as Raw_transmitApdu's header byte and packtype. The
     * reply buffer is rlen + 2 so the data and the SW fit: reading 4 bytes expects 6, and a longer
     * reply fails with -42. On 9000 the data is copied into rbuffer up to its size; with rbuffer
     * null, only the length is returned.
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
            byte[] responseBuffer = new byte[rlen + 2];
            ret = MC_transmitApdu(capdu, responseBuffer, timeout, pwr, voltage_select);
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
                    if (rbuffer == null) {
                        // no output buffer: only report the data length
                        ret = data.length;
                        Log.d("BLEReader", "   out_len=" + data.length);
                    } else {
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
                    // Read-specific status words map to -53 to -57. The card-state words that
                    // follow use the same model rules as ICC_Reset.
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
        // Routing mirrors MC_Read_AT24C02: model 2 is unsupported, model 3 uses XOR framing, and
        // other models use plain framing.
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
        // Zone 0 writes main memory through the generic write. Zone 1 accepts only ranges inside
        // 32 bytes, so start 30 with 3 bytes fails at 33. Any other zone, including 2, returns -1.
        Log.d("BLEReader", "MC_Write_SLE4442()");
        Log.d("BLEReader", "   zone=" + zone + " (" + getZoneName(1, zone) + ")");

        if (device_model == 2) {
            return CQCT_MC_Write_SLE4442(zone, startAddress, writeData, dataOffset, writeLen);
        }

        int ret = -7;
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

        byte[] CAPDU = makeCAPDU_MC_Write(startAddress, writeData, dataOffset, writeLen);
        if (CAPDU == null) {
            return -66;
        }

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
        // Model 3 checks both the range and writability, converts the address, and writes a copy
        // of the data after ConvertHelper.lsbmsb, so the caller's buffer stays as it was. Other
        // models check writability only and send the zone-specific command.
        Log.d("BLEReader", "MC_Write_AT88SC102()");

        if (device_model == 2) {
            return CQCT_MC_Write_AT88SC102(zone, startAddress, writeData, dataOffset, writeLen);
        }

        int ret = -7;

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
            try {
                sio = new byte[writeLen];
                System.arraycopy(writeData, dataOffset, sio, 0, writeLen);
                ConvertHelper.lsbmsb(sio);
            } catch (Exception e) {
                e.printStackTrace();
                return -7;
            }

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
        // CZ and FZ writes are refused on models other than 1. A null command from the builder,
        // for an unknown zone or a model-3 length of 256 or more, becomes -66.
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
     * Validates the write arguments, then sends the command with a 2-byte reply buffer, so a reply
     * with data beyond the SW fails in Raw_transmitApdu with -42. The SW maps to 0 on 9000, or to
     * a write-specific code from -63 to -70, followed by the shared card-state codes.
     */
    private int MC_Write_Raw(byte[] capdu, int start, byte[] wdata, int doff, int wlen, int timeout, byte pw_on, int voltage) {
        int ret = -7;
        byte[] sw;
        byte[] data;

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
        // pin_len is passed in the zone position of MC_OperatePIN_Common, so it must hold the zone
        // number: 2 for SC, or on models other than 3 also 6 for EZ1 or 8 for EZ2. That method
        // checks each against pin_data.length. Model 3 first converts a copy of the PIN with
        // ConvertHelper.lsbmsb.
        Log.d("BLEReader", "MC_VerifyPIN_AT88SC102()");

        if (device_model == 2) {
            return CQCT_MC_VerifyPIN_AT88SC102(pin_len, pin_data, tries);
        }

        if (device_model == 3) {
            // 复制一份再转换，避免修改调用者的 pin_data
            byte[] sio;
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

/**
 * 蓝牙读卡器	Bluetooth card reader
 */
	/**
	 * Verifies a PIN of an AT88SC1608 card.
	 * @param zone the zone whose password is verified
	 * @param pin_read_write 0: write password, 1: read password
	 * @param pin the PIN
	 * @param retry_times receives the remaining retry times when verification fails
	 * @return 0 on success, <0 on failure
	 */
	public int MC_VerifyPIN_AT88SC1608(int zone, int pin_read_write, byte[] pin, int[] retry_times)
	{
		// Verifies a 3-byte PIN for zones 0 to 7. pin_read_write 0 selects the write password; any
		// other value selects the read password.
		Log.d("BLEReader", "MC_VerifyPIN_AT88SC1608()");
		if ( device_model == 2 )	// CQCT
			return CQCT_MC_VerifyPIN_AT88SC1608(zone, pin_read_write, pin, retry_times);
		else
			return MC_OperatePIN_Common(3, 1, pin_read_write, zone, pin, retry_times);	// AT88SC1608, verify
	}

	private int CQCT_MC_VerifyPIN_AT88SC1608(int zone, int pin_read_write, byte[] pin, int[] retry_times)
	{
		Log.e("SYD_OTA", "   unsupported");
		return -101;
	}

	public int MC_VerifyPIN_SLE4442(byte[] password, int[] retry_times)
	{
		// Always the SZ zone with a 3-byte PIN.
		Log.d("BLEReader", "MC_VerifyPIN_SLE4442()");
		if ( device_model == 2 )	// CQCT
			return CQCT_MC_VerifyPIN_SLE4442(password, retry_times);
		else
			return MC_OperatePIN_Common(1, 1, 2, 2, password, retry_times);	// SLE4442, verify, zone SZ
	}

	private int CQCT_MC_VerifyPIN_SLE4442(byte[] password, int[] retry_times)
	{
		Log.e("SYD_OTA", "   unsupported");
		return -101;
	}

	/**
	 * Updates a PIN of an AT88SC102 card.
	 * @param zone the zone whose password is updated
	 * @param new_password the new password
	 * @return 0 on success, <0 on failure
	 */
	public int MC_UpdatePIN_AT88SC102(int zone, byte[] new_password)
	{
		// Updates the PIN of the given zone and reports no retry count. Model 3 converts a copy
		// first, as in the verify path.
		Log.d("BLEReader", "MC_UpdatePIN_AT88SC102()");
		if ( device_model == 2 )	// CQCT
			return CQCT_MC_UpdatePIN_AT88SC102(zone, new_password);
		else if(device_model == 3)	// S500
		{
			byte pin[];
			try {
				pin = new byte[new_password.length];
				System.arraycopy(new_password, 0, pin, 0, new_password.length);
				ConvertHelper.lsbmsb(pin);
			} catch (Exception e){
				e.printStackTrace();
				return -7;
			}
			return MC_OperatePIN_Common(4, 2, 2, zone, pin, null);	// AT88SC102, update
		}
		else
			return MC_OperatePIN_Common(4, 2, 2, zone, new_password, null);	// AT88SC102, update
	}

	private int CQCT_MC_UpdatePIN_AT88SC102(int zone, byte[] new_password)
	{
		Log.e("SYD_OTA", "   unsupported");
		return -101;
	}

	/**
	 * Updates a PIN of an AT88SC1608 card.
	 * @param zone the zone whose password is updated
	 * @param pin_read_write 0: write password, 1: read password
	 * @param new_password the new password
	 * @return 0 on success, <0 on failure
	 */
	public int MC_UpdatePIN_AT88SC1608(int zone, int pin_read_write, byte[] new_password)
	{
		Log.d("BLEReader", "MC_UpdatePIN_AT88SC1608()");
		if ( device_model == 2 )	// CQCT
			return CQCT_MC_UpdatePIN_AT88SC1608(zone, pin_read_write, new_password);
		else
			return MC_OperatePIN_Common(3, 2, pin_read_write, zone, new_password, null);	// AT88SC1608, update
	}

	private int CQCT_MC_UpdatePIN_AT88SC1608(int zone, int pin_read_write, byte[] new_password)
	{
		Log.e("SYD_OTA", "   unsupported");
		return -101;
	}

	/**
	 * Updates the PIN of an SLE4442 card.
	 * @param password the new password
	 * @return 0 on success, <0 on failure
	 */
	public int MC_UpdatePIN_SLE4442(byte[] password)
	{
		Log.d("BLEReader", "MC_UpdatePIN_SLE4442()");
		if ( device_model == 2 )	// CQCT
			return CQCT_MC_UpdatePIN_SLE4442(password);
		else
			return MC_OperatePIN_Common(1, 2, 2, 2, password, null);	// SLE4442, update, zone SZ
	}

	private int CQCT_MC_UpdatePIN_SLE4442(byte[] password)
	{
		Log.e("SYD_OTA", "   unsupported");
		return -101;
	}

	/*
	 * cardType: 1 - SLE4442, 3 - AT88SC1608, 4 - AT88SC102
	 * operateType: 1 - verify, 2 - update
	 * PAC_mode: for AT88SC1608, 0 - write password, otherwise read password
	 */
	private int MC_OperatePIN_Common(int cardType, int operateType, int PAC_mode, int zone, byte[] pin, int[] retry_times)
	{
		// Builds the verify (INS 20) or update (INS 24) command for the card type and sends it
		// with a 2-byte reply buffer. Returns 0 on 9000, otherwise a negative code. On a verify
		// failure 63Cx, x is stored in retry_times[0] when the array is given.
		Log.d("BLEReader", "   zone=" + zone + " (" + getZoneName(cardType, zone) + ")");
		if (cardType == 4) Log.d("BLEReader", "   pin(MSB) length=" + (pin!=null ? pin.length : -1));
		else Log.d("BLEReader", "   pin length=" + (pin!=null ? pin.length : -1));

		if (operateType != 1 && operateType!= 2)
		{
			Log.e("BLEReader", "   err:invalid operate mode");
			return -1;
		}

		if (pin == null)
		{
			Log.e("BLEReader", "   err:invalid parameter, pin is null");
			return -1;
		}


		byte[] cmd = null;
		// Model 3 accepts only SC with a 2-byte PIN, using a 5-byte header; verify is 00 20 00 00
		// 02 followed by the PIN.
		if (cardType == 4)	// AT88SC102
		{
			if ( device_model == 3 )	// S500
			{
				if (zone != 2)
				{
					Log.e("BLEReader", "   err:invalid parameter, zone must be SC for W1981");
					return -1;
				}

				if (pin.length!=2)
				{
					Log.e("BLEReader", "   err:invalid parameter, for SC, pin length must be 2");
					return -1;
				}

				cmd = new byte[5+pin.length];
				cmd[0] = 0;		// CLA fixed 0
				if (operateType == 1)
				{
					cmd[1] = 0x20;		// INS: verify
				}
				else if (operateType == 2)
				{
					cmd[1] = 0x24;		// INS: update
				}

				cmd[2] = 0x00;
				cmd[3] = 0x00;

				cmd[4] = (byte)pin.length;
				System.arraycopy(pin, 0, cmd, 5, pin.length);
			}
			else
			{
				// Other models put the zone's password number in P1 and the PIN length in P2, with
				// no separate length byte. EZ1 verify becomes 00 20 01 06 followed by the 6 PIN
				// bytes.
				int zone_value = 0;		// SC, EZ1, EZ2
				if (zone == 2)	// SC
				{
					if (pin.length!=2)
					{
						Log.e("BLEReader", "   err:invalid parameter, for SC, pin length must be 2");
						return -1;
					}
					zone_value = 0;
				}
				else if (zone == 6)	// EZ1
				{
					if (pin.length!=6)
					{
						Log.e("BLEReader", "   err:invalid parameter, for EZ1, pin length must be 6");
						return -1;
					}
					zone_value = 1;
				}
				else if (zone == 8)	// EZ2
				{
					if (pin.length!=4)
					{
						Log.e("BLEReader", "   err:invalid parameter, for EZ2, pin length must be 4");
						return -1;
					}
					zone_value = 2;
				}
				else
				{
					Log.e("BLEReader", "   err:invalid parameter, zone must be SC,EZ1,EZ2");
					return -1;
				}

				cmd = new byte[4+pin.length];	// 命令 		command
				cmd[0] = 0;		// CLA fixed 0
				if (operateType == 1)
				{
					cmd[1] = 0x20;		// INS: verify
				}
				else if (operateType == 2)
				{
					cmd[1] = 0x24;		// INS: update
				}
				cmd[2] = (byte)zone_value;
				cmd[3] = (byte)pin.length;
				System.arraycopy(pin, 0, cmd, 4, pin.length);
			}

		}
		else if(cardType==1)	// SLE4442
		{
			// Verify becomes 00 20 00 00 03 followed by the 3 PIN bytes.
			if (zone != 2)
			{
				Log.e("BLEReader", "   err:invalid parameter, zone must be SZ");
				return -1;
			}

			if (pin.length!=3)
			{
				Log.e("BLEReader", "   err:invalid parameter, for SZ, pin length must be 3");
				return -1;
			}

			cmd = new byte[5+pin.length];
			cmd[0] = 0;		// CLA fixed 0
			if (operateType == 1)
			{
				cmd[1] = 0x20;		// INS: verify
			}
			else if (operateType == 2)
			{
				cmd[1] = 0x24;		// INS: update
			}
			cmd[2] = 0;
			cmd[3] = 0;
			cmd[4] = (byte)pin.length;
			System.arraycopy(pin, 0, cmd, 5, pin.length);

		}
		else if (cardType==3)	// AT88SC1608
		{
			if (pin.length != 3) {
				Log.e("BLEReader", "   err:invalid parameter, pin length must be 3");
				return -1;
			}

			// zone_value starts at 6, so case 6 needs no assignment. P2 is zone_value + 1 for
			// verify and zone_value for update. Verifying the read password of zone 2 sends 00 20
			// 01 03 03 plus the PIN; updating it sends 00 24 01 02 03 plus the PIN.
			int zone_value = 6;		// password group of the zone
			switch (zone) {
				case 0:
					zone_value = 0;
					break;
				case 1:
					zone_value = 1;
					break;
				case 2:
					zone_value = 2;
					break;
				case 3:
					zone_value = 3;
					break;
				case 4:
					zone_value = 4;
					break;
				case 5:
					zone_value = 5;
					break;
				case 6:
					break;
				case 7:
					zone_value = 7;
					break;

				default:
					Log.e("BLEReader", "   err:invalid parameter, zone can't be CZ or FZ");
					return -1;
			}

			cmd = new byte[5 + pin.length];
			cmd[0] = 0;        // CLA fixed 0
			if (operateType == 1) {
				cmd[1] = 0x20;        // INS: verify
			} else if (operateType == 2) {
				cmd[1] = 0x24;        // INS: update
			}
			if (PAC_mode == 0) {        // PIN_WRITE
				cmd[2] = 0x00;    // P1, write password
			} else {                            // PIN_READ
				cmd[2] = 0x01;	// P1, read password
			}
			if (operateType == 1) {
				cmd[3] = (byte) (zone_value + 1);    // P2
			} else if (operateType == 2) {
				cmd[3] = (byte) zone_value;    // P2
			}

			cmd[4] = 0x03;        // LC
			System.arraycopy(pin, 0, cmd, 5, pin.length);        //      Data Field
		}
		else
		{
			Log.e("BLEReader", "   err:invalid parameter, card type must be SLE4442 or AT88SC102 or AT88SC1608");
			return -1;
		}

		try
		{
			byte[] response = new byte[2];	//    应答接收数据长度, SW1SW2

			int len = 0;
			// Model 3 adds the header byte and the XOR byte. Other models use MC_transmitApdu's
			// plain mode-3 framing.
			if (device_model == 3) {	// S500
				len = MC_transmitApdu(cmd, response, 4000, (byte) 0x12, 1);
			} else {
				len = MC_transmitApdu(cmd, response, 4000);  // transmit 命令发送
			}

			if (len <= 0)
			{
				Log.e("BLEReader", "   err, transmit failed, ret=" + len);
				return len;
			}

			byte[] SW = getICC_SW(response, len);	// 状态字	SW, SW1，SW2 用于定位执行错误
			byte[] data = getICC_Data(response, len);	// 返回数据 data

			if (SW == null)
			{
				Log.e("BLEReader", "   err, sw=null");
				return -71;
			}
			else if ((SW[0]==(byte)0x90) && SW[1]==0) 
			{
				if (data != null) Log.w("BLEReader", "   why it has data for operate pin???");
				return 0;
			}
			else if ((SW[0]==(byte)0x63) && (SW[1]&(byte)0xF0)==(byte)0xC0)	// PIN 验证失败，错误
			{
				// The low nibble of SW2 is the number of retries left: 63 C2 stores 2 and returns
				// -77.
				int k = SW[1]&0x0F;	// Leave the last 4 bit for retry times
				if (retry_times!=null && retry_times.length>0) retry_times[0] = k;
				Log.e("BLEReader", "   Verify Failed, pin retry times=" + k + ", ret=-77");
				return -77;
			}
			else if (SW[0] == (byte)0x65 && SW[1]==(byte)0x81)
			{
				Log.e("BLEReader", "   write EEPROM failed, ret=-79");
				return -79;
			}
			else if (SW[0] == (byte)0x67&& SW[1]==0)
			{
				Log.e("BLEReader", "   invalid pin length, ret=-72");
				return -72;
			}
			else if (SW[0] == (byte)0x69 && SW[1]==(byte)0x80)
			{
				Log.e("BLEReader", "   invalid address, ret=-76");
				return -76;
			}
			else if (SW[0] == (byte)0x69 && SW[1]==(byte)0x82)
			{
				Log.e("BLEReader", "   Unsatisfactory security, ret=-73");
				return -73;
			}
			else if (SW[0] == (byte)0x6A && SW[1]==(byte)0x86)
			{
				Log.e("BLEReader", "   wrong User PIN, ret=-75");
				return -75;
			}
			else if (SW[0] == (byte)0x6F && SW[1]==(byte)0xF0)
			{
				Log.e("BLEReader", "   comm timeout, ret=-78");
				return -78;
			}
			else if (SW[0] == (byte)0x6d && SW[1]==(byte)0x0&&(device_model == 3))
			{
				Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", SW[0], SW[1]) + " ret=-102");
				return -102;
			}
			else if (SW[0] == (byte)0x82 && SW[1]==(byte)0xf0&&(device_model == 3))
			{
				Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", SW[0], SW[1]) + " ,ret=-103");
				return -103;
			}
			else if (SW[0] == (byte)0x62 && SW[1]==(byte)0x00 &&(device_model == 3))
			{
				Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", SW[0], SW[1]) + " (Card not Found),ret=-101");
				return -101;
			}
			else if (SW[0] == (byte)0x62 && SW[1]==(byte)0x01 &&(device_model == 3))
			{
				Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", SW[0], SW[1]) + " (Card not Found),ret=-101");
				return -101;
			}
			else if (SW[0] == (byte)0x9f && SW[1]==(byte)0xff)
			{
				Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", SW[0], SW[1]) + " (Card not Found),ret=-101");
				return -101;
			}
			else if (SW[0] == (byte)0xff&& SW[1]==(byte)0x01)
			{
				Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", SW[0], SW[1]) + " (Card Ejected),ret=-102");
				return -102;
			}
			else if (SW[0] == (byte)0xff && SW[1]==(byte)0x02)
			{
				Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", SW[0], SW[1]) + " (Memory Card Instruct Exception),ret=-103");
				return -103;
			}
			//other error code
			else
			{
				Log.e("BLEReader", "   err, sw=" + String.format("%02X%02X", SW[0], SW[1]) + " ,ret=-74");
				return -74;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("BLEReader", "   ret=-50");
			return -50;
		}

	}

	/**
	 * if has exception happens, should return minus(<0) value
	 * @param zone
	 * @return 0 (the lowest secure level), 1, 2, 3, 4 (the highest secure level), 
	 * <=0
	 */
	public int MC_PAC_AT88SC102(int zone)
	{
		// Reads the 2-byte SCAC zone, sets the low four bits of its first byte and maps the high
		// bits to a level: 0x7A becomes 0x7F, which is level 3. Any other pattern gives -81, and a
		// zero-length read gives -80.
		Log.d("BLEReader", "MC_PAC_AT88SC102()");

		if ( device_model == 2 )	// CQCT
			return CQCT_MC_PAC_AT88SC102(zone);

		if (zone != 3)	// SCAC
		{
			Log.e("BLEReader", "   err:invalid parameter, zone must be SCAC");
			return -1;
		}

		byte[] SCAC = new byte[2];
		int len = MC_Read_AT88SC102(3, 0, 2, SCAC);
		if (len <= 0)
		{
			Log.e("BLEReader", "   read SCAC failed, ret=" + len);
			return len<0 ? len : -80;
		}

		Log.d("BLEReader", "   SCAC=" + PosUtils.bcdToString(SCAC));

		SCAC[0] |= 0x0F;	// Ignore the lowest 4 bits for comparison

		int pac = -81;	// security level, -81 if unknown
		if (SCAC[0] == (byte)0xFF)
			pac = 4;	// the highest security level
		else if (SCAC[0] == (byte)0x7F)
			pac = 3;
		else if (SCAC[0] == (byte)0x3F)
			pac = 2;
		else if (SCAC[0] == (byte)0x1F)
			pac = 1;
		else if (SCAC[0] == (byte)0x0F)
			pac = 0;	// the lowest security level

		Log.d("BLEReader", "   pac=" + pac);

		return pac;
	}

	private int CQCT_MC_PAC_AT88SC102(int zone)
	{
		Log.e("SYD_OTA", "   unsupported");
		return -101;
	}


	/**
	 * if has exception happens, should return minus(<0) value
	 * @return 3(the highest secure level), 2, 1, 0 (the lowest secure level),
	 * <=0
	 */
	public int MC_PAC_SLE4442()
	{
		// Reads the 4 SZ bytes and keeps the low 3 bits of the first one: 0x06 gives level 2,
		// while 0x05 matches no level and gives -81.
		Log.d("BLEReader", "MC_PAC_SLE4442()");

		if ( device_model == 2 )	// CQCT
			return CQCT_MC_PAC_SLE4442();

		byte[] SZ = new byte[4];
		int len = MC_Read_SLE4442(2, 0, 4, SZ);	// zone SZ
		if (len <= 0)
		{
			Log.e("BLEReader", "   read SZ failed, ret=" + len);
			return len<0 ? len : -80;
		}

		Log.d("BLEReader", "   SZ[0]=" + String.format("%02X", SZ[0]));

		SZ[0] &= 0x07;	// Leave the lowest 3 bits for comparison

		int pac = -81;	// security level: 0-the lowest, 3-the highest, -81 if unknown
		if (SZ[0] == (byte)0x07)
			pac = 3;	// the highest security level
		else if (SZ[0] == (byte)0x06)
			pac = 2;
		else if (SZ[0] == (byte)0x04)
			pac = 1;
		else if (SZ[0] == (byte)0x00)
			pac = 0;	// the lowest security level

		Log.d("BLEReader", "   pac=" + pac);

		return pac;
		
	}

	private int CQCT_MC_PAC_SLE4442()
	{
		Log.e("SYD_OTA", "   unsupported");
		return -101;
	}

	/**
	 * @param zone 	a specific zone(CZ or FZ will be wrong)
	 * @param pin_read_write 	指定cz中的用于操作ezn的password
	 *          0, the write password of the zone is checked
	 *          1, the read password of the zone is checked
	 * @return 8(the highest secure level) ... 0 (the lowest secure level),
	 * <0 on failure
	 */
	public int MC_PAC_AT88SC1608(int zone, int pin_read_write)
	{
		Log.d("BLEReader", "MC_PAC_AT88SC1608()");
		Log.d("BLEReader", "   zone=" + zone);
		Log.d("BLEReader", "   pin_read_write=" + pin_read_write);

		// This local copy shadows the field for the rest of the method.
		int device_model = this.device_model;
		if ( device_model == 2 )	// CQCT
			return CQCT_MC_PAC_AT88SC1608(zone, pin_read_write);

		int zone_value = 0;		// UZ0 to UZ7
		switch (zone)
		{
			case 0:
				zone_value = 0;
				break;
			case 1:
				zone_value = 1;
				break;
			case 2:
				zone_value = 2;
				break;
			case 3:
				zone_value = 3;
				break;
			case 4:
				zone_value = 4;
				break;
			case 5:
				zone_value = 5;
				break;
			case 6:
				zone_value = 6;
				break;
			case 7:
				zone_value = 7;
				break;

			default:
				Log.e("BLEReader", "   err:invalid parameter, zone must be UZ0~UZ7");
				return -1;
		}

		if (pin_read_write != 0 && pin_read_write != 1)	// PIN_WRITE, PIN_READ
		{
			Log.e("BLEReader", "   err:invalid parameter, pin type must be PIN_WRITE or PIN_READ");
			return -1;
		}

		// Reads 64 bytes of the configuration zone starting at address 64, which the loop treats
		// as 8 groups of 8 bytes.
		byte[] CZ = new byte[64];
		int len = MC_Read_AT88SC1608(8, 64, 64, CZ);	// zone CZ
		if (len <= 0)
		{
			Log.e("BLEReader", "   read CZ failed, ret=" + len);
			return len<0 ? len : -80;
		}

		Log.d("BLEReader", "   CZ read, len=" + len);
		Log.d("BLEReader", "   [Passwords := PAC(0) Write(3) PAC(0) Read (3)");
		int pac = 0, j = 0;
		// Group i starts at 8*i. Its write PAC is the first byte of the group and its read PAC the
		// fifth. For zone 3 with the read password, CZ[28] is used, and 0xF0 there gives level 4.
		// The level equals the number of leading 1 bits.
		for (int i=0; i<8; i++)	// 8 password groups of 8 bytes each
		{
			Log.d("BLEReader", "   [Passwords " + i + "] PAC(W)=" + String.format("%02X", CZ[j]) + " PAC(R)=" + String.format("%02X", CZ[j+4]));
			if (zone_value == i)
			{
				byte value;
				if (pin_read_write == 0)	// PIN_WRITE
					value = CZ[j];
				else
					value = CZ[j+4];
				
				if (value == (byte)0xFF)
					pac = 8;
				else if (value == (byte)0xFE)
					pac = 7;
				else if (value == (byte)0xFC)
					pac = 6;
				else if (value == (byte)0xF8)
					pac = 5;
				else if (value == (byte)0xF0)
					pac = 4;
				else if (value == (byte)0xE0)
					pac = 3;
				else if (value == (byte)0xC0)
					pac = 2;
				else if (value == (byte)0x80)
					pac = 1;
				else if (value == (byte)0x00)
					pac = 0;	// the lowest security level
				else
					pac = -81;	// unknown
			}
			j = j + 8;
		}

		Log.d("BLEReader", "   pac=" + pac);

		return pac;		
	}


	private int CQCT_MC_PAC_AT88SC1608(int zone, int pin_read_write)
	{
		Log.e("SYD_OTA", "   unsupported");
		return -101;
	}	

	/**
	 * Statuses 10, 11, 12, 13, 20 and 21 end the update: the receiver is unregistered, the second
	 * counter cleared and the timer stopped. Every status, including the progress values 1, 2 and
	 * 3, then goes to the application when a callback is set. unregisterReceiver throws for a
	 * receiver that is not registered, so an ending status must follow OTA_Start's registration.
	 */
	private void callback_ota(int ret, Object data)
	{
		switch (ret)
		{
			// OTA finished statuses
			case 10:
			case 11:
			case 12:
			case 13:
			case 20:
			case 21:
				Log.d("SYD_OTA", "ota finished, status=" + ret);
				this.mContext.unregisterReceiver(mGattUpdateReceiver);

				ota_established_seconds.set(0);	// reset
				OTA_StopTimer();
				break;
				
			default:
				break;
		}

		if (callback != null) callback.onOTA(ret, data);
	}

	/**
	 * Lists every action that broadcastUpdate sends, so the receiver hears connection, data and
	 * RSSI events.
	 */
	private IntentFilter makeGattUpdateIntentFilter() 
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bluetooth.ble.GATT_CONNECTED");
		intentFilter.addAction("com.bluetooth.ble.GATT_DISCONNECTED");
		intentFilter.addAction("com.bluetooth.ble.GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.bluetooth.ble.ACTION_DATA_CHANGED");
		intentFilter.addAction("com.bluetooth.ble.ACTION_DATA_READ");
		intentFilter.addAction("com.bluetooth.ble.ACTION_DATA_WRITE");
		intentFilter.addAction(ACTION_RSSI_READ);

		return intentFilter;
	}

	/**
	 * Sends the intent through the application context. The receiver sees it only while
	 * OTA_Start's registration is in place.
	 */
	private void broadcastUpdate(String action)
	{
		Log.d("SYD_OTA", "broadcastUpdate1, action=" + action);
		final Intent intent = new Intent(action);
		mContext.sendBroadcast(intent);
	}

	/**
	 * The integer goes under the extra "value", which mGattUpdateReceiver reads as the write
	 * status.
	 */
	private void broadcastUpdate(String action, int value)
	{
		Log.d("SYD_OTA", "broadcastUpdate2, action=" + action);
		final Intent intent = new Intent(action);
		intent.putExtra("value", value);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Carries the status under "value" and the bytes under "data".
	 */
	private void broadcastUpdate(final String action, final int value,
			final byte[] rawData) {
		Log.d("", "broadcastUpdate3, action=" + action);
		Intent intent = new Intent(action);
		intent.putExtra("value", value);
		intent.putExtra("data", rawData);
		BLEReader.this.mContext.sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		Log.d("", "broadcastUpdate4, action=" + action);
		final Intent intent = new Intent(action);
		intent.putExtra("value", characteristic.getValue());
		BLEReader.this.mContext.sendBroadcast(intent);
	}

	/**
	 * Resets every packet, section and checksum counter and the step to zero, and puts g_OTA_Doing
	 * back into write-driven mode.
	 */
	private void OTA_Process_init() {
		this.SendPacketID = 0;
		this.SendPacketAllNum = 0;
		this.CRC = 0;
		this.actionType = 0;
		this.SendSectionID = 0;
		this.SECTION_CRC = 0;
		this.MAX_TRANS_SECTIONALL_SIZE = 0;
		g_OTA_Doing = 0;
		this.ota_send_counter = 0;
	}

	private void OTA_Process_repeat() {
	}

	// Handles the device's response according to the current OTA step (actionType)
	private void OTA_Process_doing(final int nRet, final byte[] data) {
		// Advances the OTA state by one step per write or read result. Step 3 (erase acknowledged)
		// waits 3 s, starts the 15-byte transfer and reports status 1. Step 4 sends the next
		// 15-byte packet, and step 1 the next 20-byte section packet. Step 2 checks the device CRC
		// and starts the next section. Steps 5 and 8 request the upgrade, steps 6 and 7 drive the
		// 24K path, and steps 9 and 10 report the result. Each call reports the elapsed time as
		// status 3.
		if (this.actionType == 3) {
			final Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					OTA_Write_Flash_Start();
				}
			}, 3 * 1000);
			// 抹除Flash成功
			callback_ota(1, "");
		} else if (this.actionType == 4) {
			this.OTA_Write_All_Flash(nRet);
		} else if (this.actionType == 1) {
			this.OTA_Write_Section_All_Flash(nRet);
		} else if (this.actionType == 2) {
			this.OTA_Write_Flash_Continue_V30(data);
		} else if (this.actionType == 5) {
			this.OTA_Upgrade_Flash_V20(this.all_flash_data.length, this.CRC);
		} else if (this.actionType == 6) {
			this.Write24KFlash_Start();
		} else if (this.actionType == 7) {
			this.Write24KFlash_All(nRet);
		} else if (this.actionType == 8) {
			this.OTA24K_Upgrade_Flash(this.all_flash_data.length, this.CRC);
		} else if (this.actionType == 9) {
			// The finish reply must start with 14, the value of EVT_COMMAND_COMPLETE, and carry 1
			// in its fourth byte. Only then is status 20 reported and oat_start_result set.
			final boolean rspCmd = (data[0] & 0xFF) == 14;
			final boolean rspResult = (data[3] & 0xFF) == 0x01;
			if (rspCmd & rspResult) {
				callback_ota(20, "ACTIONTYPE_CMD_FW_FINISH");
				this.oat_start_result = true;
			} else {
				callback_ota(10, "ACTIONTYPE_CMD_FW_FINISH");
			}
			this.OTA_Process_init();
		} else if (this.actionType == 10) {
			callback_ota(21, "ACTIONTYPE_CMD_FW24k_FINISH");
			this.OTA_Process_init();
		}
		this.OTA_Update_EstablishedTime();
	}

	/**
	 * Adds every image byte into CRC, kept to 16 bits: the bytes FF and 02 give 0x0101. CRC must
	 * start at 0, which OTA_Start ensures by calling OTA_Process_init first.
	 */
	private int OTA_Process_Start() {
		Log.d("", "OTA_Process_Start");
		for (int i = 0; i < this.all_flash_data.length; i++) {
			final int a = this.all_flash_data[i] & 0xFF;
			this.CRC += a;
			this.CRC = this.CRC & 0xFFFF;
		}
		Log.i("", "" + this.CRC);
		return this.OTA_Erase_Flash();
	}

	/**
	 * Computes the same 16-bit sum into a local that only goes to the log, then starts the 24K
	 * erase.
	 */
	private int ProcessOTA24K_Start() {
		Log.d("", "ProcessOTA24K_Start");
		int readerStatus;
		int crcTmp = 0;
		for (int i = 0; i < this.all_flash_data.length; i++) {
			int a = 0;
			a = this.all_flash_data[i] & 0xFF;
			crcTmp = crcTmp + a;
			crcTmp = crcTmp & 0xFFFF;
		}
		Log.d("", "" + crcTmp);
		readerStatus = this.OTA24K_Erase_Flash();
		return readerStatus;
	}

	/**
	 * Packets hold 15 bytes, so the count rounds up: a 100-byte image needs 7. The first packet is
	 * sent here, and Write24KFlash_All sends the rest.
	 */
	private void Write24KFlash_Start() {
		Log.i("", "24K_OTA_Write_Flash_Start");
		final byte[] data = new byte[15];
		this.actionType = 7;
		this.SendPacketAllNum = this.all_flash_data.length / 15;
		if ((this.all_flash_data.length % 15) != 0) {
			this.SendPacketAllNum++;
		}
		System.arraycopy(this.all_flash_data, 0, data, 0, 15);
		this.OTA24K_Write_Flash(data, this.SendPacketID);
		this.SendPacketID++;
		this.OTA_Update_ProcessingRate(this.SendPacketID,
				this.SendPacketAllNum);
	}

	/**
	 * A zero status sends the next packet from offset 15 * SendPacketID. The last packet copies
	 * only the remaining bytes and switches the step to 8, so the next acknowledgement requests
	 * the upgrade. A non-zero status ends the update with status 11.
	 */
	private void Write24KFlash_All(final int nRet) {
		int tmpSend = 0;
		tmpSend = 15 * this.SendPacketID;
		final byte[] data = new byte[15];
		if (nRet == 0) {
			if (this.SendPacketID == this.SendPacketAllNum) {
				this.actionType = 0;
			} else {
				if (this.SendPacketID == this.SendPacketAllNum - 1) {
					System.arraycopy(this.all_flash_data, tmpSend, data, 0,
							this.all_flash_data.length - tmpSend);
					this.actionType = 8;
				} else {
					System.arraycopy(this.all_flash_data, tmpSend, data, 0, 15);
				}
				this.OTA24K_Write_Flash(data, this.SendPacketID);
				this.SendPacketID++;
			}
			this.OTA_Update_ProcessingRate(this.SendPacketID,
					this.SendPacketAllNum);
		} else {
			callback_ota(11, "Write24KFlash_All");
		}
	}

	private int OTA24K_Erase_Flash() {
		Log.d("", "OTA24K_Erase_Flash");
		int result;
		this.actionType = 6;
		final byte[] data = new byte[] {};
		result = this.OTA_sendData(data);
		this.OTA_Doing_Read_Characteristic_After_Write();
		return result;
	}

	@SuppressWarnings("unused")
	private void OTA_Speed_BLE() {
		Log.d("", "");
		final byte[] data = new byte[] {};
		this.OTA_sendUartData(data);
	}

	/**
	 * Packet layout in a 20-byte array: 21 13, the byte offset (low byte, then high), the length,
	 * then the data. Packet 3 starts at offset 45, written as 2D 00.
	 */
	private void OTA24K_Write_Flash(final byte[] data, final int sendPacketID) {
		final byte[] sendData = new byte[20];
		final int tmpSend = sendPacketID * 15;
		sendData[0] = 0x21;
		sendData[1] = 0x13;
		sendData[2] = (byte) (tmpSend & 0xFF);
		sendData[3] = (byte) ((tmpSend & 0xFF00) >> 8);
		sendData[4] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			sendData[i + 5] = data[i];
		}
		this.OTA_sendData(sendData);
		this.OTA_Doing_Read_Characteristic_After_Write();
	}

	private void OTA24K_Upgrade_Flash(final int size, final int CRC_24K) {
		Log.i("", "OTA24K_Upgrade_Flash CRC_24K:" + CRC_24K + "Size" + size);
		final byte[] data = new byte[] {};
		this.actionType = 10;
		this.OTA_sendData(data);
		this.OTA_Doing_Read_Characteristic_After_Write();
	}

	/**
	 * Step 3 is set before sending, so the erase acknowledgement starts the packet transfer. The
	 * return value only says whether the write was requested.
	 */
	private int OTA_Erase_Flash() {
		Log.i("", "OTA_Erase_Flash Start");
		this.actionType = 3;
		int result;
		final byte[] data = new byte[] {};
		result = this.OTA_sendData(data);
		this.OTA_Doing_Read_Characteristic_After_Write();
		return result;
	}

	/**
	 * Clears the second counter, because the erase delay has passed, then sends packet 0 and
	 * counts packets in units of 15 bytes.
	 */
	private void OTA_Write_Flash_Start() {
		Log.i("", "OTA_Write_Flash_Start");
		this.ota_established_seconds.set(0);// 重置倒计时计数
		final byte[] data = new byte[15];
		this.actionType = 4;
		this.SendPacketAllNum = this.all_flash_data.length / 15;
		if ((this.all_flash_data.length % 15) != 0) {
			this.SendPacketAllNum++;
		}
		System.arraycopy(this.all_flash_data, 0, data, 0, 15);
		Log.i("", "SendPacketID:" + this.SendPacketID);
		Log.i("", "SendPacketID:" + this.SendPacketAllNum);
		this.OTA_Write_Flash(data, this.SendPacketID);
		this.SendPacketID++;
		this.OTA_Update_ProcessingRate(this.SendPacketID,
				this.SendPacketAllNum);
	}

	/**
	 * Section-mode start: packets are 20 bytes, and the first section's start command goes out
	 * through OTA_Write_Flash_Continue_V30 with no reply data to check.
	 */
	private void OTA_Write_Flash_Start_V30(final byte[] data) {
		Log.i("", "OTA_Write_Flash_Start_V30");
		this.ota_established_seconds.set(0);// 重置倒计时计数

		this.SendPacketAllNum = this.all_flash_data.length / 20;
		if ((this.all_flash_data.length % 20) != 0) {
			this.SendPacketAllNum++;
		}
		this.OTA_Write_Flash_Continue_V30(data);
		this.OTA_Update_ProcessingRate(this.SendPacketID,
				this.SendPacketAllNum);
	}

	/**
	 * Begins a section. From the second section on, the device's reply carries its section
	 * checksum in bytes 6 and 7, low byte first. On a mismatch, SendSectionID steps back and
	 * sending restarts from that section's first packet.
	 */
	private void OTA_Write_Flash_Continue_V30(final byte[] data) {
		Log.d("", "OTA_Write_Flash_Continue");
		this.actionType = 1;

		if ((this.SendSectionID != 0) && (data != null)) {
			final int CRCDeviceTmp = (data[6] & 0xFF) | ((data[7] & 0xFF) << 8);
			int CRCTmp = 0;
			CRCTmp = this.SECTION_CRC;
			CRCTmp = CRCTmp & 0xFFFF;
			if ((CRCDeviceTmp & 0xFFFF) != CRCTmp) {
				Log.d("", "SECTION resend:" + this.SendSectionID + " check device:" + CRCDeviceTmp + " check app:"
						+ this.SECTION_CRC);
				this.SendSectionID--;
				this.SendPacketID = this.SendSectionID * 256;
			}
		}
		// Sections are 256 packets of 20 bytes, 5120 bytes, and the last one is the image length
		// modulo 5120. A 12000-byte image has 600 packets: sections 0 and 1 are full, and section
		// 2 holds 12000 - 10240 = 1760 bytes.
		if ((this.SendPacketAllNum - this.SendPacketID) >= 256) {
			this.MAX_TRANS_SECTIONALL_SIZE = 256 * 20;
		} else {
			this.MAX_TRANS_SECTIONALL_SIZE = this.all_flash_data.length % (256 * 20);
		}
		// The section checksum is a plain byte sum. It is cut to 16 bits only when compared and
		// when written into the start command.
		this.SECTION_CRC = 0;
		for (int i = 0; i < this.MAX_TRANS_SECTIONALL_SIZE; i++) {
			final int tmp = this.all_flash_data[(this.SendSectionID * (256 * 20)) + i] & 0xFF;
			this.SECTION_CRC += tmp;
		}
		Log.i("", "SECTION_CRC ==>" + this.SECTION_CRC);
		this.OTA_Write_Flash_section_start(this.SECTION_CRC, this.MAX_TRANS_SECTIONALL_SIZE, this.SendSectionID);
		this.SendSectionID++;
		// Back to write-driven mode: the acknowledgement of this start command moves the transfer
		// on to step 1, the packets.
		this.g_OTA_Doing = 0;
	}

	/**
	 * The 15-byte path works like Write24KFlash_All. With a 100-byte image, packet 6 starts at
	 * offset 90, carries the last 10 bytes and sets step 5, so the next acknowledgement requests
	 * the upgrade.
	 */
	private void OTA_Write_All_Flash(final int nRet) {
		int tmpSend = 0;
		tmpSend = 15 * this.SendPacketID;
		final byte[] data = new byte[15];
		if (nRet == 0) {
			if (this.SendPacketID == this.SendPacketAllNum) {
				this.actionType = 0;
			} else {
				if (this.SendPacketID == this.SendPacketAllNum - 1) {
					System.arraycopy(this.all_flash_data, tmpSend, data, 0, this.all_flash_data.length - tmpSend);
					this.actionType = 5;
				} else {
					System.arraycopy(this.all_flash_data, tmpSend, data, 0, 15);
				}
				this.OTA_Write_Flash(data, this.SendPacketID);
				this.SendPacketID++;
			}
			this.OTA_Update_ProcessingRate(this.SendPacketID, this.SendPacketAllNum);
		} else {
			callback_ota(10, "OTA_Write_All_Flash");
		}
	}

	/**
	 * Sends the next 20-byte packet. After every 256th packet the step becomes 2 with g_OTA_Doing
	 * 1, so the device's section reply is read back and checked by OTA_Write_Flash_Continue_V30
	 * before the next section starts.
	 */
	private void OTA_Write_Section_All_Flash(final int nRet) {
		int tmpSend = 0;
		tmpSend = 20 * this.SendPacketID;
		final byte[] data = new byte[20];
		if (nRet == 0) {
			if (this.SendPacketID == this.SendPacketAllNum) {
				this.actionType = 0;
			} else {
				if (this.SendPacketID == this.SendPacketAllNum - 1) {
					System.arraycopy(this.all_flash_data, tmpSend, data, 0, this.all_flash_data.length - tmpSend);
					this.actionType = 5;
				} else {
					System.arraycopy(this.all_flash_data, tmpSend, data, 0, 20);
				}
				this.OTA_Write_Secton_Flash(data, this.SendPacketID);
				this.SendPacketID++;
			}
			if ((this.SendPacketID % 256) == 0) {
				this.actionType = 2;
				this.g_OTA_Doing = 1;
				Log.i("", "Section:" + Integer.toString(this.SendPacketID / 256));
			}
			this.OTA_Update_ProcessingRate(this.SendPacketID, this.SendPacketAllNum);
		} else {
			callback_ota(10, "OTA_Write_Section_All_Flash");
		}

	}

	/**
	 * Packet layout: 17 13, the byte offset in the image (low byte, then high), the length, then
	 * the data. Packet 20 starts at 300, written as 2C 01.
	 */
	private void OTA_Write_Flash(final byte[] data, final int sendPacketID) {
		Log.d("", "OTA_Write_Flash");
		final byte[] sendData = new byte[20];
		final int tmpSend = sendPacketID * 15;
		sendData[0] = 0x17;
		sendData[1] = 0x13;
		sendData[2] = (byte) (tmpSend & 0xFF);
		sendData[3] = (byte) ((tmpSend & 0xFF00) >> 8);
		sendData[4] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			sendData[i + 5] = data[i];
		}
		this.OTA_sendData(sendData);
		this.OTA_Doing_Read_Characteristic_After_Write();
	}

	/**
	 * Section packets are raw image bytes with no header, sent with write type 1.
	 */
	private void OTA_Write_Secton_Flash(final byte[] data, final int sendPacketID) {
		this.OTA_sendData(data,1);
		this.OTA_Doing_Read_Characteristic_After_Write();
	}

	/**
	 * Start command: 14 13, the section's byte offset in four bytes low first, the section length
	 * in two bytes and the checksum in two bytes. Section 2 starts at 10240, written as 00 28 00
	 * 00.
	 */
	private void OTA_Write_Flash_section_start(final int CRC_tmp, final int sectionLength, final int sectionID) {
		final byte[] sendData = new byte[10];
		final int tmpSend = sectionID * (256 * 20);
		sendData[0] = 0x14;
		sendData[1] = 0x13;
		sendData[2] = (byte) (tmpSend & 0xFF);
		sendData[3] = (byte) ((tmpSend & 0xFF00) >> 8);
		sendData[4] = (byte) ((tmpSend & 0xFF0000) >> 16);
		sendData[5] = (byte) ((tmpSend & 0xFF000000) >> 24);
		sendData[6] = (byte) (sectionLength & 0xFF);
		sendData[7] = (byte) ((sectionLength & 0xFF00) >> 8);
		sendData[8] = (byte) (CRC_tmp & 0xFF);
		sendData[9] = (byte) ((CRC_tmp & 0xFF00) >> 8);
		this.OTA_sendData(sendData);
		this.OTA_Doing_Read_Characteristic_After_Write();
	}

	/**
	 * Sets step 9 and read-driven mode, so the device's finish reply is read back and judged in
	 * OTA_Process_doing.
	 */
	private void OTA_Upgrade_Flash(final int sendpacketAllNumber, final int CRC_tmp) {
		Log.i("", "OTA_Upgrade_Flash CRC:" + CRC_tmp + "Size" + sendpacketAllNumber);
		final byte[] data = new byte[] {};
		this.actionType = 9;
		this.OTA_sendData(data);
		this.g_OTA_Doing = 1;
		this.OTA_Doing_Read_Characteristic_After_Write();
	}

	private void OTA_Upgrade_Flash_V20(final int sendpacketAllNumber, final int CRC_tmp) {
		Log.d("", "OTA_Upgrade_Flash CRC_V20:" + CRC_tmp + "Size" + sendpacketAllNumber);
		final byte[] data = new byte[] {};
		this.actionType = 9;
		this.OTA_sendData(data);
		this.g_OTA_Doing = 1;
		this.OTA_Doing_Read_Characteristic_After_Write();
	}

	@SuppressWarnings("unused")
	private void OTA_Upgrade_Flash_V30(final int sendpacketAllNumber, final int CRC_tmp) {
		Log.i("", "OTA_Upgrade_Flash CRC_V30:" + CRC_tmp + "Size" + sendpacketAllNumber);
		final byte[] data = new byte[] {};
		this.actionType = 9;
		this.OTA_sendData(data);
		this.g_OTA_Doing = 1;
		this.OTA_Doing_Read_Characteristic_After_Write();
	}

	/**
	 * Elapsed milliseconds since OTA_Start, passed to the application as a Long with status 3.
	 */
	private void OTA_Update_EstablishedTime() {
		final long now = System.currentTimeMillis();
		final long ota_established_mille = now - this.ota_start_time;
		this.callback_ota(3, ota_established_mille);
	}

	/**
	 * Progress goes to the application as status 2, with an int array of packets sent and total
	 * packets.
	 */
	private void OTA_Update_ProcessingRate(final int sendPacketID, final int sendPacketAllNum) {
		final int ret[] = new int[] { sendPacketID, sendPacketAllNum };
		this.callback_ota(2, ret);
	}

	/**
	 * 开始执行固件更新的流程。
	 * <p>
	 * 固件更新进行中，通过回调方法回调给调用者，更新进度和已用时间。
	 * 
	 * @param newFirmware
	 *            待更新至设备的固件内容
	 * @return 0 表明已经启动了更新操作， 否则失败，返回错误代码
	 */
	public int OTA_Start(byte[] newFirmware) {
		// Models 2 and 3 cannot update over BLE. The receiver is registered before the first write
		// so the erase acknowledgement is caught. State and timer are then reset, the checksum
		// computed and the erase sent. A failed send ends the update with status 10, which also
		// unregisters the receiver.
		Log.d("", "OTA_Start()");
		if (device_model == 2) {
			Log.e("", "OTA unsupported");
			return -101;
		}

		if (device_model == 3) {
			Log.e("", "OTA unsupported, please use USB_HID to updating the firmware");
			return -101;
		}

		all_flash_data = newFirmware;
		mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		this.ota_start_time = System.currentTimeMillis();
		this.OTA_Process_init();
		this.ota_established_seconds.set(0);// 重置倒计时计数
		this.OTA_StartTimer();
		this.g_OTA_Doing = 0;
		final int result = this.OTA_Process_Start();
		if (result != 0) {
			this.callback_ota(10,
					"OTA_Process_Start");
		}
		return result;
	}

	/**
	 * The first tick comes after 4 s, then one every second. Returns -1 if a timer already exists,
	 * so OTA_StopTimer must run before another update starts; callback_ota does this for every
	 * ending status.
	 */
	private int OTA_StartTimer() {
		Log.d("", "OTA_StartTimer()");
		if (this.ota_handleTimer != null) {
			Log.w("", "timer has been scheduled already, won't start it again(1).");
			return -1;
		}
		try {
			this.ota_handleTimer = new Timer();
			this.ota_taskTimer = new OTATimerTask();
			this.ota_handleTimer.schedule(this.ota_taskTimer, 4 * 1000, 1 * 1000);
		} catch (final Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Stops any running timer, clears the count and starts a fresh timer.
	 */
	private int OTA_RestartTimer() {
		Log.d("", "OTA_RestartTimer()");
		if (this.ota_handleTimer != null) {
			this.OTA_StopTimer();
		}
		this.ota_established_seconds.set(0);
		return this.OTA_StartTimer();
	}

	/**
	 * Does nothing when there is no timer. Timer.cancel stops future ticks but lets a tick already
	 * running finish.
	 */
	private int OTA_StopTimer() {
		Log.d("", "OTA_StopTimer()");
		if (this.ota_handleTimer != null) {
			this.ota_handleTimer.cancel();
			this.ota_handleTimer = null;
			this.ota_taskTimer = null;
		}
		return 0;
	}

	/**
	 * Maps a zone address to one linear card address by adding the zone's start. Each start up to
	 * MTZ is the previous start plus the previous zone's size from Verify_Space_AT88SC102_W1981;
	 * FUSE starts at 194. EZ2 start 2 becomes 158. Unknown zones are returned unchanged.
	 */
	private int Convert_Address_AT88SC1608(final int cmd, final int address) {
		int address_tmp = address;
		switch (cmd) {
		case 0:
			address_tmp += 0;
			break;
		case 1:
			address_tmp += 2;
			break;
		case 2:
			address_tmp += 10;
			break;
		case 3:
			address_tmp += 12;
			break;
		case 4:
			address_tmp += 14;
			break;
		case 5:
			address_tmp += 22;
			break;
		case 6:
			address_tmp += 86;
			break;
		case 7:
			address_tmp += 92;
			break;
		case 8:
			address_tmp += 156;
			break;
		case 9:
			address_tmp += 160;
			break;
		case 10:
			address_tmp += 176;
			break;
		case 11:
			address_tmp += 194;
			break;
		default:
			break;
		}
		return address_tmp;
	}

	private void OTA_Doing_Read_Characteristic_After_Write() {
	}

	/**
	 * Gives a label for log lines only. The first argument is the card type, and only SCAC and
	 * FUSE have non-empty labels.
	 */
	private String getZoneName(final int cmd, final int address) {
		String zone_name = "";
		if (cmd == 1) {
			switch (address) {
			case 0:
				zone_name = "";
				break;
			case 1:
				zone_name = "";
				break;
			case 2:
				zone_name = "";
				break;
			}
		} else if (cmd == 3) {
			switch (address) {
			case 0:
				zone_name = "";
				break;
			case 1:
				zone_name = "";
				break;
			case 2:
				zone_name = "";
				break;
			case 3:
				zone_name = "";
				break;
			case 4:
				zone_name = "";
				break;
			case 5:
				zone_name = "";
				break;
			case 6:
				zone_name = "";
				break;
			case 7:
				zone_name = "";
				break;
			case 8:
				zone_name = "";
				break;
			case 10:
				zone_name = "";
				break;
			}
		} else if (cmd == 4) {
			switch (address) {
			case 0:
				zone_name = "";
				break;
			case 1:
				zone_name = "";
				break;
			case 2:
				zone_name = "";
				break;
			case 3:
				zone_name = "SCAC";
				break;
			case 4:
				zone_name = "";
				break;
			case 5:
				zone_name = "";
				break;
			case 6:
				zone_name = "";
				break;
			case 7:
				zone_name = "";
				break;
			case 8:
				zone_name = "";
				break;
			case 9:
				zone_name = "";
				break;
			case 10:
				zone_name = "";
				break;
			case 11:
				zone_name = "FUSE";
				break;
			}
		}
		return zone_name;
	}
} // END BLEReader
