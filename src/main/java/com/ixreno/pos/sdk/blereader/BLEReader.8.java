package com.ixreno.pos.sdk.blereader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ixreno.pos.sdk.utils.ConvertHelper;
import com.ixreno.pos.sdk.utils.PosUtils;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蓝牙读卡器	Bluetooth card reader
 */
public class BLEReader {

	private static String ACTION_RSSI_READ = "com.bluetooth.ble.ACTION_RSSI_READ";
	/**
	 * Any value other than 2 or 3 takes the paths that have no model-specific branch.
	 */
	private int device_model;	// 2: CQCT reader, 3: S500 reader

	private Context mContext;
	private IBLEReader_Callback callback;
	private final BroadcastReceiver mGattUpdateReceiver;

	// OTA
	private AtomicInteger ota_established_seconds;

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
		Log.d("BLEReader", "MC_VerifyPIN_AT88SC1608()");
		if ( device_model == 2 )	// CQCT
			return CQCT_MC_VerifyPIN_AT88SC1608(zone, pin_read_write, pin, retry_times);
		else
			return MC_OperatePIN_Common(3, 1, pin_read_write, zone, pin, retry_times);	// AT88SC1608, verify
	}

	private int CQCT_MC_VerifyPIN_AT88SC1608(int zone, int pin_read_write, byte[] pin, int[] retry_times)
	{
		Log.e("SYD_OTA", "   unsupported");
		// -101 is also what card-not-found status words map to, so callers get the same code for
		// an unsupported CQCT call and a missing card.
		return -101;
	}

	public int MC_VerifyPIN_SLE4442(byte[] password, int[] retry_times)
	{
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
		Log.d("BLEReader", "MC_UpdatePIN_AT88SC102()");
		if ( device_model == 2 )	// CQCT
			return CQCT_MC_UpdatePIN_AT88SC102(zone, new_password);
		else if(device_model == 3)	// S500
		{
			byte pin[];
			// The byte reversal works on a copy, so the caller's array is never passed to lsbmsb;
			// a null password throws on its length and comes back as -7.
			try {
				pin = new byte[new_password.length];
				System.arraycopy(new_password, 0, pin, 0, new_password.length);
				ConvertHelper.lsbmsb(pin);
			} catch (Exception e){
				e.printStackTrace();
				return -7;
			}
			// The S500 path must get the reversed copy; the other models send the password in the
			// caller's order.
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
		if (cardType == 4)	// AT88SC102
		{
			// The S500 only accepts the SC zone with a two-byte PIN for this card.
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

				// The S500 header is five bytes with P1 and P2 zero and the length in byte 4, so
				// an SC update is 00 24 00 00 02 followed by the two PIN bytes.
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
				// Zone codes 2, 6 and 8 become indexes 0, 1 and 2, and each fixes the PIN length
				// at 2, 6 and 4 bytes.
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

				// Other readers use a four-byte header with the zone index in P1 and the length in
				// P2: an EZ1 verify is 00 20 01 06 and six PIN bytes, ten in all.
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

			// With the three-byte PIN the command is always eight bytes: 00, INS, 00, 00, 03 and
			// the PIN.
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

			// Zone 6 keeps this default through its empty case below, so zones 0 to 7 each map to
			// their own number; any other zone is rejected.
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
				// Verify addresses the password one above the group that update uses, so zone 3
				// verifies with P2=4 but updates with P2=3; keep the two branches apart.
				cmd[3] = (byte) (zone_value + 1);    // P2
			} else if (operateType == 2) {
				cmd[3] = (byte) zone_value;    // P2
			}

			// Fixed at 3, which matches the PIN length enforced above.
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
			// Only the two status bytes are expected back; a successful PIN operation returns no
			// data.
			byte[] response = new byte[2];	//    应答接收数据长度, SW1SW2

			int len = 0;
			if (device_model == 3) {	// S500
				// Only the S500 gets the extra transmit arguments; the 4000 timeout is the same on
				// both paths.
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
				// The low nibble of SW2 is the retries left, so 63C2 gives 2. The count is stored
				// only when the caller passes a non-empty array, and the result is -77 either way.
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
		Log.d("BLEReader", "MC_PAC_AT88SC102()");

		if ( device_model == 2 )	// CQCT
			return CQCT_MC_PAC_AT88SC102(zone);

		if (zone != 3)	// SCAC
		{
			Log.e("BLEReader", "   err:invalid parameter, zone must be SCAC");
			return -1;
		}

		byte[] SCAC = new byte[2];
		// Two bytes are read from zone 3 at offset 0; a read of 0 bytes becomes -80 so that 0
		// stays reserved for the lowest level.
		int len = MC_Read_AT88SC102(3, 0, 2, SCAC);
		if (len <= 0)
		{
			Log.e("BLEReader", "   read SCAC failed, ret=" + len);
			return len<0 ? len : -80;
		}

		Log.d("BLEReader", "   SCAC=" + PosUtils.bcdToString(SCAC));

		// Setting the low nibble leaves only the high four bits to decide: 0x7A becomes 0x7F and
		// gives level 3, while 0x5A becomes 0x5F, matches nothing and stays -81.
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
		Log.d("BLEReader", "MC_PAC_SLE4442()");

		if ( device_model == 2 )	// CQCT
			return CQCT_MC_PAC_SLE4442();

		byte[] SZ = new byte[4];
		// Same rule as for the other cards: an empty read becomes -80, a negative one is passed
		// through.
		int len = MC_Read_SLE4442(2, 0, 4, SZ);	// zone SZ
		if (len <= 0)
		{
			Log.e("BLEReader", "   read SZ failed, ret=" + len);
			return len<0 ? len : -80;
		}

		Log.d("BLEReader", "   SZ[0]=" + String.format("%02X", SZ[0]));

		// After masking, 0xFE becomes 0x06 and gives level 2; 0x05 or any other pattern stays -81.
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

		// The field is copied once into a local that shadows it, so the whole method sees one
		// model value.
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

		byte[] CZ = new byte[64];
		// Reads 64 bytes starting at 64 in zone 8; an empty read becomes -80.
		int len = MC_Read_AT88SC1608(8, 64, 64, CZ);	// zone CZ
		if (len <= 0)
		{
			Log.e("BLEReader", "   read CZ failed, ret=" + len);
			return len<0 ? len : -80;
		}

		Log.d("BLEReader", "   CZ read, len=" + len);
		Log.d("BLEReader", "   [Passwords := PAC(0) Write(3) PAC(0) Read (3)");
		int pac = 0, j = 0;
		// The 64 bytes hold 8 groups of 8; each group has the write PAC at offset 0 and the read
		// PAC at offset 4, so zone 3 with the read password checks CZ[28]. Only the chosen group
		// sets pac, the rest are only logged.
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
				
				// The level is the count of leading one bits, so 0xF8 gives 5; a byte that is not
				// a run of leading ones, such as 0xF4, gives -81.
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

	private void callback_ota(int ret, Object data)
	{
		switch (ret)
		{
			// OTA finished statuses
			case 10:
			// These six statuses end the OTA: the receiver, the seconds counter and the timer are
			// released before the callback sees the status.
			case 11:
			case 12:
			case 13:
			case 20:
			case 21:
				Log.d("SYD_OTA", "ota finished, status=" + ret);
				// The receiver must still be registered here, since Android throws
				// IllegalArgumentException when unregistering one that is not.
				this.mContext.unregisterReceiver(mGattUpdateReceiver);

				ota_established_seconds.set(0);	// reset
				OTA_StopTimer();
				break;
				
			default:
				break;
		}

		// Every status, final or not, is forwarded when a callback is set.
		if (callback != null) callback.onOTA(ret, data);
	}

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

	private void broadcastUpdate(String action)
	{
		Log.d("SYD_OTA", "broadcastUpdate1, action=" + action);
		final Intent intent = new Intent(action);
		mContext.sendBroadcast(intent);
	}

	private void broadcastUpdate(String action, int value)
	{
		Log.d("SYD_OTA", "broadcastUpdate2, action=" + action);
		final Intent intent = new Intent(action);
		// Receivers read the number under the extra key "value".
		intent.putExtra("value", value);
		mContext.sendBroadcast(intent);
	}
}
