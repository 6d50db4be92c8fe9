package com.ixreno.pos.sdk.blereader;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class BLEReader {
	private Context mContext;
	private byte[] all_flash_data;
	private int SendPacketID = 0;
	private int SendPacketAllNum = 0;
	private int CRC = 0;
	private int actionType = 0;
	private int SendSectionID = 0;
	private int SECTION_CRC = 0;
	private int MAX_TRANS_SECTIONALL_SIZE = 0;
	private int g_OTA_Doing = 0;
	private int ota_send_counter = 0;
	private boolean oat_start_result = false;

	private int device_model;

	private long ota_start_time;
	private Timer ota_handleTimer;
	private OTATimerTask ota_taskTimer;
	private int OTA_ROUTINE_TIMEOUT_SECONDS;
	private AtomicInteger ota_established_seconds;

	private final BroadcastReceiver mGattUpdateReceiver;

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
			final boolean rspCmd = (data[0] & 0xFF) == 14;
			final boolean rspResult = (data[3] & 0xFF) == 0x01;
			if (rspCmd & rspResult) {
				callback_ota(10, "ACTIONTYPE_CMD_FW_FINISH");
				this.oat_start_result = true;
			} else {
				callback_ota(20, "ACTIONTYPE_CMD_FW_FINISH");
			}
			this.OTA_Process_init();
		} else if (this.actionType == 10) {
			callback_ota(21, "ACTIONTYPE_CMD_FW24k_FINISH");
			this.OTA_Process_init();
		}
		this.OTA_Update_EstablishedTime();
	}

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

	private int OTA_Erase_Flash() {
		Log.i("", "OTA_Erase_Flash Start");
		this.actionType = 3;
		int result;
		final byte[] data = new byte[] {};
		result = this.OTA_sendData(data);
		this.OTA_Doing_Read_Characteristic_After_Write();
		return result;
	}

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
		if ((this.SendPacketAllNum - this.SendPacketID) >= 256) {
			this.MAX_TRANS_SECTIONALL_SIZE = 256 * 20;
		} else {
			this.MAX_TRANS_SECTIONALL_SIZE = this.all_flash_data.length % (256 * 20);
		}
		this.SECTION_CRC = 0;
		for (int i = 0; i < this.MAX_TRANS_SECTIONALL_SIZE; i++) {
			final int tmp = this.all_flash_data[(this.SendSectionID * (256 * 20)) + i] & 0xFF;
			this.SECTION_CRC += tmp;
		}
		Log.i("", "SECTION_CRC ==>" + this.SECTION_CRC);
		this.OTA_Write_Flash_section_start(this.SECTION_CRC, this.MAX_TRANS_SECTIONALL_SIZE, this.SendSectionID);
		this.SendSectionID++;
		this.g_OTA_Doing = 0;
	}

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

	private void OTA_Write_Secton_Flash(final byte[] data, final int sendPacketID) {
		this.OTA_sendData(data,1);
		this.OTA_Doing_Read_Characteristic_After_Write();
	}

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

	private void OTA_Update_EstablishedTime() {
		final long now = System.currentTimeMillis();
		final long ota_established_mille = now - this.ota_start_time;
		this.callback_ota(3, ota_established_mille);
	}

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

	private class OTATimerTask extends TimerTask {
		@Override
		public void run() {
			synchronized (this) {
				BLEReader.this.ota_established_seconds.incrementAndGet();
				Log.d("", "OTA Timer Triggered, ota_established_seconds="
						+ BLEReader.this.ota_established_seconds);
				if (BLEReader.this.ota_established_seconds
						.get() < BLEReader.this.OTA_ROUTINE_TIMEOUT_SECONDS) {
					return;
				}
				Log.e("", "OTA Routine timeout !!!");
				BLEReader.this.callback_ota(13, "");

			}
		}
	}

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

	private int OTA_RestartTimer() {
		Log.d("", "OTA_RestartTimer()");
		if (this.ota_handleTimer != null) {
			this.OTA_StopTimer();
		}
		this.ota_established_seconds.set(0);
		return this.OTA_StartTimer();
	}

	private int OTA_StopTimer() {
		Log.d("", "OTA_StopTimer()");
		if (this.ota_handleTimer != null) {
			this.ota_handleTimer.cancel();
			this.ota_handleTimer = null;
			this.ota_taskTimer = null;
		}
		return 0;
	}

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
}
