package com.ixreno.pos.sdk.blereader;
import android.util.Log;

/**
 * ble client接口类 <br>
 */
public class BLEReader {

	/** 设备型号 */
	private int device_model;

	/**
	 * Builds the read command for an AT88SC1608 card. Zones 0-7 use class 0x00 with the zone
	 * number as P1, CZ and FZ use class 0x80, and any other zone returns null. Any exception also
	 * returns null.
	 */
	private byte[] makeCAPDU_MC_Read_AT88SC1608(int zone, int addr, int len) {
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
					// Model 3 sends a 5-byte command with a one-byte length, so 256 is the most it
					// accepts. Other models send 6 bytes with the length written from offset 4 by
					// ByteUtil.makeShort.
					if (device_model == 3 && len > 256)
						return null;
					capdu = new byte[(device_model == 3) ? 5 : 6];
					capdu[0] = (byte) 0x00;
					capdu[1] = (byte) 0xB0;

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
						// In the one-byte length field, 0x00 stands for 256, since (byte) 256
						// would also be 0.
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
					// FZ always uses the 6-byte form, with P2 fixed at 0x80 and a length of 1,
					// whatever the device model, addr or len.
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
	 * Builds a plain write command with a two-byte address in P1-P2, followed by the length and
	 * then the data.
	 */
	private byte[] makeCAPDU_MC_Write(int addr, byte[] write_buf, int write_buf_offset, int write_len) {
		byte[] capdu = null;
		try {

			if (device_model == 3) {
				// A one-byte Lc cannot hold 256, so model 3 rejects 256 here, while a read of 256
				// is allowed because its Le is sent as 0x00.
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
	 * There is no try/catch here, so a short write_buf or a negative write_len throws to the
	 * caller. Any zone other than PZ, or SZ on a model other than 3, returns null.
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
			// SZ writes always go to P1=1, P2=0, so addr is ignored.
			capdu[2] = (byte) (1);
			capdu[3] = (byte) (0);
			capdu[4] = (byte) write_len;
			System.arraycopy(write_buf, write_buf_offset, capdu, 5, write_len);
		}
		return capdu;
	}

	/**
	 * Builds write commands for AT88SC102 zones. Zones without a case return null.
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
					// IZ and CPZ put a fixed selector (2 or 14) in P2, then addr in byte 4 and the
					// length in byte 5. That header is one byte longer than the AZ form.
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
					// MTZ ignores addr, write_len and write_buf_offset and sends only write_buf[0]
					// and write_buf[1]. A buffer shorter than 2 throws, which is caught below and
					// returns null.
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
	 * Builds write commands for AT88SC1608 zones, using the same zone numbering and header layout
	 * as the read builder.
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
					// CZ always uses the 6-byte form with a two-byte length, even on model 3.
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
					// The length field is fixed at 1. Verify_Space_Write_AT88SC1608 only admits
					// write_len 1 for FZ.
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
	 * Zones of fixed size must be read whole from address 0. IZ, CPZ, AZ1 and AZ2 pass without a
	 * range check here.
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
		// Each zone check needs start_address + read_len to stay within the zone size. For
		// example, AZ1 with start 60 and length 4 ends at 64 and passes, while length 5 fails.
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
	 * Only FZ is limited. Every other zone number is accepted here, including ones the read
	 * builder rejects.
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

	private boolean Verify_Space_Write_AT88SC102(int zone, int start_address, int write_len) {
		// Model 3 also permits writes to EZ1, EZ2, EC and MTZ with no range check. Other models
		// refuse EZ1, EZ2 and EC.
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
					// The MTZ write sends exactly two bytes, so anything other than address 0 with
					// length 2 is refused.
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
				// CZ holds 128 bytes. For example, start 120 with length 8 passes, while length 9
				// fails.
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
		Log.d("BLEReader", "MC_Read_AT24C02()");

		// Model 2 always returns -101. Model 3 reads with with_sw1sw2 set to 1, and other models
		// use 0.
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
			if (zone == 0)
				if (device_model == 3) {
					return MC_Read_Common(start_address, read_len, buf_read, (byte) 0x12, 1);
				} else {
					return MC_Read_Common(start_address, read_len, buf_read);
				}
			else if (zone == 1) {
				// PZ reads must start at 0, and SZ reads must be exactly 4 bytes from 0. A
				// parameter error returns -1.
				if (start_address != 0) {
					Log.e("BLEReader", "   err:for PZ, start_address must = 0");
					return -1;
				}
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
	 * Returns -53 when no command could be built. Otherwise the result of MC_Read_Raw is returned.
	 */
	private int MC_Read_Common(int start_address, int read_len, byte[] buf_read, byte STYPE_VALUE, int with_sw1sw2) {
		byte[] capdu = makeCAPDU_MC_Read(start_address, read_len);
		if (capdu != null) {
			return MC_Read_Raw(capdu, start_address, read_len, buf_read, 4000, STYPE_VALUE, with_sw1sw2);
		} else {
			return -53;
		}
	}
}
