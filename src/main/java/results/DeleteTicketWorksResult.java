package results;

/**
 * Tickets.asmx/DeleteTicketWorks: the number of time entries deleted.
 */
public class DeleteTicketWorksResult extends CountResult {
}
