package data;

import java.util.ArrayList;
import java.util.List;

import app.model2.GpsPoint;

/**
 * Trips.asmx/GetTripPositions: the route of one trip, its GPS points in order.
 */
public class ApiClient {

    private final List<GpsPoint> routePoints = new ArrayList<>();

    public void addPoint(GpsPoint point) {
        routePoints.add(point);
    }

    public List<GpsPoint> getRoutePoints() {
        return routePoints;
    }
}
