package app.api2

import app.ticket.ProjectSummary
import b30.o
import io.reactivex.Single

/**
 * Unlike the other services in this package, this call takes no parameters.
 */
interface ProjectsService {
    @o("/ExternalServices/Projects.asmx/GetProjects")
    fun getProjects(): Single<List<ProjectSummary>>

}
