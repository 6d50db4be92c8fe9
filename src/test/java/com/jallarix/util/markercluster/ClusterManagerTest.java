/*
 * Builds an unattached 480×800 MapView inside a Robolectric activity and makes one ClusterManager
 * both the map's status listener and its marker listener. Its cluster and item listeners push a
 * label into tapped. Taps are made from real down and up touch events, so each check goes through
 * the map's own hit-testing from screen point to marker. Zooming goes through setMapStatus.
 */
package com.jallarix.util.markercluster;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.jallarix.entity.MapEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * ClusterManager on the Baidu map stand-in, wired as MapActivity wires it: items closer than 60 dp on the screen
 * share one marker, others keep their own, and every zoom regroups them. A tap on a marker tells which it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ClusterManagerTest {
    private MapView mapView;
    /**
     * Labels pushed by the click listeners. tapAt pops the newest label, so each tap is read once,
     * and a tap that reached no marker reads as nothing.
     */
    private final List<String> tapped = new ArrayList<>();

    /**
     * Every item has the same latitude, so only longitude separates them on screen; the meter name
     * is what the listeners report.
     */
    private static MyItem item(String name, double lng) {
        MapEntity info = new MapEntity();
        info.setState("0");
        info.setMeterName(name);
        return new MyItem(new LatLng(39.914935, lng), info);
    }

    /** Taps just above a position (markers stand on their position) and returns what the tap reached. */
    private String tapAt(LatLng position) {
        Point p = mapView.getMap().getProjection().toScreenLocation(position);
        long t = SystemClock.uptimeMillis();
        // The down and up events are 50 ms apart at the same pixel, which makes a tap rather than
        // a drag.
        mapView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
        mapView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
        return tapped.isEmpty() ? "nothing" : tapped.remove(tapped.size() - 1);
    }

    private static LatLng mean(MyItem a, MyItem b) {
        // Midpoint in longitude only, since both items share a latitude; a merged marker for the
        // pair is looked for here.
        return new LatLng(a.getPosition().latitude, (a.getPosition().longitude + b.getPosition().longitude) / 2);
    }

    private void zoom(float level) {
        // The new status is built with only a zoom.
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(level).build()));
    }

    @Test
    public void nearItemsShareAMarkerAndZoomRegroupsThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new MapView(activity);
        // The view is never attached to a window, so it is measured and laid out by hand to give
        // the projection a real screen size.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 800);
        BaiduMap map = mapView.getMap();
        ClusterManager<MyItem> manager = new ClusterManager<>(activity, map);
        // The manager must hold both roles: map status changes reach it for regrouping, and marker
        // clicks reach it to be routed to the cluster or item listener.
        map.setOnMapStatusChangeListener(manager);
        map.setOnMarkerClickListener(manager);
        manager.setOnClusterClickListener(cluster -> {
            StringBuilder names = new StringBuilder();
            for (MyItem i : cluster.getItems()) names.append(i.getInfo().getMeterName());
            tapped.add("cluster " + names);
            return true;
        });
        manager.setOnClusterItemClickListener(i -> tapped.add("item " + i.getInfo().getMeterName()));

        // At zoom 12 (the map's start) 0.01 degrees of longitude are about 29 px, 0.06 about 175 px.
        MyItem a = item("A", 116.39), b = item("B", 116.40), c = item("C", 116.46);
        List<MyItem> items = new ArrayList<>();
        items.add(a);
        items.add(b);
        items.add(c);
        manager.addItems(items);
        // Groups the added items and puts their markers on the map before the first tap.
        manager.cluster();
        // A (116.39) and B (116.40) are about 29 px apart, under 60 dp, so they share one marker
        // at their mean. C is about 175 px from B and keeps its own.
        assertEquals("cluster AB", tapAt(mean(a, b)));
        assertEquals("item C", tapAt(c.getPosition()));

        // Zoom 14 spreads A and B past 60 dp, so each has its own marker and the point between
        // them is empty.
        zoom(14f);
        assertEquals("item A", tapAt(a.getPosition()));
        assertEquals("item B", tapAt(b.getPosition()));
        assertEquals("nothing", tapAt(mean(a, b)));

        // At zoom 10 all three are close enough to merge, and the shared marker is sought at the
        // mean longitude of the three.
        zoom(10f);
        assertEquals("cluster ABC", tapAt(new LatLng(a.getPosition().latitude, (116.39 + 116.40 + 116.46) / 3)));
    }
}
