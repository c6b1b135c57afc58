/*
 * Returns new lists of projects ordered case-insensitively, either by projectName or by
 * ticketName, with one comparator class for each key.
 */
package app.partner

import app.model.reporting.ProjectActivityTicket
import java.util.Locale

class ProjectSorter {

    fun sortByName( partnerProjectsList: List<ProjectActivityTicket>):List<ProjectActivityTicket>{
        // sortedWith is stable, so projects with equal names keep their input order.
        return partnerProjectsList.sortedWith(ProjectNameComparator())
    }

    fun sortByCode( partnerProjectsList: List<ProjectActivityTicket>):List<ProjectActivityTicket>{
        return partnerProjectsList.sortedWith(ProjectCodeComparator())
    }


    class ProjectNameComparator : Comparator<ProjectActivityTicket> {
        override fun compare(p0: ProjectActivityTicket, p1: ProjectActivityTicket): Int {
            // Lowercasing with the default locale makes the order ignore case. compareValues
            // places a null name before any non-null one, so "b", null, "A" sorts to null, "A",
            // "b".
            val p0name = p0.projectName?.lowercase(Locale.getDefault())
            val p1name = p1.projectName?.lowercase(Locale.getDefault())
            return compareValues(p0name,p1name)

        }

    }

    class ProjectCodeComparator : Comparator<ProjectActivityTicket> {
        override fun compare(p0: ProjectActivityTicket, p1: ProjectActivityTicket): Int {
            // Same rule as the name comparator, applied to ticketName.
            val p0name = p0.ticketName?.lowercase(Locale.getDefault())
            val p1name = p1.ticketName?.lowercase(Locale.getDefault())
            return compareValues(p0name,p1name)

        }

    }
}
