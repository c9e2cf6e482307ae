package com.privenex.lockeye.logic.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.privenex.lockeye.logic.LocationRequester;
import com.privenex.lockeye.logic.actions.fotor.BitmapSaver;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.Logger;

public class LocationActivity extends Activity {
    public static String tag = LocationActivity.class.getSimpleName();

    public static String extraMapPathKey = "extraMapPath";


    GoogleMap googleMap;
    MapView mapView;
    LocationRequester locationRequester;
    Location lastLocation;
    Handler handler;
    ResultReceiver resultReceiver;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logTagged(tag, "onCreate");
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        locationRequester = new LocationRequester();
        setContentView(R.layout.activity_location);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = new Handler();

            Intent intent = getIntent();

            if (intent != null && intent.hasExtra("extraReceiver")) {
                resultReceiver = intent.getParcelableExtra("extraReceiver");
            }

            Logger.logTagged(tag, "resultReceiver " + resultReceiver);

        setupMapView(savedInstanceState);

        mapView.onResume();
    }

    void setupMapView(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);

        requestLocation();
    }

    private void requestLocation() {

        try {
            Logger.logTagged(tag, "requestLocation");
            locationRequester.requestSingleLocation(context, locationCallback);

        } catch (Exception ex) {
            Logger.reportException(ex);
            deliverResult(null);
        }
    }

    //------------------------ location callbacks
    private final LocationRequester.LocationCallback locationCallback = new LocationRequester.LocationCallback() {
        @Override
        public void onLocationReceived(Location location) {
            lastLocation = location;
            Logger.log("onNewLocationAvailable " + location);

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    Logger.logTagged(tag, "onMapReady");
                    LocationActivity.this.googleMap = googleMap;

                    googleMap.setMyLocationEnabled(true);
                    googleMap.setTrafficEnabled(true);
                    googleMap.setBuildingsEnabled(true);

                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                    if (lastLocation != null) {
                        try {
                            LatLng position = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                            MarkerOptions markerOptions = new MarkerOptions().position(position);
                            markerOptions.title("");
                            googleMap.addMarker(markerOptions);

                            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                @Override
                                public void onMapLoaded() {
                                    LocationActivity.this.googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                                        @Override
                                        public void onSnapshotReady(Bitmap bitmap) {
                                            String path  = BitmapSaver.saveBitmap(LocationActivity.this.context, bitmap);

                                            deliverResult(path);
                                        }
                                    });
                                }
                            });

                            // Zoom in the Google Map
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));

                        } catch (Exception ex) {
                            Logger.reportException(ex);
                        }
                    } else {
                        deliverResult(null);
                    }
                }
            });
        }
    };


    @Override
    protected void onResume() {
        Logger.logTagged(tag, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Logger.logTagged(tag, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Logger.logTagged(tag, "onDestroy");

        mapView.onPause();
        mapView.onDestroy();

        super.onDestroy();
    }

    public void deliverResult(String path) {
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString(extraMapPathKey, path);
            resultReceiver.send(Activity.RESULT_OK, bundle);


        } else {
            Logger.reportException(new Exception("resultReceiver is null"));
        }
        super.finish();
    }
}
