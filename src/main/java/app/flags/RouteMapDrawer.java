/*
 * Draws a recorded route on a GoogleMap as a width-10 polyline with optional start and end flag
 * markers, then fits the camera to the route once the map has loaded. The list is read back to
 * front: its last GpsPoint is the route's start and its first is the end. Each call clears the
 * map, adds the polyline and markers, and builds one LatLngBounds from every point and flag. It
 * then registers an OnMapLoadedCallback that moves the camera. showRoute is the public entry point
 * and passes straight through to drawRoute.
 */
package app.flags;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.tortevio.unified.AppState;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import app.model2.GpsPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteMapDrawer {

    static GoogleMap map;

    /**
     * endFlag and startFlag may each be null to leave that marker out; padding is in dp, and 30 dp
     * are added to it later.
     */
    static void drawRoute(GoogleMap map, List<GpsPoint> positions, Bitmap endFlag, Bitmap startFlag, int color, int padding) {
        LatLng start = new LatLng(0, 0);
        LatLng end = new LatLng(0, 0);
        double maxFlagLat = -81000000;
        double maxFlagLong = -181000000;
        double minFlagLat = 81000000;
        double minFlagLong = 181000000;

        // An empty list returns before the map is cleared or stored, so whatever is already drawn
        // stays on screen.
        if (positions.size() <= 0)
            return;

        // The map is also kept in a static field. A later call
        // replaces it.
        RouteMapDrawer.map = map;
        map.clear();
        MarkerOptions opts = new MarkerOptions();

        // The last element is the route's start; the start flag marker is placed here.
        double startLatitude = positions.get(positions.size() - 1).getLatitude();
        double startLongitude = positions.get(positions.size() - 1).getLongitude();

        LatLng startPosition = new LatLng(startLatitude, startLongitude);
        if (startFlag != null)
            opts.position(startPosition);

        for (int i = positions.size() - 2; i >= 1; i--) {
            double latitude = positions.get(i).getLatitude();
            double longitude = positions.get(i).getLongitude();

            LatLng ll = new LatLng(latitude, longitude);
            opts.position(ll);

            minFlagLat = Math.min(minFlagLat, latitude);
            maxFlagLat = Math.max(maxFlagLat, latitude);
            minFlagLong = Math.min(minFlagLong, longitude);
            maxFlagLong = Math.max(maxFlagLong, longitude);
        }

        // Index 0 is the route's end, where the end flag marker goes.
        double latitude = positions.get(0).getLatitude();
        double longitude = positions.get(0).getLongitude();

        minFlagLat = Math.min(minFlagLat, latitude);
        maxFlagLat = Math.max(maxFlagLat, latitude);
        minFlagLong = Math.min(minFlagLong, longitude);
        maxFlagLong = Math.max(maxFlagLong, longitude);

        if (endFlag != null) {
            end = new LatLng(latitude, longitude);
            opts.position(end);
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        int routePointCount = positions.size();
        List<LatLng> points = new ArrayList<LatLng>();
        PolylineOptions options = new PolylineOptions();

        // Points are added from the last index down to 0, so the polyline runs from start to end.
        // Each point also goes into the bounds builder, which therefore holds at least one point
        // and can be built.
        for (int i = routePointCount - 1; i > -1; i--) {
            double lat = positions.get(i).getLatitude();
            double Long = positions.get(i).getLongitude();
            LatLng point = new LatLng(lat, Long);
            options.add(point);
            builder.include(point);
        }
        options.width(10);
        options.color(color);
        map.addPolyline(options);

        if (endFlag != null) {
            MarkerOptions endFlagOpts =
                    new MarkerOptions().position(end).title("").anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(endFlag));
            map.addMarker(endFlagOpts); // end first
            // Including the flag position keeps the marker inside the fitted camera view.
            builder.include(endFlagOpts.getPosition());
        }
        if (startFlag != null) {
            MarkerOptions startFlagOpts =
                    new MarkerOptions().position(startPosition).title("").anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(startFlag));
            map.addMarker(startFlagOpts);
            builder.include(startFlagOpts.getPosition());
        }

        // Built once here and captured by the callback, so the camera fits this call's route.
        final LatLngBounds bounds = builder.build();

        // The camera move waits for map load because newLatLngBounds with padding needs the map's
        // laid-out size; a later call's callback replaces this one.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                try {
                    DisplayMetrics dm = AppState.getAppContext().getResources().getDisplayMetrics();
                    // The caller's padding gets 30 extra dp and is converted to pixels. For
                    // example, padding 20 on a screen with density 2.0 gives (20 + 30) × 2 = 100
                    // px on each side.
                    int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding + 30, dm);
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, paddingInPx));
                } catch (IllegalStateException ex) {
                    // If the padded move throws IllegalStateException, the move is retried with
                    // zero padding outside the try, so a second exception propagates.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                }
            }
        });
    }

    public static void showRoute(GoogleMap map, List<GpsPoint> positions, Bitmap endFlag, Bitmap startFlag, int color, int padding) {
        drawRoute(map, positions, endFlag, startFlag, color, padding);
    }

}
