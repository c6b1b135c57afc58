/*
 * Declares the Retrofit contract for the Fleet web service. Each method POSTs to a path under
 * Fleet.asmx and returns an RxJava Single, which emits the parsed response once or signals an
 * error. Paged machine and to-do lists take filter bodies. The machine and to-do results are then
 * used by id-based calls such as getMachine, the resolve calls and setValleVelProvider. Nested
 * data classes are the request bodies, and Gson writes them under their SerializedName keys.
 * Methods with no @Body parameter send no body.
 */
package app.api2

import com.google.gson.annotations.SerializedName
import app.fleet2.Company2
import machine.FleetMachine
import model.DescriptionInfo
import model.FleetManager
import model.ItemPage
import model.ManufacturerInfo
import model.ModelInfo
import model.OperationResult
import model.OperationalStatusHolder
import model.OperationalStatusInfo
import model.OwnerCompanyInfo
import model.ProviderNames
import model.RealOwnerCompanyInfo
import model.TodoList
import model.VehicleTypeInfo
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every path starts with a slash, so Retrofit resolves it from the host root and drops any path
 * segment in the base URL.
 */
interface FleetService {

    // -------------------------------------------------------------------
    // Machines (paging + filters)
    // -------------------------------------------------------------------
    @POST("/ExternalServices/Fleet.asmx/GetMachines")
    fun getMachines(@Body body: GetMachinesBody): Single<ItemPage>

    // -------------------------------------------------------------------
    // Todos (paging + filters)
    // -------------------------------------------------------------------
    @POST("/ExternalServices/Fleet.asmx/GetToDoList")
    fun getToDoList(@Body body: GetTodosBody): Single<TodoList>

    /**
     * Identifies one item by to-do type plus the nullable machine and auxiliary ids in
     * ResolveTodoBody. The outcome comes back as an OperationResult, not a bare Boolean.
     */
    @POST("/ExternalServices/Fleet.asmx/ResolveToDo")
    fun resolveToDo(@Body body: ResolveTodoBody): Single<OperationResult>

    /**
     * The body names no machine or auxiliary id, only the to-do type and the resolution type.
     */
    @POST("/ExternalServices/Fleet.asmx/ResolveToDoGroup")
    fun resolveToDoGroup(@Body body: ResolveTodoGroupBody): Single<OperationResult>


    // -------------------------------------------------------------------
    // Single Machine details
    // -------------------------------------------------------------------
    @POST("/ExternalServices/Fleet.asmx/GetMachine")
    fun getMachine(
        @Body body: GetMachineBody
    ): Single<FleetMachine>

    /**
     * The method name is singular but it calls the plural GetValleVelProviders endpoint. It
     * sends no body.
     */
    @POST("/ExternalServices/Fleet.asmx/GetValleVelProviders")
    fun getValleVelProvider(): Single<ProviderNames>

    /**
     * Both body fields are non-null, so each request carries a provider name and a machine id. The
     * reply is a bare Boolean.
     */
    @POST("/ExternalServices/Fleet.asmx/SetValleVelProvider")
    fun setValleVelProvider(@Body body: SetValleVelProviderBody): Single<Boolean>


    // -------------------------------------------------------------------
    // Catalogs / lookups
    // -------------------------------------------------------------------
    @POST("/ExternalServices/Fleet.asmx/GetOwnerCompanies")
    fun getOwnerCompanies(): Single<List<OwnerCompanyInfo>>

    /**
     * Like the other lookup calls in this section, this sends no body and expects a JSON array,
     * which Gson maps to the declared element type.
     */
    @POST("/ExternalServices/Fleet.asmx/GetCompanies")
    fun getCompanies(): Single<List<Company2>>



    /**
     * Returns holder objects, whereas the device-status call below returns OperationalStatusInfo
     * directly.
     */
    @POST("/ExternalServices/Fleet.asmx/GetVehicleOperationalStatuses")
    fun getVehicleOperationalStatuses(): Single<List<OperationalStatusHolder>>




    @POST("/ExternalServices/Fleet.asmx/GetVehicleTypes")
    fun getVehicleTypes(): Single<List<VehicleTypeInfo>>

    @POST("/ExternalServices/Fleet.asmx/GetDeviceOperationalStatuses")
    fun getDeviceOperationalStatuses(): Single<List<OperationalStatusInfo>>

    @POST("/ExternalServices/Fleet.asmx/GetFleetManagers")
    fun getFleetManagers(): Single<List<FleetManager>>

    @POST("/ExternalServices/Fleet.asmx/GetRealOwnerCompanies")
    fun getRealOwnerCompanies(): Single<List<RealOwnerCompanyInfo>>

    @POST("/ExternalServices/Fleet.asmx/GetManufacturers")
    fun getManufacturers(): Single<List<ManufacturerInfo>>

    @POST("/ExternalServices/Fleet.asmx/GetModels")
    fun getModels(): Single<List<ModelInfo>>

    @POST("/ExternalServices/Fleet.asmx/GetMachineDescriptions")
    fun getMachineDescriptions(): Single<List<DescriptionInfo>>

    // ------------------------------------------------------------
    // Body models
    // ------------------------------------------------------------

    /** Body for GetMachines (paging + filters). */
    data class GetMachinesBody(
        @SerializedName("offset") val offset: Int?,
        @SerializedName("limit") val limit: Int?,
        @SerializedName("filter") val filterItems: List<FilterItemBody>
    )

    /** Body for GetToDoList (paging + filters). */
    data class GetTodosBody(
        @SerializedName("offset") val offset: Int?,
        @SerializedName("limit") val limit: Int?,
        @SerializedName("filter") val filterItems: List<FilterItemBody>
    )

    /** Body for ResolveToDo. */
    data class ResolveTodoBody(
        @SerializedName("toDoType") val todoType: Int,
        @SerializedName("resolutionType") val resolutionType: Int,
        @SerializedName("machineId") val machineId: Int?,
        @SerializedName("auxiliaryId") val auxiliaryId: Int?
    )

    data class ResolveTodoGroupBody(
        @SerializedName("toDoType") val todoType: Int,
        @SerializedName("resolutionType") val resolutionType: Int
    )


    /**
     * Here machineId is a non-null Int, unlike the nullable one in ResolveTodoBody, so this
     * request always names a machine.
     */
    data class GetMachineBody(
        @SerializedName("machineId") val machineId: Int
    )

    data class SetValleVelProviderBody(
        @SerializedName("name") val name: String,
        @SerializedName("machineId") val machineId: Int
    )

}
