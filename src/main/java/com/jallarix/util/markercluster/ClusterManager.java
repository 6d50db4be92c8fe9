/*
 * Regrouping happens only in cluster(): it removes the markers it drew last time, groups the items
 * by screen distance at the current zoom, draws one marker per group and records in mMarkers which
 * marker stands for which group. onMapStatusChangeFinish reruns it after each finished move, and
 * onMarkerClick looks the tapped marker up in mMarkers. Items added or cleared appear on the map
 * only after the next cluster() call.
 */
package com.jallarix.util.markercluster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.jallarix.Interface.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups map items that would stand closer than CLUSTER_DP on the screen into one marker showing
 * how many they are; an item with none near it keeps its own marker. cluster() redraws the
 * markers, and so does every end of a map move or zoom, as the manager is the map's status-change
 * listener. As the map's marker-click listener it passes a tap on one of its markers to the
 * cluster or item click listener; taps on other markers are left alone.
 */
public class ClusterManager<T extends ClusterItem>
        implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {

    /**
     * In density-independent pixels; cluster() turns this into screen pixels, e.g. 120 px at
     * density 2.
     */
    private static final int CLUSTER_DP = 60;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final Context mContext;
    private final BaiduMap mMap;
    private final List<T> mItems = new ArrayList<T>();
    /**
     * Only cluster() fills and empties this map; it lets onMarkerClick tell this manager's markers
     * from any others on the map.
     */
    private final Map<Marker, Cluster<T>> mMarkers = new HashMap<Marker, Cluster<T>>();
    private OnClusterClickListener<T> mClusterClickListener;
    private OnClusterItemClickListener<T> mClusterItemClickListener;

    public ClusterManager(Context context, BaiduMap map) {
        mContext = context;
        mMap = map;
    }

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    public void clearItems() {
        mItems.clear();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mClusterItemClickListener = listener;
    }

    /**
     * Regroups the items at the map's current zoom and replaces this manager's markers.
     */
    public void cluster() {
        // The old markers go first, so a later tap on one of them finds no cluster and is left to
        // the map.
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
        float distance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CLUSTER_DP,
                mContext.getResources().getDisplayMetrics());
        List<Cluster<T>> clusters = new ArrayList<Cluster<T>>();
        List<Point> centres = new ArrayList<Point>();
        // One greedy pass in item order: each item joins the cluster whose centre is nearest and
        // strictly closer than distance, or else starts a new cluster centred on its own screen
        // point. A centre stays at its first item's point as others join. At 120 px, items at x =
        // 0, 100 and 200 on one line form {0, 100} and {200}.
        for (T item : mItems) {
            Point p = mMap.getProjection().toScreenLocation(item.getPosition());
            Cluster<T> nearest = null;
            double best = distance;
            for (int i = 0; i < clusters.size(); i++) {
                double d = Math.hypot(p.x - centres.get(i).x, p.y - centres.get(i).y);
                if (d < best) {
                    best = d;
                    nearest = clusters.get(i);
                }
            }
            if (nearest == null) {
                nearest = new Cluster<T>();
                clusters.add(nearest);
                centres.add(p);
            }
            nearest.add(item);
        }
        for (Cluster<T> cluster : clusters) {
            // A group goes at its items' mean position; a lone item is put back at its own
            // position, with its own icon in place of a count.
            MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
            if (cluster.getSize() == 1) {
                T item = cluster.getItems().iterator().next();
                options.position(item.getPosition()).icon(item.getBitmapDescriptor());
            } else {
                options.icon(clusterIcon(cluster.getSize()));
            }
            mMarkers.put((Marker) mMap.addOverlay(options), cluster);
        }
    }

    private BitmapDescriptor clusterIcon(int size) {
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView view = new TextView(mContext);
        view.setText(String.valueOf(size));
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        // At least 40 dp square, with 6 dp of padding on each side, so a long count widens the
        // oval.
        int side = (int) (40 * density);
        view.setMinWidth(side);
        view.setMinHeight(side);
        view.setPadding((int) (6 * density), 0, (int) (6 * density), 0);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCC3F8CE8);
        background.setStroke((int) (2 * density), Color.WHITE);
        view.setBackground(background);
        return BitmapDescriptorFactory.fromView(view);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Screen distances change with zoom and position, so the grouping is redone after each
        // finished move.
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mMarkers.get(marker);
        if (cluster == null) {
            // Returning false leaves a tap on a marker this manager did not draw to the map's own
            // handling.
            return false;
        }
        // A group of one goes to the item listener and a larger group to the cluster listener;
        // without the matching listener the tap is not consumed.
        if (cluster.getSize() == 1) {
            return mClusterItemClickListener != null
                    && mClusterItemClickListener.onClusterItemClick(cluster.getItems().iterator().next());
        }
        return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
    }
}
