/*
 * Shows the route handed over by VehicleDetailTripActivity.openMap on a full map. onCreate reads
 * the positions from AppState.getApiClient and the vehicle name from AppState.getUserName before
 * looking up views; the map arrives asynchronously, and onMapReady draws the route with trip start
 * and stop markers in orange, passing 0 as the final argument.
 */
package com.tortevio.unified.activities.vallevel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.AppState;
import com.google.android.gms.maps.SupportMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.flags.RouteMapDrawer;

import data.ApiClient;

import base.BaseActivity;

public class VehicleDetailTripMapActivity extends BaseActivity implements OnMapReadyCallback
{
    private ApiClient trip;
    private String vehicleDescription;

    private TextView vehicleNameLabel;

    private GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_map);

        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

        // Both values come from AppState; openMap sets the positions only after a route has
        // loaded, and onCreate of the detail screen sets the name.
        trip = AppState.getApiClient();
        vehicleDescription = AppState.getUserName();

        initViews();
        showVehicleName();
    }

    private void initViews()
    {
        vehicleNameLabel = (TextView)findViewById(R.id.vehicleNameLabel);

        if (map == null) {
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fullDetailTripMapView);
            supportMapFragment.getMapAsync(this);
        }
    }

    private void showVehicleName()
    {
        vehicleNameLabel.setText(vehicleDescription);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map=googleMap;

        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(false);

        Bitmap startPoint;
        Bitmap endPoint;

        startPoint = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.trip_start_mj);

        endPoint = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.trip_stop_mj);

        // Unlike the detail screen, this draws without clearing the map first and with a final
        // argument of 0 instead of 30 plus a margin.
        RouteMapDrawer.showRoute(map, trip.getRoutePoints(), startPoint, endPoint, this.getResources().getColor(R.color.OrangeColor), 0);
    }
}
