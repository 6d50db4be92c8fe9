// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BitmapDescriptor (the SDK is not served):
// a marker icon.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
