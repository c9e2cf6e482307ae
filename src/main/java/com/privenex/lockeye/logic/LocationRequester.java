package com.privenex.lockeye.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.privenex.taflib.helpers.Logger;

public class LocationRequester {

    @SuppressLint("MissingPermission")
    public static void requestSingleLocation(Context context, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Logger.log("requestSingleUpdate isNetworkEnabled " + isNetworkEnabled);

        if (isNetworkEnabled) {
            // First get location from Network Provider
            Criteria coarseCriteria = new Criteria();
            coarseCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
            locationManager.requestSingleUpdate(coarseCriteria, new android.location.LocationListener() {
                @Override
                public void onLocationChanged(android.location.Location location) {
                    callback.onLocationReceived(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                @Override
                public void onProviderEnabled(String provider) {}
                @Override
                public void onProviderDisabled(String provider) {}
            }, null);
        } else {
            // getting GPS status
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            Logger.log("requestSingleUpdate isGPSEnabled " + isGPSEnabled);
            // if GPS Enabled get lat/long using GPS Services
            if (isGPSEnabled) {
                Criteria fineCriteria = new Criteria();
                fineCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                locationManager.requestSingleUpdate(fineCriteria, new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(android.location.Location location) {
                        callback.onLocationReceived(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {}
                    @Override
                    public void onProviderEnabled(String provider) {}
                    @Override
                    public void onProviderDisabled(String provider) {}
                }, null);
            }
            else {
                callback.onLocationReceived(null);
            }
        }

    }

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }
}
