/*
 * Holds the reply to a time-entry creation: whether it succeeded and the new entry's id.
 */
package results;

/**
 * Tickets.asmx/CreateTicketWork: the new time entry's id.
 */
public class CreateTicketWorkResult {

    private boolean success;
    /**
     * Stays -1 until the reply sets an id.
     */
    private int ticketWorkId = -1;

    public boolean isSuccessful() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getTicketWorkId() {
        return ticketWorkId;
    }

    public void setTicketWorkId(int ticketWorkId) {
        this.ticketWorkId = ticketWorkId;
    }
}
