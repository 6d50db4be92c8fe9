/*
 * Holds the items that one marker stands for; ClusterManager adds them and reads the count and the
 * mean position.
 */
package com.jallarix.util.markercluster;

import com.baidu.mapapi.model.LatLng;
import com.jallarix.Interface.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Map items drawn as one marker, placed at their mean position.
 */
public class Cluster<T extends ClusterItem> {
    private final List<T> mItems = new ArrayList<T>();

    void add(T item) {
        mItems.add(item);
    }

    public Collection<T> getItems() {
        return mItems;
    }

    public int getSize() {
        return mItems.size();
    }

    LatLng getPosition() {
        double lat = 0;
        double lng = 0;
        for (T item : mItems) {
            lat += item.getPosition().latitude;
            lng += item.getPosition().longitude;
        }
        // A plain average of the degrees. With no items this is 0/0 and gives NaN, but
        // ClusterManager only creates a cluster just before adding its first item.
        return new LatLng(lat / mItems.size(), lng / mItems.size());
    }
}
