package com.jallarix;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's native loader finds no Android libraries under Robolectric: its test mode, which loads
 * nothing, stands in for SoLoader.init, so Fresco.initialize in CnmApplication runs as it is.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
