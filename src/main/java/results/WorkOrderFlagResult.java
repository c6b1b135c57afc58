package results;

/**
 * A reply that only has to be there (a non-null "d"), e.g. Tickets.asmx/UpdateMachineTicket.
 */
public class WorkOrderFlagResult {

    private boolean flag;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isSuccessful() {
        return flag;
    }
}
