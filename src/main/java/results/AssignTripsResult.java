package results;

/**
 * Trips.asmx/AssignTripsToTicket: whether the server answered the assignment.
 */
public class AssignTripsResult {

    private boolean assigned;

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }
}
