/*
 * Contract for a map item that exposes its marker icon and geographic position.
 */
package com.jallarix.Interface;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
    public BitmapDescriptor getBitmapDescriptor();
    public LatLng getPosition();
}
