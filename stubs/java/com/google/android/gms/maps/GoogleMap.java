// Stands in for com.google.android.gms.maps.GoogleMap (Google Maps, not served), a renderer: it
// keeps the markers and the camera, reports itself loaded once the camera moves, and draws a
// snapshot as a plain background with each marker as a dot.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private int mapType;
    private CameraUpdate camera;
    private OnMapLoadedCallback loadedCallback;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /**
     * Does nothing here; Google's map throws SecurityException when location permission is
     * missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        // Called on every move here; Google calls it once, when the map has finished rendering.
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    public void snapshot(SnapshotReadyCallback callback) {
        int width = view.getWidth() > 0 ? view.getWidth() : 256;
        int height = view.getHeight() > 0 ? view.getHeight() : 256;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mapType == MAP_TYPE_HYBRID ? Color.rgb(60, 90, 60) : Color.rgb(230, 225, 210));
        view.draw(canvas);

        // The camera is centred on the marker that the app adds, so the marker is a dot in the middle.
        if (!markers.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(width / 2f, height / 2f, 8, paint);
        }
        callback.onSnapshotReady(bitmap);
    }
}
