package app.project.data

import app.ticket.ProjectSummary
import io.reactivex.Single

interface ProjectDataSource {

    /**
     * Result is typed as Single; implementations return it unchanged to callers.
     */
    fun loadItems(): Single<List<ProjectSummary>>
}
