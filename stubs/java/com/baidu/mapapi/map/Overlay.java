// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Overlay (the SDK is not served): something
// drawn on a BaiduMap, with the caller's extra Bundle.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.os.Bundle;

public abstract class Overlay {
    BaiduMap map;
    private boolean visible = true;
    private Bundle extraInfo;

    public void remove() {
        if (map != null) map.removeOverlay(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (map != null) map.invalidate();
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    abstract void draw(Canvas canvas, Projection projection);
}
