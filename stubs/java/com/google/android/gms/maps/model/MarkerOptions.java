// Stands in for com.google.android.gms.maps.model.MarkerOptions (Google Maps, not served): a
// marker's position and title (a(String) is the title, as the app calls it).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }
}
