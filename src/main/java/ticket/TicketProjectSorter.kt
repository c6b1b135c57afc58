/*
 * Returns a new list of projects ordered by name without regard to case, leaving the input list as
 * it was.
 */
package ticket

import app.ticket.ProjectSummary
import java.util.Locale

class TicketProjectSorter {

    fun sortProjects(ticketProjectsList: List<ProjectSummary>): List<ProjectSummary> {
        return ticketProjectsList.sortedWith(CaseInsensitiveComparator())
    }

    class CaseInsensitiveComparator: Comparator<ProjectSummary> {
        override fun compare(first: ProjectSummary, second: ProjectSummary): Int {
            val firstName = first.projectName?.lowercase(Locale.getDefault())
            val secondName = second.projectName?.lowercase(Locale.getDefault())
            // compareValues orders null before any name, so projects without a name come first.
            return compareValues(firstName, secondName)
        }
    }
}
