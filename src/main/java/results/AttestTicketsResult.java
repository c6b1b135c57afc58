package results;

/**
 * Tickets.asmx/AttestTickets: the number of tickets attested.
 */
public class AttestTicketsResult extends CountResult {
}
