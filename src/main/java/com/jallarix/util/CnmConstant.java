/*
 * Holds shared static values: the external storage root with a trailing separator, an APK path
 * under that root, a local file name and one mutable static string.
 */
package com.jallarix.util;

import android.os.Environment;

import java.io.File;

public class CnmConstant {

	public static final String SDPATH = Environment.getExternalStorageDirectory() + File.separator;

	public static final String NEW_APK_PATH = SDPATH + "jallarix.apk";

    public static final String NEWLOACALFILENAME = "local1.text";
    
	
        public static String isdowloud;
}
