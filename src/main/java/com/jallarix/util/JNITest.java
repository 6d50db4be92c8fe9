/*
 * Declares string-in, string-out native methods whose bodies live in the CNMMacAndDes native
 * library. The static block loads that library when the class is first initialized, so a load
 * failure is raised there, before any of these methods can run. Callers only pass and receive
 * strings.
 */
package com.jallarix.util;

public class JNITest {

	static
	{
		System.loadLibrary("CNMMacAndDes");
	}

	public static native String getDcDes(String str);
	public static native String getDcDesTurnHex(String str);
	public static native String getDcDesByKey(String str,String m);

	public static native String getDcDesByKeyTurnHex(String str,String m);

	public static native String getEnDes(String str);
	public static native String getEnDesTurnHex(String str);

	public static native String getEnDesByKey(String str,String m);
	public static native String getEnDesByKeyTurnHex(String str,String m);

	public static native String getMacByBootKey(String xmln9,String m);

	public static native String getMacByUserKey(String xmln9,String m,String init);

	public static native String getMacByAppKey(String xmln9,String m,String init);

}
