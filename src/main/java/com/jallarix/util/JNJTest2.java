/*
 * Exposes one native method from the TestMac library, loaded when the class initializes.
 */
package com.jallarix.util;

public class JNJTest2 {

    static
    {
        System.loadLibrary("TestMac");
    }



    public static native String getMacByUserKey(String xmln9,String m, String dateStr);


}
