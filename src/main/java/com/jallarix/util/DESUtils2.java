/*
 * Provides DES and triple-DES helpers over byte arrays and hex strings, used here for MACs and key
 * derivation. TriDesEncode and TriDesDncode use DESede with the provider's default mode and
 * padding and return null on any error. SEncrypt_DES and SDecrypt_DES run single DES in ECB with
 * no padding and rethrow failures. PBOC_MAC and PROB_MACMine pad the message with 0x80 and zeros
 * to 8-byte blocks and chain blocks by XOR and DES encryption. KeyDisperse triple-DES encrypts a
 * name and its complement under a 16-byte key, with hex conversion from UtilTool.
 */
package com.jallarix.util;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DESUtils2 {

	private static final String Algorithm = "DESede";

	public static byte[] TriDesEncode(byte[] mainkey, byte[] bytes) {
		try {
			// A key length that DESede does not accept fails at init, and that failure, like any
			// other, ends in a null result.
			SecretKeySpec deskey = new SecretKeySpec(mainkey, Algorithm);
			Cipher c1 = Cipher.getInstance(Algorithm);
			c1.init(Cipher.ENCRYPT_MODE, deskey);
			return c1.doFinal(bytes);
		} catch (java.security.NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (javax.crypto.NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (java.lang.Exception e3) {
			e3.printStackTrace();
		}
		return null;

	}

	public static byte[] TriDesDncode(byte[] mainkey, byte[] bytes) {
		try {
			SecretKeySpec deskey = new SecretKeySpec(mainkey, Algorithm);
			Cipher c1 = Cipher.getInstance(Algorithm);
			c1.init(Cipher.DECRYPT_MODE, deskey);
			return c1.doFinal(bytes);
		} catch (java.security.NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (javax.crypto.NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (java.lang.Exception e3) {
			e3.printStackTrace();
		}
		return null;

	}

	/**
	 * With NoPadding the data length must be a multiple of 8, or doFinal throws; DESKeySpec reads
	 * the first 8 key bytes and throws on a shorter key.
	 */
	public static byte[] SEncrypt_DES(byte[] data, byte[] key) throws Exception {
		try {
			byte out[] = new byte[8];
			try {
				DESKeySpec desKey = new DESKeySpec(key);
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance("DES");
				SecretKey securekey = keyFactory.generateSecret(desKey);
				Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, securekey);
				out = cipher.doFinal(data);

			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return out;
		} catch (Exception e) {
			throw e;
		}
	}


	public static byte[] SDecrypt_DES(byte[] data, byte[] key) throws Exception {
		try {
			DESKeySpec desKey = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, securekey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * keChar and init are hex strings for the DES key and the 8-byte starting value; any exception
	 * leaves the result as an empty string.
	 */
	public static String PBOC_MAC(byte[] message, String keChar, String init) {

		String MAC = "";

		try {
			byte[] key = UtilTool.string2Bytes(keChar);

			byte[] iv = UtilTool.string2Bytes(init);

			int len = 0;
			String hex = UtilTool.bytes2HEX(message);
			if ((hex.length() % 16 == 0) && (hex.length() % 16 != 0)) {
				len = 0;
			} else {
				// The "8" plus zeros makes a 0x80 pad byte: a 3-byte message has 6 hex chars, len
				// 1, so "8" and 9 zeros fill one 16-char block, while an 8-byte message gets len 2
				// and a whole padding block.
				len = hex.length() / 16 + 1;
				hex = hex + "8";
				int rl = len * 16 - hex.length();
				for (int i = 0; i < rl; i++) {
					hex = hex + "0";

				}

			}
			byte[] mes = new byte[hex.length() / 2];
			mes = UtilTool.string2Bytes(hex);
			byte[] byHi = new byte[8];
			byte[] byReandri = new byte[8];
			byte[] byDes = new byte[8];

			byte[] byDesNext = new byte[8];

			// The first block is XORed with the starting value and encrypted.
			if (len >= 1) {
				for (int i = 0; i < 8; i++) {
					byHi[i] = mes[i];
				}
				for (int i = 0; i < 8; i++) {
					byReandri[i] = (byte) (iv[i] ^ byHi[i]);
				}
				byDes = SEncrypt_DES(byReandri, key);
			}
			if (len >= 2) {
				// Each later 8-byte block is XORed with the previous ciphertext and encrypted, and
				// the last ciphertext becomes the MAC.
				for (int i = 2; i <= len; i++) {
					for (int j = (i - 1) * 8; j < i * 8; j++) {
						byHi[j - (i - 1) * 8] = mes[j];
					}
					for (int k = 0; k < 8; k++) {
						byReandri[k] = (byte) (byDes[k] ^ byHi[k]);
					}
					byDesNext = SEncrypt_DES(byReandri, key);
					byDes = byDesNext;

				}

			}
			MAC = UtilTool.bytes2HEX(byDes);

		} catch (Exception e) {
		}
		return MAC;
	}

	/**
	 * Complements each byte of a 16-hex-char value into lowercase hex, so "0123456789ABCDEF"
	 * becomes "fedcba9876543210"; any other length gives "".
	 */
	public static String _8ByteHEXNot(String Des) {
		String DesNot = "";
		if (Des.length() != 16) {
			return "";
		}
		for (int i = 0; i < (Des.length() / 2); i++) {

			int a = Integer.parseInt(Des.substring(i * 2, i * 2 + 2), 16);
			int b = 255 - Integer.valueOf(a);
			String str = String.format("%02x", b);
			DesNot += str;

		}
		return DesNot;

	}

	/**
	 * XORs two equal-length hex strings byte by byte into uppercase hex, for example "0F" and "F1"
	 * give "FE"; a length mismatch or non-hex input gives "".
	 */
	public static String HexXor(String inputldata, String inputler) {
		if (inputldata.length() != inputler.length()) {
			return "";
		}
		if (!UtilTool.JudgeHex(inputldata)) {
			return "";
		}

		if (!UtilTool.JudgeHex(inputler)) {
			return "";
		}
		String ret = "";

		for (int i = 0; i < inputldata.length() / 2; i++) {
			int left = Integer.valueOf(inputldata.substring(i * 2, i * 2 + 2),
					16);
			int Rig = Integer.valueOf(inputler.substring(i * 2, i * 2 + 2), 16);
			int ReXOR = left ^ Rig;
			String xor = String.format("%02X", ReXOR);
			ret += xor;
		}
		return ret;
	}

	/**
	 * key must be 16 or 32 hex chars and init 16; with a 16-char key both halves are the same
	 * string.
	 */
	public static String PROB_MACMine(String message, String key, String init) {
		String part1key = "";
		String part2key = "";
		String temp = "";
		ArrayList<String> MessageD = new ArrayList<String>();
		if (!UtilTool.JudgeHex(message)) {
			return "";
		}
		if (!UtilTool.JudgeHex(key) || !((key.length() == 16) || key.length() == 32)) {
			return "";
		}
		if ((!UtilTool.JudgeHex(init)) || (init.length() != 16))
			return "";
		part1key = key.substring(0, 16);
		part2key = key.substring(key.length() - 16, key.length());

		// Counts 16-hex-char blocks, rounding up so a short tail gets its own block.
		int i = (message.length() / 16);
		if ((message.length() % 16 != 0)) {
			i = i + 1;
		}
		for (int G = 0; G < i; G++) {
			if ((G + 1) * 16 <= message.length()) {
				MessageD.add(G, message.substring(G * 16, (G + 1) * 16));
			} else {
				MessageD.add(G, message.substring(G * 16, message.length()));
			}
		}
		// Pad the last block with 0x80 followed by zeros, or append a full padding block.
		if ((MessageD.get(i - 1).length() < 16)) {
			// A short last block gets "80" and enough zeros to reach 16 chars: "ABCD" becomes
			// "ABCD80" plus ten zeros, and a 14-char block gets just "80".
			String add = "00000000000000";
			if (14 - MessageD.get(i - 1).length() == 0)
				add = "";
			else
				add = add.substring(0, 14 - MessageD.get(i - 1).length());

			MessageD.set(i - 1, MessageD.get(i - 1) + "80" + add);

		} else {
			// A message with only full blocks gets a whole extra padding block, and i grows so the
			// chaining loop covers it.
			MessageD.add(i, "8000000000000000");
			i = i + 1;
		}
		try {
			byte[] xorFirst = UtilTool.string2Bytes(HexXor(init, MessageD.get(0)));
			byte[] Md = DESUtils2.SEncrypt_DES(xorFirst,
					UtilTool.string2Bytes(part1key));
			UtilTool.bytes2HEX(Md);
			for (int indexi = 1; indexi < i; indexi++) {
				byte[] fors = UtilTool.string2Bytes(HexXor(
						UtilTool.bytes2HEX(Md), MessageD.get(indexi)));
				UtilTool.bytes2HEX(fors);
				Md = DESUtils2.SEncrypt_DES(fors,
						UtilTool.string2Bytes(part1key));
				UtilTool.bytes2HEX(Md);
			}
			if (key.length() == 16) {
				byte[] fors = new byte[8];
				System.arraycopy(Md, 0, fors, 0, 8);

				Md = fors;
			}
			// The chained result is then decrypted with the right key half and encrypted again
			// with the left, applying triple DES to the final block only.
			Md = DESUtils2.SDecrypt_DES(Md, UtilTool.string2Bytes(part2key));
			UtilTool.bytes2HEX(Md);
			
			Md = DESUtils2.SEncrypt_DES(Md, UtilTool.string2Bytes(part1key));
			UtilTool.bytes2HEX(Md);
			return UtilTool.bytes2HEX(Md);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure in the DES steps returns the empty temp string.
		return temp;

	}

	/**
	 * maik must be 32 hex chars; the result is 32 hex chars, name's triple-DES output followed by
	 * that of its byte complement.
	 */
	public static String KeyDisperse(String maik, String name) {
		String ret = "";
		if (maik.length() != 32)
			return "";

		try {
			// Triple DES with the two key halves: encrypt with the left, decrypt with the right,
			// encrypt with the left again.
			byte[] left = UtilTool.string2Bytes(maik.substring(0, 16));
			byte[] right = UtilTool.string2Bytes(maik.substring(16));
			byte[] a = DESUtils2.SEncrypt_DES(DESUtils2.SDecrypt_DES(DESUtils2.SEncrypt_DES(
					UtilTool.string2Bytes(name),
					left), right), left);
			byte[] b = DESUtils2.SEncrypt_DES(DESUtils2.SDecrypt_DES(DESUtils2.SEncrypt_DES(
					UtilTool.string2Bytes(
							_8ByteHEXNot(name)),
					left), right), left);
			ret = UtilTool.bytes2HEX(a)
					+ UtilTool.bytes2HEX(b);
		} catch (Exception e) {

			return "";
		}

		return ret;
	}

}
