/*
 * Supplies project summaries by handing back the injected ProjectsService result as is, with no
 * caching or mapping.
 */
package app.project.data

import app.api2.ProjectsService
import app.ticket.ProjectSummary
import io.reactivex.Single

class ProjectDataSourceImpl(
    private val apiProject: ProjectsService
) : ProjectDataSource {
    override fun loadItems(): Single<List<ProjectSummary>> {
        return apiProject.getProjects()
    }
}
