package app.project.data

import app.ticket.ProjectSummary
import nz.i_2

interface ProjectDataSource {

    /**
     * Result is typed as i_2; implementations return it unchanged to callers.
     */
    fun loadItems(): i_2<List<ProjectSummary>>
}
