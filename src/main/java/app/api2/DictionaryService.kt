package app.api2

import app.fleet2.ApplicationModule
import app.jobs.Job
import app.link.ModuleLink
import app.profile.Language
import b30.a_2
import b30.o
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface DictionaryService {

    /**
     * Modules are requested per companyId.
     */
    @o("/ExternalServices/Dictionary.asmx/GetModules")
    fun getModules(@a_2 body: GetModulesBody): Single<List<ApplicationModule>>

    data class GetModulesBody(
        @SerializedName("companyId")
        val companyId: Int,
    )

    /**
     * Returns an Array, while the other lookups here return a List.
     */
    @o("/ExternalServices/Dictionary.asmx/GetSupportLinks")
    fun getSupportLinks(): Single<Array<ModuleLink>>

    @o("/ExternalServices/Dictionary.asmx/GetVehicleTypes")
    fun getVehicleTypes(): Single<List<Job>>

    @o("/ExternalServices/Dictionary.asmx/GetLanguages")
    fun getLanguages(): Single<List<Language>>

}
