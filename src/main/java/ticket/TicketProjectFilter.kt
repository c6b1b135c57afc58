/*
 * Narrows a project list to those whose name contains the keyword, ignoring case; an empty keyword
 * returns the input list itself.
 */
package ticket

import app.ticket.ProjectSummary

class TicketProjectFilter {
    fun filterProjects(
        ticketProjectsList: List<ProjectSummary>,
        keyword: String
    ): List<ProjectSummary> {
        return if (keyword == "") {
            ticketProjectsList
        } else {
            // A project with a null name never matches; for example, keyword "ab" keeps "Lab" but
            // drops a nameless project.
            ticketProjectsList.filter { ticketProject ->
                ticketProject.projectName?.contains(keyword, ignoreCase = true) == true
            }
        }
    }
}
