package trips;

import java.util.ArrayList;
import java.util.List;

import app.journal.entity.Trip;
import p6.RentalTrip;

/** The rental trips of one period, in the server's order, as the legacy rental screens list and browse them. */
public class TripList {

    private final List<RentalTrip> trips = new ArrayList<>();

    public TripList(List<Trip> serverTrips) {
        for (Trip trip : serverTrips)
            trips.add(new RentalTrip(trip));
    }

    public List<RentalTrip> getTrips() {
        return trips;
    }
}
