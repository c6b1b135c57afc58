package results;

/**
 * A reply whose "d" is true or false (e.g. Tickets.asmx/UpdateTicketWork).
 */
public class WorkOrderBooleanResult {

    private boolean value;

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public boolean isValid() {
        return value;
    }
}
