package results;

/**
 * Tickets.asmx/DeclineTickets: the number of tickets declined.
 */
public class DeclineTicketsResult extends CountResult {
}
