package results;

/**
 * Tickets.asmx/UpdateTicketsStatus: the number of tickets whose status was changed. Valid when it
 * is the number of tickets sent.
 */
public class WorkOrderNumberResult {

    private int value = -1;
    private int ticketCount = -1;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setTicketCount(int ticketCount) {
        this.ticketCount = ticketCount;
    }

    public boolean isValid() {
        return value >= 0 && value == ticketCount;
    }
}
