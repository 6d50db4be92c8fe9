// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapPoi (the SDK is not served). The stand-in
// map has no points of interest, so none is ever handed to BaiduMap.OnMapClickListener.onMapPoiClick.
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
