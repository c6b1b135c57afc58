package workorder;

/**
 * Totals over all work logs of one ticket: trip seconds, work seconds and kilometres.
 */
public class TicketStatusDataContainer {
    private final int tripTime;
    private final int spentTime;
    private final double distance;

    public TicketStatusDataContainer(int tripTime, int spentTime, double distance) {
        this.tripTime = tripTime;
        this.spentTime = spentTime;
        this.distance = distance;
    }

    public int getTripTime() {
        return tripTime;
    }

    public int getSpentTime() {
        return spentTime;
    }

    public double getDistance() {
        return distance;
    }
}
