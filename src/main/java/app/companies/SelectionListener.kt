package app.companies

import app.fleet2.Company2
import app.ticket.ProjectSummary

/**
 * Receives taps from the adapter: one callback per tapped project, one per tapped company.
 */
interface SelectionListener {
    fun onProjectSelected(project: ProjectSummary)
    fun onCompanySelected(company: Company2)
}
