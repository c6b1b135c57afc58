/*
 * Holds the reply to a ticket creation: whether it succeeded and the new ticket's id.
 */
package results;

/**
 * Tickets.asmx/CreateTicketFromTemplate (and CreateMachineTicket): the new ticket's id.
 */
public class CreateTicketResult {

    private boolean success;
    /**
     * Stays -1 until the reply sets an id.
     */
    private int ticketId = -1;

    public boolean isSuccessful() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }
}
