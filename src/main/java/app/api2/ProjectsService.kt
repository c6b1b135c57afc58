/*
 * Retrofit endpoint that POSTs without a request body and emits the project summary list once
 * through a Single.
 */
package app.api2

import app.ticket.ProjectSummary
import retrofit2.http.POST
import io.reactivex.Single

interface ProjectsService {
    @POST("/ExternalServices/Projects.asmx/GetProjects")
    fun getProjects(): Single<List<ProjectSummary>>

}
