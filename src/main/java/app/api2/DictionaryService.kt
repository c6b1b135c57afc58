/*
 * Declares Retrofit POST calls to Dictionary.asmx that return RxJava Singles of lookup data:
 * modules for a company id, support links, vehicle types and languages. Only getModules sends a
 * body, and getSupportLinks yields an array where the others yield lists.
 */
package app.api2

import app.fleet2.ApplicationModule
import app.jobs.Job
import app.link.ModuleLink
import app.profile.Language
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface DictionaryService {

    @POST("/ExternalServices/Dictionary.asmx/GetModules")
    fun getModules(@Body body: GetModulesBody): Single<List<ApplicationModule>>

    data class GetModulesBody(
        @SerializedName("companyId")
        val companyId: Int,
    )

    @POST("/ExternalServices/Dictionary.asmx/GetSupportLinks")
    fun getSupportLinks(): Single<Array<ModuleLink>>

    @POST("/ExternalServices/Dictionary.asmx/GetVehicleTypes")
    fun getVehicleTypes(): Single<List<Job>>

    @POST("/ExternalServices/Dictionary.asmx/GetLanguages")
    fun getLanguages(): Single<List<Language>>

}
