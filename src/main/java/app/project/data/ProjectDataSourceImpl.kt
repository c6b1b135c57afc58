package app.project.data

import app.api2.ProjectsService
import app.ticket.ProjectSummary
import nz.i_2

class ProjectDataSourceImpl(
    private val apiProject: ProjectsService
) : ProjectDataSource {
    /**
     * Passes the service result straight through, with no mapping, caching or retry.
     */
    override fun loadItems(): i_2<List<ProjectSummary>> {
        return apiProject.getProjects()
    }
}
